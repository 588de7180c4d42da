package com.mt.helpful;

/**
 * 这里设置多个shared preferences存储常用的key常量
 */
public class PreferencesKeyConstants {
    /**
     * 通知模块
     */
    public static final String KEY_NOTIFICATION = "KEY_NOTIFICATION";

    /**
     * 城市列表文件名称
     */
    public static final String KEY_CITY_LIST = "KEY_CITY_LIST";

    /**
     * 定位功能
     */
    public static final String KEY_ALLOW_USING_LOCAITION = "KEY_ALLOW_USING_LOCAITION";

    /**
     * 当前位置详细地址
     */
    public static final String KEY_CURRENT_LOCATION = "KEY_CURRENT_LOCATION";

    /**
     * 匿名照片是否能在地图上显示的设置
     */
    public static final String KEY_ANONYMOUSE_ON_MAP = "KEY_ANONYMOUSE_ON_MAP";

    /**
     * 用户头像是否能在地图上显示的设置
     */
    public static final String KEY_APPEAR_ON_MAP = "KEY_APPEAR_ON_MAP";
}
