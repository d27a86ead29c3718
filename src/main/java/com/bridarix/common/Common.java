/*
 * Holds the server base address, a few endpoint paths and some flags; the base address is picked
 * once at class load from IS_OUT and can be replaced by a JVM property.
 */
package com.bridarix.common;

import com.bridarix.cache.PWYSp;

public class Common {

    /**
     * Set during class loading; getHost can already read IS_OUT and the address strings declared
     * below because they are compile-time constants.
     */
    public static String HOST = getHost();                                                          // IP地址
    /**
     * Read from preferences once, when the class first loads, so later writes to that key are not
     * seen here.
     */
    public static String APPID = PWYSp.getString("sp.user", "");                                    // APPID
    public static boolean JPUSH_DEBUG = true;                                                       // 推送状态
    public static final boolean IS_OUT = true;

    public static final String INNER_ADDRESS = "http://192.168.1.200:8080/api/";
    public static final String OUTTER_ADDRESS = "http://203.0.113.1:8098/api/";
    public static final String PROD_ADDRESS = "https://www.selbetor.example/api/";

    public static final String UPLOAD_MSG = "/api/msg/text/send";//上传短信息
    public static final String UPLOAD_FILE = "/api/file/upload";//上传文件

    public static final String NO_NETWORK = "network error";
    public static final String TIMEOUT = "network timeout";

    public static String getHost() {
        String ip = null;
        if (IS_OUT) {
            ip = PROD_ADDRESS;
        } else {
            ip = INNER_ADDRESS;
        }
        // The JVM setting solrelin.host points the app at another server, such as a local stand-in.
        return System.getProperty("solrelin.host", ip);
    }

    public static final boolean LOGOUT = IS_OUT;

    /**
     * 微育接口
     */
    public static final String SAVE_TJ = "/api/test/data/txy/save/tj";//保存胎监数据
    public static final String SAVE_TX = "/api/test/data/txy/save/tx";//保存胎心数据
}
