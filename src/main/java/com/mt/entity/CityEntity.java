/*
 * One row of the city table, with every column kept as a string: id, name, latitude, longitude and
 * country code. Only the name can be read back. The other fields are set but have no getters.
 */
package com.mt.entity;

/**
 * 城市数据库中的一行
 */
public class CityEntity {
    private String id;
    private String nm;
    private String lat;
    private String lon;
    private String countryCode;

    public void setId(String id) {
        this.id = id;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
