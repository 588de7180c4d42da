/*
 * Holds one in-memory list of city name strings, loaded from an app-private file through
 * PreferencesUtil.loadObjects when the first instance is built, and written back only when save is
 * called. addCity and removeCity change the list in memory alone, so callers must call save to
 * keep the change.
 */
package com.mt.helpful;

import android.content.Context;

import java.util.ArrayList;

/**
 * 用来管理城市数据的类
 */
public class CityInstance {

    public static CityInstance instance;
    
    ArrayList<String> mCityList;
    
    /**
     * 获得城市列表
     */
    public ArrayList<String> getmCityList() {
        return mCityList;
    }
    
    /**
     * 构造方法，从本地加载城市列表
     */
    public CityInstance(Context context){
        
        // 从本地中自动加载城市列表
        mCityList = PreferencesUtil.loadObjects(context,
                PreferencesKeyConstants.KEY_CITY_LIST);

        if (mCityList == null) {
            mCityList = new ArrayList<String>();
        }
    }
    
    /**
     * 返回实例的方法
     */
    public static CityInstance getInstance(Context context){
        // The context is used only on the first call; later calls return the existing instance and
        // ignore the context passed in.
        if (instance == null) {
            instance = new CityInstance(context);
        }
        return instance;
    }
    
    public void addCity(String city){
        // Uses equals, so the same name is never added twice.
        if (!mCityList.contains(city)) {
            mCityList.add(city);
        }
    }
    
    public void removeCity(String city){
        mCityList.remove(city);
    }
    
    public void save(Context context){
        PreferencesUtil.saveObjects(context
                , PreferencesKeyConstants.KEY_CITY_LIST, mCityList);
    }
}
