package com.dravivan.basePro.module.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录服务器上不存在的图片
 */
public class PhotoService {
    /**
     * Process-wide and never cleared, so an entry lasts until the process ends.
     */
    private static List<String> notExists = new ArrayList<String>();

    /**
     * 标记图片不存在
     *
     * @param sn 文件流水号
     */
    public static void putNotExist(String sn) {
        if (!notExists.contains(sn)) {
            notExists.add(sn);
        }
    }

    /**
     * 是否存在图片
     *
     * @param sn 文件流水号
     * @return true为不存在,false为图片存在
     */
    public static boolean isNotExist(String sn) {
        return notExists.contains(sn);
    }
}
