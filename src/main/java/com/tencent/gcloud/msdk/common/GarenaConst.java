/*
 * Groups the string and number constants that the Garena channel code shares: a pay result code,
 * an extra key for game data, channel and sub-channel names with their IDs, the keys of login
 * fields, and the config property keys. GarenaUtil reads the config keys, maps sub-channel names
 * to login providers and checks the Messenger package name.
 */
package com.tencent.gcloud.msdk.common;

/**
 * Garena相关配置字段
 */

public class GarenaConst {

    public  static  final String GARENA_OFFICIAL_SITE = "https://www.garena.sg/";

    //Garena支付的ResultCode
    public  static  final int GARENA_PAY_RESULT_CODE = 0x1232;

    public  static  final String EXTRA_KEY_GAME_DATA = "game_data";

    /**
     * 渠道相关字段
     */
    public static class Channel{
        // MSDK Channel
        public static final String MSDK_GARENA_CHANNEL = "Garena";
        /**
         * Numeric ID that goes with the MSDK_GARENA_CHANNEL name above.
         */
        public static final int MSDK_GARENA_CHANNEL_ID = 10;

        //渠道
        public static final String MSDK_GARENA_SUB_CHANNEL_FACEBOOK = "Facebook";
        public static final String MSDK_GARENA_SUB_CHANNEL_GUEST = "Guest";
        public static final String MSDK_GARENA_SUB_CHANNEL_GOOGLE = "Google";
        public static final String MSDK_GARENA_SUB_CHANNEL_BEETALK = "BeeTalk";
        public static final String MSDK_GARENA_SUB_CHANNEL_LINE = "Line";
        /**
         * Same text as MSDK_GARENA_CHANNEL, so a switch on either constant matches the same input;
         * GarenaUtil.getLoginPlatformByChannel maps it to the GARENA session provider.
         */
        public static final String MSDK_GARENA_SUB_CHANNEL_GARENA = "Garena";
        public static final String MSDK_GARENA_SUB_CHANNEL_WECHAT = "WeChat";
        public static final String MSDK_GARENA_SUB_CHANNEL_GAME_FRIEND = "GameFriends";

        public static final int MSDK_GARENA_SUB_CHANNEL_FACEBOOK_ID = 4;
        /**
         * Package name that GarenaUtil.checkFBMessengerInstalled looks for on the device.
         */
        public static final String MSDK_GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE = "com.facebook.orca";
    }

    /**
     * 登录字段
     */
    public static class LoginField{

        public static final String MSDK_GARENA_UID = "uid";
        public static final String MSDK_GARENA_TOKEN = "token";
        public static final String MSDK_GARENA_SUB_CHANNEL_ID = "sub_channelid";
        public static final String MSDK_GARENA_SUB_CHANNEL_ACCESS_TOKEN = "access_token";
        public static final String MSDK_GARENA_SUB_CHANNEL_INFO = "sub_channel_info";

    }


    public static final String SUB_CHANNEL_NAME = "subChannel";

    /**
     * 配置相关字段
     */
    public static class Config {
        /**
         * Garena Properties Keys
         */
        static final String MSDK_GARENA_DEBUG = "Garena";

        /**
         * These config keys have no access modifier, so only classes in this package can read
         * them. GarenaUtil passes them to IT.getConfig or IT.getDebugConfig.
         */
        static final String MSDK_GARENA_LOGIN_TITLE = "GARENA_LOGIN_TITLE";
        static final String MSDK_GARENA_DEFAULT_LOGIN_TITLE = "";
        static final String MSDK_GARENA_APP_SDK_ASSIGN_ID = "GARENA_APP_SDK_ASSIGN_ID";
        static final String MSDK_GARENA_APP_SDK_KEY = "GARENA_APP_SDK_KEY";
    }
}
