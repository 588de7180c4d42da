/*
 * Stores five string settings in a private SharedPreferences file whose name the caller supplies,
 * each under its own fixed key. One Editor is created in the constructor and reused by every
 * setter. Each setter commits synchronously, so the value is on disk when the call returns. Every
 * getter returns the empty string for a key that has never been set.
 */
package com.mt.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreferenceDao {
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    public SettingPreferenceDao(Context context,String sharedPreferencesName){
        sp=context.getSharedPreferences(sharedPreferencesName,Context.MODE_PRIVATE);
        editor=sp.edit();
    }

    public String getNfcSetting(){
        return sp.getString("nfcSetting","");
    }

    /**
     * commit blocks the calling thread until the write finishes.
     */
    public void setNfcSetting(String nfcSetting){
        editor.putString("nfcSetting",nfcSetting);
        editor.commit();
    }

    public String getAulSetting(){
        return sp.getString("aulSetting","");
    }

    public void setAulSetting(String aulSetting){
        editor.putString("aulSetting",aulSetting);
        editor.commit();
    }

    public String getAonSetting(){
        return sp.getString("aonSetting","");
    }

    public void setAonSetting(String aonSetting){
        editor.putString("aonSetting",aonSetting);
        editor.commit();
    }

    public String getAfmSetting(){
        return sp.getString("afmSetting","");
    }

    public void setAfmSetting(String afmSetting){
        editor.putString("afmSetting",afmSetting);
        editor.commit();
    }

    public String getShareTime(){
        return sp.getString("shareTime","");
    }

    public void setShareTime(String shareTime){
        editor.putString("shareTime",shareTime);
        editor.commit();
    }
}
