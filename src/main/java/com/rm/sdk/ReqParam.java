/*
 * Plain mutable carrier for one outgoing request, filled in through setters before it is sent.
 */
package com.rm.sdk;

/**
 * 业务层的请求：模块号、指令号、序列号、请求类型（REQ_TYPE_NORMAL新请求，REQ_TYPE_ACK确认）与包体
 */
public class ReqParam {

    private int mid;
    private int cid;
    private int seq;
    /**
     * Defaults to a new request, so only acknowledgements need a setReqType call.
     */
    private int reqType = Sdk_define.REQ_TYPE_NORMAL;
    /**
     * Kept apart from param: setParam leaves len unchanged, so the two agree only if the caller
     * sets both.
     */
    private int len;
    private String param;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getReqType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
