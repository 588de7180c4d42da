/*
 * Model that Gson fills from the weather service's daily forecast JSON. Gson matches keys to field
 * names, so the nesting list[].temp.day and list[].weather[].id/main must match the JSON. Missing
 * keys leave objects null and numbers 0.
 */
package com.mt.entity;

import java.util.List;

/**
 * 天气服务的每日预报（Gson解析）：list中第一项为今天
 */
public class WeatherDataInfo {
    private List<DayInfo> list;

    public List<DayInfo> getList() {
        return list;
    }

    public static class DayInfo {
        private Temp temp;
        private List<Weather> weather;

        public Temp getTemp() {
            return temp;
        }

        public List<Weather> getWeather() {
            return weather;
        }
    }

    public static class Temp {
        private double day;

        public double getDay() {
            return day;
        }
    }

    public static class Weather {
        private int id;
        private String main;

        public int getId() {
            return id;
        }

        public String getMain() {
            return main;
        }
    }
}
