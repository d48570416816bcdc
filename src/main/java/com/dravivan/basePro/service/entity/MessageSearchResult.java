package com.dravivan.basePro.service.entity;

/**
 * One chat found by a message search: the chat and how many of its messages match.
 */
public class MessageSearchResult {

    public String chatId;

    public int resultCount;
}
