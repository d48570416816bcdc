/*
 * Holds one server push; it is filled field by field through setters and read by PushCallback
 * implementations. The module and command ids are boxed Byte, so their getters return null until
 * set, while seq defaults to 0. toString prints the body length but never the body.
 */
package com.lanmenix.network;

/**
 * 服务器推送的消息：模块号、指令号、序列号与解密解压后的包体
 */
public class PushParam {

    /**
     * The setter takes a primitive byte, which is autoboxed into this field.
     */
    private Byte moduleId;
    private Byte commondId;
    private byte seq;
    private String pushBody;

    public Byte getModuleId() {
        return moduleId;
    }

    public void setModuleId(byte moduleId) {
        this.moduleId = moduleId;
    }

    public Byte getCommondId() {
        return commondId;
    }

    public void setCommondId(byte commondId) {
        this.commondId = commondId;
    }

    public byte getSeq() {
        return seq;
    }

    public void setSeq(byte seq) {
        this.seq = seq;
    }

    public String getPushBody() {
        return pushBody;
    }

    public void setPushBody(String pushBody) {
        this.pushBody = pushBody;
    }

    @Override
    public String toString() {
        return "PushParam [moduleId=" + moduleId + ", commondId=" + commondId + ", seq=" + seq
                + ", body length=" + (pushBody == null ? 0 : pushBody.length()) + "]";
    }
}
