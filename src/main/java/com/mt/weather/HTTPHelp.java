package com.mt.weather;

/**
 * 天气服务地址
 */
public class HTTPHelp {
    /**
     * 每日天气预报（开尔文温度），查询串已开始，调用方追加"&q=城市"或"&lat=..&lon=.."
     */
    public static final String WEATHER_URL =
            "http://api.openweathermap.org/data/2.5/forecast/daily?cnt=7&appid=YOUR_OPENWEATHERMAP_APP_ID";
}
