package com.dravivan.basePro.service.database.simple;

import com.lidroid.xutils.db.annotation.Id;

/**
 * When a request command was last sent and with which key, stored through DbUtils so that
 * ReqTimeLogService keeps its minimum request gaps across restarts. One row per command.
 */
public class ReqTimeLog {

    /**
     * Module id and command id joined into one short.
     */
    @Id
    private short reqCmd;

    private long reqTime;

    private String keyParam;

    public short getReqCmd() {
        return reqCmd;
    }

    public void setReqCmd(short reqCmd) {
        this.reqCmd = reqCmd;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public String getKeyParam() {
        return keyParam;
    }

    public void setKeyParam(String keyParam) {
        this.keyParam = keyParam;
    }
}
