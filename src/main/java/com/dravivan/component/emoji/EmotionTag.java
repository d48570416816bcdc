package com.dravivan.component.emoji;

/**
 * One emotion tag found in a text: its name (e.g. "[高兴]") and where it starts and ends.
 */
public class EmotionTag {

    public int beginIdx;
    public int endIdx;
    public String tagName;
}
