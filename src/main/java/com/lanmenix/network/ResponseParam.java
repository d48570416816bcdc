/*
 * Holds one server reply. The code, module and command are fixed by the constructor, while the
 * sequence numbers and the decoded body are set afterwards by whatever code parses the reply.
 * headSequence is the one-byte sequence from the packet header, and requestSequence is the int
 * sequence of the request this reply answers.
 */
package com.lanmenix.network;

import java.util.Locale;

/**
 * 服务器的回复：状态码（0成功，-113超时，-114连接断开，其他见Sdk_define的ERRCODE_*）、
 * 模块号、指令号、包头序列号、对应请求的上层序列号以及解密解压后的包体
 */
public class ResponseParam {

    /**
     * Stored as a signed byte, so codes such as -113 and -114 fit.
     */
    private byte rspCode;
    private byte moduleId;
    private byte commondId;
    private byte headSequence;
    private int requestSequence;
    private String receiveBody;

    public ResponseParam(byte rspCode, byte moduleId, byte commondId) {
        this.rspCode = rspCode;
        this.moduleId = moduleId;
        this.commondId = commondId;
    }

    public byte getRspCode() {
        return rspCode;
    }

    public byte getModuleId() {
        return moduleId;
    }

    public byte getCommondId() {
        return commondId;
    }

    public byte getHeadSequence() {
        return headSequence;
    }

    public void setHeadSequence(byte headSequence) {
        this.headSequence = headSequence;
    }

    public int getRequestSequence() {
        return requestSequence;
    }

    public void setRequestSequence(int requestSequence) {
        this.requestSequence = requestSequence;
    }

    public String getReceiveBody() {
        return receiveBody;
    }

    public void setReceiveBody(String receiveBody) {
        this.receiveBody = receiveBody;
    }

    @Override
    public String toString() {
        // Module and command print as unsigned hex, while rspCode and headSequence print as signed
        // decimals.
        return String.format(Locale.getDefault(),
                "ResponseParam [rspCode %d, module 0x%s, commond 0x%s, headSequence %d, requestSequence %d, body length %d]",
                rspCode, Integer.toHexString(moduleId & 0xff), Integer.toHexString(commondId & 0xff),
                headSequence, requestSequence, receiveBody == null ? 0 : receiveBody.length());
    }
}
