package org.cocos2dx.javascript;

/**
 * The ids here are placeholders: the real analytics and ad ids are not part of this project.
 */
public class Constant {
    public static String APP_VERSION = "1.0";
    public static final String TD_APPID = "TD_APP_ID";
    public static final String TD_CHANNEL = "default";

    public static final String AD_APP_ID = "AD_APP_ID";
    public static final String BANNER_ID = "AD_BANNER_ID";
    public static final String CHAPING_ID = "AD_CHAPING_ID";
    public static final String FULLVIDEO_ID = "AD_FULLVIDEO_ID";
    public static final String VIDEO_ID = "AD_VIDEO_ID";

    public static final boolean DEBUG = false;
}
