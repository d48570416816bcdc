package com.lanmenix.securiety;

/**
 * The body cipher of the protocol: each byte is XOR-ed with the key's bytes in turn, so the same
 * call encrypts and decrypts. An empty key leaves the body as it is.
 */
public class DataEncryption {

    public static byte[] encryption(byte[] data, String key) {
        if (data == null || key == null || key.length() == 0) {
            return data;
        }
        byte[] keyBytes = key.getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return out;
    }

    public static byte[] unEncryption(byte[] data, String key) {
        return encryption(data, key);
    }
}
