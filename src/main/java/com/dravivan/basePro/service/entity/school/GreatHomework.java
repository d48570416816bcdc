/*
 * Keeps one example homework: its id, time stamp text, word content and picture ids.
 */
package com.dravivan.basePro.service.entity.school;

import java.util.ArrayList;
import java.util.List;

/**
 * A homework picked as an example: its text and picture ids.
 */
public class GreatHomework {

    private String homeworkId;
    /**
     * Kept as text, not a number, so it has to be parsed before times can be compared.
     */
    private String timestamp;
    private String wordContent;
    private List<String> pictureIds = new ArrayList<String>();

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getWordContent() {
        return wordContent;
    }

    public void setWordContent(String wordContent) {
        this.wordContent = wordContent;
    }

    /**
     * Returns the live list. There is no setter, so picture ids are added through it and stay in
     * insertion order.
     */
    public List<String> getPictureIds() {
        return pictureIds;
    }
}
