/*
 * Shows a pager of weather pages per city whose toolbar title follows the selected page, and binds
 * the BLE service to show either a connect panel or a light-toggle panel. Tapping the toggle panel
 * sends an on or off command for the selected colour index. Switching on also starts a 10-second
 * timer that uploads the phone's location to a Parse "UserLocationRecord". The first location
 * creates the record and stores its objectId in the static recordId, each tick appends a point to
 * routeData, and switching off writes endLocation and a final status. The statics recordId,
 * uploadflag, timer and task, with PubFun.umbrellahere_on_flag, hold this state across fragment
 * instances.
 */
package com.mt.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mt.adapters.WeatherCityAdapter;
import com.mt.ble.BLEService;
import com.mt.entity.UmbrellaUser;
import com.mt.helpful.CityInstance;
import com.mt.helpful.Helpful;
import com.mt.helpful.PreferencesKeyConstants;
import com.mt.helpful.PreferencesUtil;
import com.mt.pubfun.PubFun;
import com.mt.umbrella.ConversationsActivity;
import com.mt.umbrella.DeviceFinderActivity;
import com.mt.umbrella.R;
import com.mt.view.WeatherView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own page-change listener, which keeps the title in step with the page, and as the
 * click listener for both status panels.
 */
public class WeatherFragment extends BaseAppFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_CITY = "city";
    /**
     * newInstance puts no keys in its Bundle, so mCity and mParam2 read back null in onCreate
     * unless a caller adds "city" or "param2".
     */
    private static final String ARG_PARAM2 = "param2";
    private String mCity;
    private String mParam2;
    private WeatherCityAdapter weatherCityAdapter;
    private ViewPager mViewPager;
    private TextView mTopbarTitle;
    private RelativeLayout mConnectLayout;
    private RelativeLayout mDisConnectLayout;
    private BLEService ble_Service;
    private View mRootView;
    /**
     * Starts empty and is replaced by each city broadcast; it is only shown while page 0 is
     * selected.
     */
    private String mCurCity = "";
    private ImageView mRightBtn;

    // 按颜色索引发送的开启命令
    private final byte[][] cmd = {
            {(byte) 0xaa, (byte) 0x56, (byte) 0x17, (byte) 0x00, (byte) 0x0a, (byte) 0x45},
            {(byte) 0xb1, (byte) 0x9a, (byte) 0x01, (byte) 0x00, (byte) 0x0a, (byte) 0x45},
            {(byte) 0x27, (byte) 0x99, (byte) 0x4d, (byte) 0x00, (byte) 0x0a, (byte) 0x45},
            {(byte) 0x23, (byte) 0x92, (byte) 0x70, (byte) 0x00, (byte) 0x0a, (byte) 0x45},
            {(byte) 0x2c, (byte) 0x72, (byte) 0x98, (byte) 0x00, (byte) 0x0a, (byte) 0x45},
            {(byte) 0xAD, (byte) 0x35, (byte) 0x82, (byte) 0x00, (byte) 0x0a, (byte) 0x45},
            {(byte) 0xb1, (byte) 0xac, (byte) 0xa7, (byte) 0x00, (byte) 0x0a, (byte) 0x45},
            {(byte) 0xaa, (byte) 0x35, (byte) 0x27, (byte) 0x00, (byte) 0x0a, (byte) 0x45}};

    // 按颜色索引发送的关闭命令
    private final byte[][] cmdc = {
            {(byte) 0xaa, (byte) 0x56, (byte) 0x17, (byte) 0x00, (byte) 0x0a, (byte) 0xA0},
            {(byte) 0xb1, (byte) 0x9a, (byte) 0x01, (byte) 0x00, (byte) 0x0a, (byte) 0xA0},
            {(byte) 0x27, (byte) 0x99, (byte) 0x4d, (byte) 0x00, (byte) 0x0a, (byte) 0xA0},
            {(byte) 0x23, (byte) 0x92, (byte) 0x70, (byte) 0x00, (byte) 0x0a, (byte) 0xA0},
            {(byte) 0x2c, (byte) 0x72, (byte) 0x98, (byte) 0x00, (byte) 0x0a, (byte) 0xA0},
            {(byte) 0xAD, (byte) 0x35, (byte) 0x82, (byte) 0x00, (byte) 0x0a, (byte) 0xA0},
            {(byte) 0xb1, (byte) 0xac, (byte) 0xa7, (byte) 0x00, (byte) 0x0a, (byte) 0xA0},
            {(byte) 0xaa, (byte) 0x35, (byte) 0x27, (byte) 0x00, (byte) 0x0a, (byte) 0xA0}};

    /**
     * bindService in onCreateView uses this connection; ble_Service is assigned only in
     * onServiceConnected, and stays null until the service actually connects.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            BLEService.LocalBinder binder_ble = (BLEService.LocalBinder) iservice;
            ble_Service = binder_ble.getService();
            // The panels are inverted: with no device connected the connect panel is shown, which
            // opens the device finder, and with a device connected the other panel is shown, which
            // toggles the light.
            if (!ble_Service.isConect()) {
                mConnectLayout.setVisibility(View.VISIBLE);
                mDisConnectLayout.setVisibility(View.GONE);
            } else {
                mConnectLayout.setVisibility(View.GONE);
                mDisConnectLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check from onServiceConnected because binding is asynchronous; on the first
        // resume ble_Service is usually still null, so the connect panel shows until the
        // connection callback corrects it.
        if (ble_Service != null && ble_Service.isConect()) {
            mConnectLayout.setVisibility(View.GONE);
            mDisConnectLayout.setVisibility(View.VISIBLE);
        } else {
            mConnectLayout.setVisibility(View.VISIBLE);
            mDisConnectLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WeatherFragment.
     */
    public static WeatherFragment newInstance() {
        // The Bundle is empty, so onCreate finds arguments but no values in them.
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WeatherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCity = getArguments().getString(ARG_CITY);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        getActivity().bindService(new Intent(getActivity(), BLEService.class), connection, Context.BIND_AUTO_CREATE);
        // The receiver is registered before the views are inflated; onReceive checks mTopbarTitle
        // for null before using it.
        mGetCityBroadcastReceiver = new GetCityBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGetCityBroadcastReceiver,
                new IntentFilter(WeatherView.ACTION_GET_CITY));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView =  inflater.inflate(R.layout.weather_fragment, container, false);
        mConnectLayout = (RelativeLayout) mRootView.findViewById(R.id.connect_with_layout);
        mDisConnectLayout = (RelativeLayout) mRootView.findViewById(R.id.disconnect_with_layout);
        mTopbarTitle = (TextView) mRootView.findViewById(R.id.toolbar_title);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);
        mConnectLayout.setOnClickListener(this);
        mDisConnectLayout.setOnClickListener(this);
        mRightBtn = (ImageView) mRootView.findViewById(R.id.topbar_right_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), ConversationsActivity.class));
            }
        });
        setupToolbar(mRootView);
        // The button is hidden right after its handler is set, so ConversationsActivity opens only
        // once other code makes the button visible again.
        mRightBtn.setVisibility(View.GONE);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The city list comes from the CityInstance singleton, the same list that onPageSelected
        // indexes for its titles.
        weatherCityAdapter = new WeatherCityAdapter(getActivity(),
                CityInstance.getInstance(getActivity()).getmCityList()
        );
        mViewPager.setAdapter(weatherCityAdapter);
        // Setting the offscreen limit to the page count keeps every page alive; with 4 pages the
        // limit is 4, so no page is rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(weatherCityAdapter.getCount());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.weather_right, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 shows the located city; any other page shows list entry position-1, so position 2
        // shows getmCityList().get(1).
        if (position == 0) {
            mTopbarTitle.setText(mCurCity);
        } else {
            mTopbarTitle.setText(CityInstance.getInstance(getActivity()).getmCityList().get(position-1));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when the service has connected; if onServiceConnected never ran,
        // ble_Service is null and the unbind is skipped.
        if (ble_Service != null) {
            getActivity().unbindService(connection);
        }

        if( mGetCityBroadcastReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGetCityBroadcastReceiver);
        }
    }
    // +++++++++++++++++++上传用户轨迹   ++++++++++++++++++++   //
    public String sendflag;
    private LocationClient mLocationClient;
    private ParseGeoPoint tParseGeoPoint;
    /**
     * False while a routeData save is in flight; set back to true in that save's callback, whether
     * it succeeded or failed.
     */
    public static boolean uploadflag = true;
    /**
     * objectId of the open record; null until the create save succeeds and cleared again when the
     * record is finished.
     */
    public static String recordId;
    /**
     * Static, so a timer started by one fragment instance can be cancelled from another.
     */
    private static Timer timer = null;
    private static TimerTask task = null;
    ArrayList<ParseGeoPoint> tArrayList = null;
    ParseObject tParseObject = new ParseObject("UserLocationRecord");
    private ParseGeoPoint tStartParseGeoPoint = null;
    private final LocationClientOption.LocationMode tempMode = PubFun.tempMode;
    /**
     * Coordinate type requested from the Baidu location client for every fix.
     */
    private final String tempcoor = "gcj02";
    // +++++++++++++++++++上传用户轨迹   ++++++++++++++++++++   //

    GetCityBroadcastReceiver mGetCityBroadcastReceiver;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_with_layout:
                // Opens the device finder only when there is no connected service; the result
                // returns under Helpful.REQUEST_CODE_BLE.
                if (ble_Service == null || !ble_Service.isConect()) {
                    Intent intent = new Intent(getActivity(), DeviceFinderActivity.class);
                    startActivityForResult(intent, Helpful.REQUEST_CODE_BLE);

                }
                break;
            case R.id.disconnect_with_layout:
                // The shared flag decides the direction of the toggle: off leads to switching on,
                // on leads to switching off.
                if (!PubFun.umbrellahere_on_flag) {
                    PubFun.umbrellahere_on_flag = true;
                    task = new MyTimerTask();
                    timer = new Timer(true);
                    // A delay of 0 makes the first tick run at once, but recordId is still null
                    // then, so nothing uploads. The first point is appended on the first tick
                    // after the create save has returned.
                    timer.schedule(task, 0, 10000);// 每10秒执行一次
                    // The row is chosen by PubFun.color_Select_index, so that index must stay
                    // within 0 to 7, since both tables have eight rows.
                    ble_Service.sendData(Helpful.LEDCONFIG_UUID, cmd[PubFun.color_Select_index]);
                    // The fix arrives asynchronously, after recordId has been cleared below, so
                    // its callback takes the create branch.
                    sendUserInfo("");
                    if (recordId!=null) {
                        recordId=null;
                    }
                } else {
                    // The timer is stopped before the finish upload so that no later tick appends
                    // a point after the record is closed.
                    if (timer!=null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (task!=null) {
                        task.cancel();
                        task = null;
                    }
                    // If the create save has not returned yet, recordId is null and no end point
                    // or final status is written.
                    if (recordId!=null) {
                        sendUserInfo("finish");
                    }
                    PubFun.umbrellahere_on_flag = false;
                    // Sends the off row for the same colour index that was used to switch on.
                    ble_Service.sendData(Helpful.LEDCONFIG_UUID, cmdc[PubFun.color_Select_index]);
                }
                break;
        }
    }

    /**
     * run is called on the Timer's background thread; each tick posts its work to the root view.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // The upload runs on the main thread, which also switches the light on and off.
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    // A tick uploads only when a record exists and no earlier routeData save is
                    // still pending.
                    if (recordId!=null) {
                        if (uploadflag) {
                            sendUserInfo("common");
                        }
                    }
                }
            });
        }
    }

    /**
     * Registered locally for WeatherView.ACTION_GET_CITY; each broadcast replaces mCurCity and the
     * title, whatever page is showing.
     */
    public class GetCityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTopbarTitle!=null && intent!=null) {
                mCurCity = intent.getStringExtra(WeatherView.EXTRA_CUR_CITY);
                mTopbarTitle.setText(mCurCity);
            }
        }
    }


    // 定位当前位置并上传轨迹记录
    private void sendUserInfo(final String flag) {
        sendflag = flag;
        // A "common" call made while a routeData save is pending is dropped without starting the
        // location client.
        if (("common".equals(sendflag))&&(uploadflag==false)) {
            uploadflag = false;
        } else if (getActivity()!=null)  {
            // The client is created once and reused, while each call registers a fresh listener
            // that removes itself after its first usable fix.
            if (mLocationClient==null) {
                mLocationClient = new LocationClient(getActivity());
            }
            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Only GPS or network fixes are used; any other type is logged and the client
                    // keeps scanning at the 1-second span.
                    if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        if (getActivity()!=null) {
                            // The client is stopped and this listener removed on the first usable
                            // fix, so each call yields one point even though the scan span repeats
                            // every second.
                            mLocationClient.stop();
                            mLocationClient.unRegisterLocationListener(this);
                            tParseGeoPoint = new ParseGeoPoint();
                            tParseObject = new ParseObject("UserLocationRecord");
                            tStartParseGeoPoint = new ParseGeoPoint();
                            tParseGeoPoint.setLatitude(location.getLatitude());
                            tParseGeoPoint.setLongitude(location.getLongitude());
                            tStartParseGeoPoint.setLatitude(location.getLatitude());
                            tStartParseGeoPoint.setLongitude(location.getLongitude());
                            tArrayList = new ArrayList<>();
                            tArrayList.add(tStartParseGeoPoint);
                            // With no record yet, a new one is created with the user, a one-point
                            // startLocation array, startPoint, a status and the user name.
                            if (recordId == null) {
                                tParseObject.put("userId", UmbrellaUser.getCurrentUser().getObjectId());
                                tParseObject.put("startLocation", tArrayList);
                                tParseObject.put("startPoint", tStartParseGeoPoint);
                                // KEY_ANONYMOUSE_ON_MAP defaults to true, giving status 3; false
                                // gives status 0.
                                if (PreferencesUtil.getBoolByKey(getActivity(), PreferencesKeyConstants.KEY_ANONYMOUSE_ON_MAP, true)) {
                                    tParseObject.put("status", 3);
                                } else {
                                    tParseObject.put("status", 0);
                                }
                                tParseObject.put("userName", ((UmbrellaUser) UmbrellaUser.getCurrentUser()).getName());
                                // A later fix replaces the field before this save may finish.
                                final ParseObject newRecord = tParseObject;
                                // saveEventually may hold the save until the network is available,
                                // and recordId is set only when the save succeeds, so ticks do
                                // nothing until then.
                                tParseObject.saveEventually(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        boolean succeeded = e == null;
                                        if (succeeded) {
                                            recordId = newRecord.getObjectId();
                                        }
                                    }
                                });
                            } else {
                                // With an open record, it is fetched by objectId and then updated
                                // according to sendflag.
                                ParseQuery<ParseObject> tParseQuery = ParseQuery.getQuery("UserLocationRecord");
                                tParseQuery.whereEqualTo("objectId", recordId);
                                tParseQuery.findInBackground(new FindCallback<ParseObject>() {
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        if (e == null && objects.size() != 0) {
                                            // sendflag is read when the query returns, not when
                                            // the call was made, so it reflects whichever call set
                                            // it last.
                                            if ("common".equals(sendflag)) {
                                                ParseObject tParseObject = objects.get(0);
                                                // add appends to the routeData array field rather
                                                // than replacing it.
                                                tParseObject.add("routeData", tParseGeoPoint);
                                                if (recordId != null) {
                                                    sendflag = "finishUpload";
                                                    // Ticks skip their upload until this save is done.
                                                    uploadflag = false;
                                                    tParseObject.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            uploadflag = true;
                                                        }
                                                    });
                                                }
                                            } else if ("finish".equals(sendflag)) {
                                                ParseObject tParseObject = objects.get(0);
                                                // tStartParseGeoPoint holds the same coordinates as
                                                // tParseGeoPoint for this fix.
                                                tParseObject.add("endLocation", tStartParseGeoPoint);
                                                // KEY_APPEAR_ON_MAP defaults to true, giving status
                                                // 1; false gives status 4.
                                                if (PreferencesUtil.getBoolByKey(getActivity(), PreferencesKeyConstants.KEY_APPEAR_ON_MAP, true)) {
                                                    tParseObject.put("status", 1);
                                                } else {
                                                    tParseObject.put("status", 4);
                                                }
                                                if (recordId != null) {
                                                    sendflag = "finishUpload";
                                                    // recordId is cleared before the save is issued, so
                                                    // any tick that fires later skips its upload.
                                                    recordId = null;
                                                    tParseObject.saveInBackground();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        System.out.println("定位失败->"+location.getLocType());
                    }
                }
            });
            LocationClientOption tLocationClientOption = new LocationClientOption();
            tLocationClientOption.setLocationMode(tempMode);
            tLocationClientOption.setCoorType(tempcoor);
            // The scan span is in milliseconds, so 1000 asks for a fix every second until the
            // listener stops the client.
            int span = 1000;
            tLocationClientOption.setScanSpan(span);
            mLocationClient.setLocOption(tLocationClientOption);
            // start begins scanning, and the listener registered above receives the result.
            mLocationClient.start();
        }
    }
}
