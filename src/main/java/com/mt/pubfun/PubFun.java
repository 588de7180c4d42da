/*
 * Process-wide static state shared across screens, such as BLE and light flags, the selected
 * colour, the location mode and the saved cities. Also holds date and time formatting helpers and
 * a great-circle distance. Nothing here is synchronized, so every caller reads and writes the same
 * fields.
 */
package com.mt.pubfun;

import android.app.Activity;

import com.baidu.location.LocationClientOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 全局共享的状态与公共方法
 */
public class PubFun {

    // 侧滑菜单当前打开的页面，切换页面时由它结束
    public static Activity mActivity;

    // 蓝牙设备是否已连接
    public static boolean ble_Service_flag = false;

    // 选中的颜色序号（0-7）
    public static int color_Select_index = 0;

    // 雨伞灯是否已打开
    public static boolean umbrellahere_on_flag = false;

    // 定位模式，由设置决定
    public static LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

    // 保存的城市列表，与CityInstance是同一个列表（InitApplication中连接）
    public static ArrayList<String> city = new ArrayList<String>();

    // 是否从侧滑菜单的账户栏进入MainActivity
    public static boolean account_Select_flag = false;

    /**
     * Equatorial radius of the WGS-84 ellipsoid, in metres, used here as a sphere.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 当前日期 "yyyy-MM-dd"
     */
    public static String getCurrentDate() {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. It
        // uses the device's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 当前时间 "HH:mm:ss"
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * 两个经纬度之间的大圆距离，单位米
     */
    public static double getDistanceFromXtoY(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Haversine form. For example, the distance from (0, 0) to (0, 1) gives b = 0.017453 rad
        // and s = 0.017453. Multiplied by the radius, that is about 111,319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
