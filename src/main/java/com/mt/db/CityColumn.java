/*
 * Names the city table and its five columns, which CityDao uses to build its query. It also keeps
 * a map from each column to its SQL type, with id as the text primary key. getTableContent builds
 * a content URI from the table name.
 */
package com.mt.db;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class CityColumn {
    public static  final  String TABLE_NAME="city_list_full";
    public static  final String id="col_1";
    public static  final String nm="col_2";
    public static  final  String lat="col_3";
    public static  final String lon="col_4";
    public static  final  String countryCode="col_5";
    //建立MAP
    private static final Map<String,String> mColumnMap=new HashMap<String,String>();
    static
    {
        // The map is filled once, when the class loads; HashMap does not keep this insertion
        // order.
        mColumnMap.put(id,"text primary key");
        mColumnMap.put(nm,"text");
        mColumnMap.put(lat,"text");
        mColumnMap.put(lon,"text");
        mColumnMap.put(countryCode,"text");
    };
    protected Map<String,String> getTableMap(){return mColumnMap;}
    public Uri getTableContent(){
        return Uri.parse("content://com.mt.db/"+TABLE_NAME);
    }

    public  String getTableName(){
        return TABLE_NAME;
    }
}
