/*
 * Finds cities in the local city table whose name contains a given fragment and turns each row
 * into a CityEntity. The constructor that takes an Activity fetches the shared DataBaseHelper
 * instance. The no-argument constructor leaves mDataBaseHelper null, so setmDataBaseHelper must be
 * called before findByName. The type parameter and entityClass are only stored and returned; the
 * query does not read them.
 */
package com.mt.dao;

import android.app.Activity;
import android.database.Cursor;

import com.mt.db.CityColumn;
import com.mt.db.DataBaseHelper;
import com.mt.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

public class CityDao<T> {
    private Activity mActivity;
    private DataBaseHelper mDataBaseHelper;
    private Class<T> entityClass;
    private CityColumn mCityColumn=new CityColumn();

    public CityDao() {
    }

    public CityDao(Activity mActivity) {
        this.mActivity = mActivity;
        this.mDataBaseHelper= DataBaseHelper.getInstance(mActivity);
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public DataBaseHelper getmDataBaseHelper() {
        return mDataBaseHelper;
    }

    public void setmDataBaseHelper(DataBaseHelper mDataBaseHelper) {
        this.mDataBaseHelper = mDataBaseHelper;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * 获取城市通过名字
     * @param name
     * @return
     */
    public List<CityEntity> findByName(String name){
        List<CityEntity> tCityEntitys=new ArrayList<>();
        // The name is bound as a parameter wrapped in % wildcards, so "ber" matches "Berlin" and a
        // null name is searched as "%null%". "limit 0,10" returns at most ten rows starting from
        // the first.
        String sql="select * from "+ mCityColumn.getTableName()+"  where " + CityColumn.nm +" LIKE ? limit 0,10";
        Cursor cursor=mDataBaseHelper.rawQuery(sql,new String[]{"%"+name+"%"});
        // Columns are looked up by their CityColumn names on each row, and every value, including
        // lat and lon, is read as a string.
        while (cursor.moveToNext()){
            CityEntity tCityEntity=new CityEntity();
            //基本属性
            String id=cursor.getString(cursor.getColumnIndex(CityColumn.id));
            String nm=cursor.getString(cursor.getColumnIndex(CityColumn.nm));
            String lat=cursor.getString(cursor.getColumnIndex(CityColumn.lat));
            String lon=cursor.getString(cursor.getColumnIndex(CityColumn.lon));
            String countryCode=cursor.getString(cursor.getColumnIndex(CityColumn.countryCode));
            tCityEntity.setId(id);
            tCityEntity.setNm(nm);
            tCityEntity.setLat(lat);
            tCityEntity.setLon(lon);
            tCityEntity.setCountryCode(countryCode);
            tCityEntitys.add(tCityEntity);
        }
        // The cursor is closed before returning; when nothing matches, the result is an empty
        // list, not null.
        cursor.close();
        return tCityEntitys;
    }
}
