/*
 * Builds and parses frames made of a 2-byte length word, an 8-byte header and an optional body
 * that is zlib-compressed and then encrypted with a key. CreateSendData lays these out big-endian
 * through ByteBuffer. ParseRecvHead checks the length word against the received size and returns
 * the header fields plus the body length in a 12-byte array. ParseRecvData takes that body length,
 * skips the 10-byte prefix, then decrypts and decompresses the body. Both parse calls expect the
 * same complete frame.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.securiety.DataEncryption;
import com.lanmenix.securiety.ZlibUtil;

import java.nio.ByteBuffer;

/**
 * 报文的封包与解包（与NetProtocolImpl相同的帧格式）：
 * 长度字段2字节（高4位为3，低12位为包头8字节与包体长度之和）+模块号1字节+指令号1字节+状态1字节
 * +序列号1字节+账号4字节+包体n个字节（先zlib压缩再用key加密）
 */
public class NativeDecoder {

    /** 长度字段2字节加包头8字节 */
    private static final int FRAME_HEAD_LEN = 10;

    /**
     * 生成发送的报文
     * @param body 请求包体，为空或bodyLen为0时不带包体
     * @param key 包体加密所用的key
     */
    public byte[] CreateSendData(byte moduleId, byte commondId, byte status, byte seq, int userId,
            String body, int bodyLen, String key) {
        byte[] data = null;
        // bodyLen only decides whether a body is sent; the encoded length comes from the encrypted
        // bytes, not from bodyLen.
        if (body != null && bodyLen > 0) {
            data = DataEncryption.encryption(ZlibUtil.compress(body.getBytes()), key);
        }
        int len = data == null ? 0 : data.length;

        ByteBuffer buffer = ByteBuffer.allocate(FRAME_HEAD_LEN + len);
        // The top four bits are fixed at 3 and the low 12 bits hold the header plus body length;
        // for example, a 20-byte body gives 0x3000 | 28 = 0x301C.
        buffer.putShort((short) (0x3000 | (len + 8)));
        buffer.put(moduleId);
        buffer.put(commondId);
        buffer.put(status);
        buffer.put(seq);
        buffer.putInt(userId);
        if (data != null) {
            buffer.put(data);
        }
        // The backing array has exactly FRAME_HEAD_LEN + len bytes, so the whole array is the
        // frame.
        return buffer.array();
    }

    /**
     * 解析报文头
     * @return 模块号1字节+指令号1字节+状态1字节+序列号1字节+账号4字节+包体长度4字节；
     * 报文不完整或长度字段无效时返回null
     */
    public byte[] ParseRecvHead(byte[] data, int len) {
        // len is the number of valid bytes in data, and it must cover at least the length word and
        // the header.
        if (data == null || len < FRAME_HEAD_LEN || len > data.length) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(data, 0, len);
        short lenField = in.getShort();
        int frameLen = lenField & 0x0FFF;
        // Rejects a frame whose top nibble is not 3, or whose 12-bit length plus the 2-byte length
        // word differs from len; for example, 0x301C requires len 30.
        if (((lenField >> 12) & 0x0F) != 0x03 || frameLen + 2 != len) {
            return null;
        }

        ByteBuffer head = ByteBuffer.allocate(12);
        head.put(in.get());//模块号
        head.put(in.get());//指令号
        head.put(in.get());//状态
        head.put(in.get());//序列号
        head.putInt(in.getInt());//账号
        // The body length is derived from len, not from the length word; the two are equal once
        // the check above passes.
        head.putInt(len - FRAME_HEAD_LEN);//包体长度
        return head.array();
    }

    /**
     * 取出包体并解密、解压
     * @param length 包体长度（ParseRecvHead返回的值）
     * @return 包体原文，无包体时为空数组，长度无效时为null
     */
    public byte[] ParseRecvData(String key, byte[] data, int length) {
        // data must hold the full frame, because the body is read starting at offset
        // FRAME_HEAD_LEN.
        if (data == null || length < 0 || FRAME_HEAD_LEN + length > data.length) {
            return null;
        }
        // An empty body skips decryption and returns an empty array, which is distinct from the
        // null returned for bad input.
        if (length == 0) {
            return new byte[0];
        }
        byte[] body = new byte[length];
        System.arraycopy(data, FRAME_HEAD_LEN, body, 0, length);
        return ZlibUtil.decompress(DataEncryption.unEncryption(body, key));
    }
}
