/*
 * Read-only view built from either a reply or a push, copying ids, sequence, error code and body
 * once at construction so later code handles both kinds alike.
 */
package com.rm.sdk;

import com.lanmenix.network.PushParam;
import com.lanmenix.network.ResponseParam;

/**
 * 业务层收到的回复或推送：模块号(0~255)、指令号、序列号、错误码与包体。
 * 回复的序列号是对应请求的序列号；推送的错误码为0（推送的处理只收错误码为0的），序列号为包头序列号，确认时原样带回。
 */
public class RspParam {

    private int mid;
    private int cid;
    private int seq;
    private int errcode;
    private String param;

    public RspParam(ResponseParam rsp) {
        // Masking keeps only the low 8 bits, so a negative id such as -1 reads as 255.
        this.mid = rsp.getModuleId() & 0xFF;
        this.cid = rsp.getCommondId() & 0xFF;
        this.seq = rsp.getRequestSequence();
        this.errcode = rsp.getRspCode();
        this.param = rsp.getReceiveBody();
    }

    public RspParam(PushParam push) {
        this.mid = push.getModuleId() & 0xFF;
        this.cid = push.getCommondId() & 0xFF;
        this.seq = push.getSeq();
        // Fixed to success for every push rather than read from PushParam.
        this.errcode = Sdk_define.ERRCODE_SUCCESS;
        this.param = push.getPushBody();
    }

    public int getMid() {
        return mid;
    }

    public int getCid() {
        return cid;
    }

    public int getSeq() {
        return seq;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getParam() {
        return param;
    }
}
