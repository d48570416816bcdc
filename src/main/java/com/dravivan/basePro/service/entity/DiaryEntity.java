package com.dravivan.basePro.service.entity;

import java.io.Serializable;

/**
 * A work diary entry. time is the decimal text of the creation time in milliseconds and
 * identifies the entry.
 */
public class DiaryEntity implements Serializable {

    private static final long serialVersionUID = 6215893374040958164L;

    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
