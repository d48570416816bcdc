/*
 * Static helpers that pack bytes into ints and shorts and hex-encode MD5 digests of UTF-8 text.
 */
package com.lanmenix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字节与整数的转换以及MD5摘要
 */
public class CharacterUtil {

    /**
     * 将最多4个字节合成一个整数
     * @param bytes 字节数组
     * @param bigEndian true时bytes[0]为最高位，否则bytes[0]为最低位
     */
    public static int getInt(byte[] bytes, boolean bigEndian) {
        int value = 0;
        // Bytes past the fourth are ignored, and an empty array gives 0.
        int count = Math.min(bytes.length, 4);
        for (int i = 0; i < count; i++) {
            // Example: {0x01, 0x02} gives 0x0102 = 258 big-endian, while little-endian reads index
            // 1 first and gives 0x0201 = 513.
            int b = bytes[bigEndian ? i : count - 1 - i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * 模块号为高字节、指令号为低字节合成一个short，如(34, 23)得到0x2217
     */
    public static short getShort(byte high, byte low) {
        // Masking stops sign extension: (0x01, -1) gives 0x01FF, not the negative value an
        // unmasked -1 would spread.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    /**
     * 字符串(UTF-8)的MD5摘要，32位小写十六进制
     */
    public static String md5Encode(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // %02x keeps leading zeros, so byte 0x0a prints as 0a and the 16-byte digest
                // always becomes 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
