package com.dravivan.basePro.service.database.simple;

import com.lidroid.xutils.db.annotation.Id;

/**
 * The unsent text left in a chat's input box, stored through DbUtils. One row per chat: saving
 * again for the same chatto replaces the text.
 */
public class ChatBuffer {

    /**
     * The chat the text belongs to; the column ImService looks it up by is named after it.
     */
    @Id
    private String chatto;

    private String content;

    public String getChatto() {
        return chatto;
    }

    public void setChatto(String chatto) {
        this.chatto = chatto;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
