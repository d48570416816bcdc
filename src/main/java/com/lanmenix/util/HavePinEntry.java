/*
 * Single-method contract: implementers expose their pinyin text through getPinyin.
 */
package com.lanmenix.util;

/**
 * 带拼音的条目，供按拼音排序和索引的列表使用
 */
public interface HavePinEntry {

    String getPinyin();
}
