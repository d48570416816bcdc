/*
 * Holds client identity values (client type, product ID and version) and host and port settings
 * for the server and the file server, all as public static strings. Only CLIENT_TYPE is final, so
 * every other field can be reassigned at runtime and readers see the last value assigned.
 */
package com.dravivan.basePro.service;

/**
 * 服务器和文件服务器地址等
 */
public class Resource {

  public static final String CLIENT_TYPE = "2";
    public static String PRODUCT_ID = "10";
    public static String MAIN_VER = "1";
    public static String SUB_VER = "3";
    /**
     * 文件服务器ip地址
     */
    public static String FILE_SERVER_IP = "file.appserver.example";

    /**
     * 服务器ip地址
     */
    public static String SERVER_IP = "ca.appserver.example";
    /**
     * 文件服务器上传端口
     */
    public static String FILE_SERVER_UP_PORT = "8111";

    /**
     * 文件服务器下载端口
     */
    public static String FILE_SERVER_DOWN_PORT = "8112";

    /**
     * 服务器端口
     */
    public static String SERVER_PORT = "4010";

    public static String DOWNLOAD_URL = "";


    /**
     * APP结束时的Action名
     */
    public static String ACTION_FINISH = "";
}
