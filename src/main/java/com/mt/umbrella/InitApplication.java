/*
 * Sets up the process when the app starts: it registers the Parse user and friend-request
 * subclasses, starts Parse from string resources, starts Layer and loads the shared city list. It
 * also keeps the process-wide instance, a lazily built Picasso, and a list of opened activities
 * that exit finishes all together.
 */
package com.mt.umbrella;

import android.app.Activity;
import android.app.Application;

import com.mt.entity.FriendRequest;
import com.mt.entity.UmbrellaUser;
import com.mt.helpful.CityInstance;
import com.mt.layer.LayerImpl;
import com.mt.pubfun.PubFun;
import com.parse.Parse;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：初始化Parse与Layer，保存打开的Activity列表
 */
public class InitApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static InitApplication instance;
    /**
     * Built on the first getPicasso call, from the application instance.
     */
    private static Picasso mPicasso;
    private final List<Activity> mActivityList = new LinkedList<Activity>();

    public static InitApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Parse needs its subclasses registered before initialize, so these two calls must stay
        // ahead of it.
        ParseObject.registerSubclass(UmbrellaUser.class);
        ParseObject.registerSubclass(FriendRequest.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        LayerImpl.initialize(this);
        // 两个版本共用同一个城市列表
        PubFun.city = CityInstance.getInstance(this).getmCityList();
    }

    /**
     * 记录打开的Activity，exit时一起结束
     */
    public void addActivity(Activity activity) {
        // The list holds each activity until exit; nothing else in this class removes entries.
        mActivityList.add(activity);
    }

    public void exit() {
        // Activities that are already finishing are skipped so finish is not requested twice.
        for (Activity activity : mActivityList) {
            if (!activity.isFinishing()) activity.finish();
        }
        mActivityList.clear();
    }

    public static Picasso getPicasso() {
        // Needs onCreate to have run, because the builder is given the static instance.
        if (mPicasso == null) {
            mPicasso = new Picasso.Builder(instance).build();
        }
        return mPicasso;
    }
}
