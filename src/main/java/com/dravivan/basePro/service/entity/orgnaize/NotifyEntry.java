package com.dravivan.basePro.service.entity.orgnaize;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.Interface.INotifyEntry;

import java.io.Serializable;

/**
 * A stored organisation notification: its row id in OrganizeNotifyTable and the event it holds.
 */
public class NotifyEntry implements INotifyEntry, Serializable {

    private static final long serialVersionUID = 8216043962145725406L;

    private int id;
    private ApplyEntry applyEntry;
    /**
     * 0 unread, 1 read.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ApplyEntry getApplyEntry() {
        return applyEntry;
    }

    public void setApplyEntry(ApplyEntry applyEntry) {
        this.applyEntry = applyEntry;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The event's time stamp; 0 when it has none or it is not a number.
     */
    @Override
    public long getNotifyTime() {
        if (applyEntry == null || TextUtils.isEmpty(applyEntry.getTimeStamp())) {
            return 0;
        }
        try {
            return Long.parseLong(applyEntry.getTimeStamp());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(Object another) {
        return Long.compare(((INotifyEntry) another).getNotifyTime(), getNotifyTime());
    }
}
