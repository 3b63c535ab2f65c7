/*
 * App-wide settings: a debug switch and two authentication-mode codes, plus four network and
 * version flags.
 */
package cn.dorralia.mooc.config;

public class SonatCfg {
    //wifi容错

    public static final boolean APP_DEBUG = false;

    /** 该APP使用的身份验证方式 */
    public static final int resAuthType = 1;//资源认证获取源的方式
    public static final int resLoginType = 3;//登陆认证的方式


    /**
     * These flags are not final and all start false, so any class can change them at runtime and
     * every reader sees the same process-wide value.
     */
    public static boolean WIFI_IS_OPEN = false;
    public static boolean WIFI_ENABLE = false;
    public static boolean MOBILE_ENABLE = false;
    public static boolean NEW_VERSION  = false;
}
