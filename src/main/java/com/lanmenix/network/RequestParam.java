/*
 * Describes one outgoing request and tracks how long it has waited. Fields are set through the
 * constructors and setters before sending, and status starts at -1, the value for an ordinary
 * request. Each addRequestTime call counts one more second and reports a timeout once the count
 * reaches TIMEOUT_SECONDS. timeoutDesc then formats the elapsed seconds and identifiers for
 * logging.
 */
package com.lanmenix.network;

import java.util.Locale;

/**
 * 发往服务器的请求：模块号、指令号、状态（-1普通请求，0确认包）、上层序列号与包体。
 * 协议的定时线程约每秒调用一次addRequestTime()，累计到超时时间后判定请求超时。
 */
public class RequestParam {

    /** 请求超时时间（秒） */
    private static final int TIMEOUT_SECONDS = 15;

    private byte moduleId;
    private byte commondId;
    private int status = -1;
    private int req;
    private String requestBody;
    /**
     * Seconds waited so far; only addRequestTime changes it, and no method here resets it.
     */
    private int requestTime = 0;

    public RequestParam() {
    }

    public RequestParam(byte moduleId, byte commondId) {
        this.moduleId = moduleId;
        this.commondId = commondId;
    }

    public byte getModuleId() {
        return moduleId;
    }

    public void setModuleId(byte moduleId) {
        this.moduleId = moduleId;
    }

    public byte getCommondId() {
        return commondId;
    }

    public void setCommondId(byte commondId) {
        this.commondId = commondId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReq() {
        return req;
    }

    public void setReq(int req) {
        this.req = req;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * 请求等待时间加一秒
     * @return 是否已经超时
     */
    public synchronized boolean addRequestTime() {
        requestTime++;
        // The count reaches 15 on the fifteenth call, so a request times out after 15 ticks, and
        // every later call also returns true.
        return requestTime >= TIMEOUT_SECONDS;
    }

    public String timeoutDesc() {
        // Ids are masked with 0xff so that a negative byte prints as two hex digits; for example,
        // (byte) -1 gives "ff" instead of "ffffffff".
        return String.format(Locale.getDefault(), "Request timeout after %ds: module 0x%s, commond 0x%s, req %d",
                requestTime, Integer.toHexString(moduleId & 0xff), Integer.toHexString(commondId & 0xff), req);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "RequestParam [module 0x%s, commond 0x%s, status %d, req %d]",
                Integer.toHexString(moduleId & 0xff), Integer.toHexString(commondId & 0xff), status, req);
    }
}
