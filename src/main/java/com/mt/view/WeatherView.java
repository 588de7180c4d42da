/*
 * Shows a daily forecast: today's condition, temperature, icon and background color on top, the
 * next four days in smaller views below, with pull-to-refresh. The city comes from initCity or,
 * when that is empty, from a low-power location fix whose city name is also broadcast locally.
 * getFromAPI then fetches the OpenWeatherMap daily forecast for that city, parses it with Gson
 * into mWeatherDataInfo and calls resetView, which draws list entry 0 as today and entries 1 to 4
 * as the following days. The refresh spinner is stopped on success, on failure and on a null
 * location.
 */
package com.mt.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mt.adapters.WeatherOtherView;
import com.mt.entity.WeatherDataInfo;
import com.mt.helpful.Helpful;
import com.mt.helpful.WeatherInf;
import com.mt.umbrella.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class WeatherView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, BDLocationListener {

    /**
     * Filled with the URL-encoded city name and the device language; units=metric asks for
     * Celsius.
     */
    public static final String API_URL =
            "http://api.openweathermap.org/data/2.5/forecast/daily?q=%s&lang=%s&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID";

    /**
     * Coordinate form of API_URL, filled with latitude, longitude and language.
     */
    public static final String API_LBS_URL =
            "http://api.openweathermap.org/data/2.5/forecast/daily?lat=%f&lon=%f&lang=%s&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID";
    /**
     * Local broadcast action sent after a location fix, with the city name under EXTRA_CUR_CITY.
     */
    public static final String ACTION_GET_CITY = "ACTION_GET_CITY";
    public static final String EXTRA_CUR_CITY = "EXTRA_CUR_CITY";


    public static final double TEMP_DIFF = 273.15;

    /**
     * 本天气组件的总体天气图标
     */
    ImageView mWeatherImgView;

    /**
     * 本天气组件的总体天气描述
     */
    TextView mWeatherCityNameView;

    /**
     * 本天气组件的总体天气温度
     */
    TextView mWeatherCityTempView;


    /**
     * 本天气组件的下方四天天气（不包括当天）
     */
    WeatherOtherView mWeatherOtherView1;
    WeatherOtherView mWeatherOtherView2;
    WeatherOtherView mWeatherOtherView3;
    WeatherOtherView mWeatherOtherView4;

    ArrayList<WeatherOtherView> mOtherWeatherList;


    /**
     * Weekday names with Sunday at index 0, matching DAY_OF_WEEK - 1 as used in resetView.
     */
    public String[] WEEK;

    SwipeRefreshLayout mSwipeRefreshLayout;

    WeatherDataInfo mWeatherDataInfo;//本天气组件所关联的天气数据info

    //地图定位Client
    private LocationClient mLocClient;

    /**
     * Constructors do no setup; child views are looked up in onFinishInflate, so this view works
     * only when inflated from a layout holding those ids.
     */
    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        WEEK = new String[]{
                getResources().getString(R.string.history_sun),
                getResources().getString(R.string.history_mon),
                getResources().getString(R.string.history_tue),
                getResources().getString(R.string.history_wed),
                getResources().getString(R.string.history_thu),
                getResources().getString(R.string.history_fri),
                getResources().getString(R.string.history_sat)
        };


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mWeatherCityNameView = (TextView) findViewById(R.id.weather_txt);
        mWeatherCityTempView = (TextView) findViewById(R.id.temp_txt);
        mWeatherImgView = (ImageView) findViewById(R.id.weather_pic);


        mWeatherOtherView1 = (WeatherOtherView) findViewById(R.id.data1_layout);
        mWeatherOtherView2 = (WeatherOtherView) findViewById(R.id.data2_layout);
        mWeatherOtherView3 = (WeatherOtherView) findViewById(R.id.data3_layout);
        mWeatherOtherView4 = (WeatherOtherView) findViewById(R.id.data4_layout);
        // Listed in display order, so index i - 1 in resetView holds forecast day i.
        mOtherWeatherList = new ArrayList<>();
        mOtherWeatherList.add(mWeatherOtherView1);
        mOtherWeatherList.add(mWeatherOtherView2);
        mOtherWeatherList.add(mWeatherOtherView3);
        mOtherWeatherList.add(mWeatherOtherView4);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.common_blue_bg), Color.BLUE);
    }

    private String city;


    /**
     * An empty or null city starts a location request at once; a non-empty one is only stored and
     * fetched on the next refreshWithCity or swipe.
     */
    public void initCity(String city){

        this.city  = city;
        if(TextUtils.isEmpty(city)){
            //异步地进行定位取数据
            requestLocation();
        }

    }


    //异步地进行定位取数据
    private void requestLocation(){

        // The client is built once and reused; the listener is registered on each call because
        // onReceiveLocation unregisters it.
        if(mLocClient == null){
            mLocClient =new LocationClient(getContext());
        }

        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//低功耗定位，仅定位城市
        mLocClient.setLocOption(option);
        mLocClient.start();
    }


    public void resetView(){

        // Until a forecast arrives the views keep their layout defaults.
        if(mWeatherDataInfo == null)
            return;

        //set weather description
        mWeatherCityNameView.setText(mWeatherDataInfo.getList().get(0).getWeather().get(0).getMain());
        //set weather tempresult
        mWeatherCityTempView.setText(Helpful.formatTempData(mWeatherDataInfo.getList().get(0).getTemp().getDay()));
        //set weather digram
        mWeatherImgView.setImageResource(WeatherInf.getIconID(mWeatherDataInfo.getList().get(0).getWeather().get(0).getId()));
        //set weather background
        setBackgroundColor(WeatherInf.getColor(mWeatherDataInfo.getList().get(0).getWeather().get(0).getId()));

        //set other four days
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Example: on a Friday DAY_OF_WEEK is 6, so currentDay is 5; i = 1 gives WEEK[6],
        // Saturday, and i = 2 wraps to WEEK[0], Sunday. With fewer than five entries only the
        // first size - 1 small views are updated and the rest keep old content.
        for(int i = 1; i < Math.min(5, mWeatherDataInfo.getList().size()); i++){
            mOtherWeatherList.get(i - 1).resetView(
                    WEEK[(currentDay + i) % 7],
                    Helpful.formatTempData(mWeatherDataInfo.getList().get(i).getTemp().getDay()),
                    WeatherInf.getIconID(mWeatherDataInfo.getList().get(i).getWeather().get(0).getId()));
        }

    }

    /**
     * Unlike onRefresh, where the swipe already shows the spinner, it is turned on here, posted to
     * the view's message queue rather than run at once.
     */
    public void refreshWithCity() {
        //manual set RefreshingStatus to true
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        if (TextUtils.isEmpty(city)) {
            requestLocation();
            //如果设定的城市为空，则进行定位；
        } else {
            //使用网络请求天气信息url(调用天气服务网页api固定天气数据）
            getFromAPI(city);
            // The requested city is kept as the view's tag; onRefresh does not set it.
            setTag(city);
        }
    }


    /**
     * An empty or null city is sent as the text null, so a request is still made.
     */
    private HttpHandler<String> getFromAPI(String curCity){
        if(TextUtils.isEmpty(curCity))
            curCity = "null";

        HttpUtils httpUtils = new HttpUtils();
        return httpUtils.send(HttpRequest.HttpMethod.GET, String.format(API_URL, URLEncoder.encode(curCity),
                        getResources().getConfiguration().locale.getLanguage()),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        WeatherDataInfo info = new Gson().fromJson(responseInfo.result, WeatherDataInfo.class);
                        // A reply without a forecast, such as an error body, counts as a failure.
                        if (info == null || info.getList() == null || info.getList().isEmpty()) {
                            // Going through onFailure shows the error toast and stops the spinner,
                            // leaving the previous forecast on screen.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        mWeatherDataInfo = info;
                        // 拿到weatherinfo，取天气信息url并更新UI
                        resetView();

                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        Toast.makeText(getContext(),
                                R.string.str_request_weather_error, Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

    }






    @Override
    public void onRefresh() {

        // Same choice as refreshWithCity, without setting the tag.
        if(TextUtils.isEmpty(city)){
            //如果设定的城市为空，则进行定位；
            requestLocation();
        }else{
            //使用网络请求天气信息url(调用天气服务网页api固定天气数据）
            getFromAPI(city);
        }

    }



    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        // A null fix ends the refresh with no request or broadcast; the client keeps running and
        // the listener stays registered.
        if(bdLocation == null){
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        if (getContext() != null) {

            // If the fix has no city name, getFromAPI sends the text null and the broadcast
            // carries null.
            city = bdLocation.getCity();
            getFromAPI(city);
            Intent intent = new Intent(ACTION_GET_CITY);
            intent.putExtra(EXTRA_CUR_CITY, city);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // Stopped and unregistered so later location fixes do not trigger more requests.
            mLocClient.stop();
            mLocClient.unRegisterLocationListener(this);

        }
    }


}
