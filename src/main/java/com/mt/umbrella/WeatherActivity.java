/*
 * Shows a weather page for the located position and for each saved city, and lets the user switch
 * a Bluetooth umbrella light on and off while its route is logged to Parse. Pages live in a
 * ViewPager, but the widget fields are rebound to whichever page initView last ran on, and
 * initView also starts a weather refresh. A refresh goes getcityWeather, then getPlace (only when
 * my_city is empty), then the handler, then getWeatherInf, which fills the bound widgets. Toggling
 * the light starts a ten-second timer that calls sendUserInfo, which takes a Baidu location fix
 * and then creates, extends or closes a UserLocationRecord keyed by the static recordId.
 */
package com.mt.umbrella;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.Profile;
import com.mt.ble.BLEService;
import com.mt.dao.SettingPreferenceDao;
import com.mt.helpful.Helpful;
import com.mt.helpful.WeatherInf;
import com.mt.pubfun.PubFun;
import com.mt.view.WeatherView;
import com.mt.weather.HTTPHelp;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only in onServiceConnected; stays null if the service was never bound (below API 18) or
	 * has not connected yet, which onClick checks.
	 */
	private BLEService ble_Service;
	/**
	 * Static and set true only after the first HTTP 200; nothing resets it, so once any fetch
	 * succeeds, later failures show no toast.
	 */
	private static boolean internetflag = false;
	public static final int WEEKDAYS = 7;
	public static final String[] WEEK =

	{ "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };
	/**
	 * Static, so a running upload timer outlives this activity instance; onClick creates it when
	 * the light is switched on and cancels it when it is switched off.
	 */
	private static Timer timer = null;
	private static TimerTask task = null;
	/**
	 * Cleared while a route update is being saved and set again by the save callback, so timer
	 * ticks skip uploading in the meantime.
	 */
	public static boolean uploadflag = true;

	/**
	 * objectId of the open UserLocationRecord; null means none is open, so the next fix creates
	 * one.
	 */
	public static String recordId;

	/**
	 * Eight rows indexed by PubFun.color_Select_index; the chosen row is written to the LED
	 * characteristic when the light is switched on.
	 */
	private final byte[][] cmd = { { (byte) 0xAA, (byte) 0x56, (byte) 0x17,
			0x00, 0x0A, (byte) 0x45 }, { (byte) 0xB1, (byte) 0x9A, 0x01, 0x00,
			0x0A, (byte) 0x45 }, { 0x27, (byte) 0x99, 0x4D, 0x00, 0x0A,
			(byte) 0x45 }, { 0x23, (byte) 0x92, 0x70, 0x00, 0x0A, (byte) 0x45 },
			{ 0x2C, 0x72, (byte) 0x98, 0x00, 0x0A, (byte) 0x45 }, { (byte) 0xAD,
					0x35, (byte) 0x82, 0x00, 0x0A, (byte) 0x45 }, {
					(byte) 0xB1, (byte) 0xAC, (byte) 0xA7, 0x00, 0x0A,
					(byte) 0x45 }, { (byte) 0xAA, 0x35, 0x27, 0x00, 0x0A,
					(byte) 0x45 } };

	/**
	 * Same indexing as cmd; the chosen row is written when the light is switched off.
	 */
	private final byte[][] cmdc = { { (byte) 0xAA, (byte) 0x56, (byte) 0x17,
			0x00, 0x0A, (byte) 0xA0 }, { (byte) 0xB1, (byte) 0x9A, 0x01, 0x00,
			0x0A, (byte) 0xA0 }, { 0x27, (byte) 0x99, 0x4D, 0x00, 0x0A,
			(byte) 0xA0 }, { 0x23, (byte) 0x92, 0x70, 0x00, 0x0A, (byte) 0xA0 },
			{ 0x2C, 0x72, (byte) 0x98, 0x00, 0x0A, (byte) 0xA0 }, { (byte) 0xAD,
					0x35, (byte) 0x82, 0x00, 0x0A, (byte) 0xA0 }, {
					(byte) 0xB1, (byte) 0xAC, (byte) 0xA7, 0x00, 0x0A,
					(byte) 0xA0 }, { (byte) 0xAA, 0x35, 0x27, 0x00, 0x0A,
					(byte) 0xA0 } };

	private RelativeLayout connect_with_layout;
	private RelativeLayout disconnect_with_layout;
	private View menu_btn;
	private View add_btn;
	private LinearLayout weather_Layout;
	private TextView local_city_txt;
	private View weather_pic;
	private TextView weather_txt;
	private TextView temp_txt;
	private TextView data1_txt;
	private TextView temp1_1_txt;
	private View weather1_view;
	private TextView data2_txt;
	private TextView temp2_1_txt;
	private View weather2_view;
	private TextView data3_txt;
	private TextView temp3_1_txt;
	private View weather3_view;

	private TextView data4_txt;
	private TextView temp4_1_txt;
	private View weather4_view;
	private RelativeLayout weather_layout_pic;
	private RelativeLayout data1_layout;
	private RelativeLayout data2_layout;
	private RelativeLayout data3_layout;
	private RelativeLayout data4_layout;
    private PullDownScrollView refreshableView;
    /**
     * Static, so the progress dialog appears on the first refresh in the process only.
     */
    public static boolean showdialog = true;
	private double lon;
	private double lat;
	/**
	 * Empty string means the current page is the located position and the fetch uses lat and lon;
	 * otherwise the city name is the query.
	 */
	public static String my_city = "";
	private ProgressDialog mProgressDialog;
	
	private ParseGeoPoint tParseGeoPoint;
	private SettingPreferenceDao mSettingPreferenceDao;
	/**
	 * Only GETPLACE_OK is acted on: it starts a weather fetch, whether a location fix arrived or
	 * my_city was already known.
	 */
	private Handler handl = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == GETPLACE_OK) {
				new getWeatherInf().execute();
			}
		};
	};
	private static final int GETPLACE_OK = 0;
	/**
	 * Static count of saved cities at the last pager build; onResume rebuilds the pager when
	 * PubFun.city no longer has this size.
	 */
	private static int citySize = 0;
	/**
	 * Page 0 is the located position and page p is PubFun.city entry p-1, so this list holds one
	 * more view than there are cities.
	 */
	ArrayList<View> views = new ArrayList<View>();
	
	
	private final LocationClientOption.LocationMode tempMode = PubFun.tempMode;
	private final String tempcoor = "gcj02";
	
	
	private LocationClient mLocationClient;
	public WeatherActivity() {
		super(1);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_weather_activity);
		// The BLE service is bound only on API 18 and above; onDestroy unbinds under the same
		// test.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			Intent gattServiceIntent = new Intent(getApplicationContext(),BLEService.class);
			bindService(gattServiceIntent, connection, BIND_AUTO_CREATE);    
		}
		initViewPager();
		initDao();
		InitApplication.getInstance().addActivity(this);
		PubFun.mActivity = this;
		getSlidingMenu().setTouchModeAbove(0);

	}

	/**
	 * 增加viewpager数据
	 */
	private void initViewPager() {
		ViewPager viewp = (ViewPager) findViewById(R.id.viewPager);

		viewp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int p) {
				// Page 0 clears my_city so the refresh locates the device; page 2, for example,
				// selects PubFun.city entry 1.
				if (p == 0) {
					my_city = "";
				} else {
					my_city = PubFun.city.get(p - 1);
				}
				if (p > PubFun.city.size()) {
					p = (p - 1) % PubFun.city.size();

				} else {
					// Rebinding the widget fields to this page also triggers its weather fetch, so
					// only the selected page's views are updated.
					View view = views.get(p);
					initView(view);
				}
				getDay();

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		
		// Only the first page is bound and fetched now; the city pages stay blank until they are
		// selected.
		if (PubFun.city.size() > 0) {
			views.clear();
			View view = LayoutInflater.from(this).inflate(R.layout.weather_activity, null, false);
			initView(view);
			getDay();
			views.add(view);
			for (String str : PubFun.city) {

				view = LayoutInflater.from(this).inflate(R.layout.weather_activity, null, false);

				views.add(view);

				// The adapter is rebuilt and set on each loop pass; the one set last holds every
				// page.
				MYViewPagerAdapter adapter = new MYViewPagerAdapter();
				adapter.setViews(views);

				viewp.setAdapter(adapter);
			}
		} else {
			views.clear();
			View view = LayoutInflater.from(this).inflate(R.layout.weather_activity, null, false);
			initView(view);
			getDay();
			views.add(view);
			MYViewPagerAdapter adapter = new MYViewPagerAdapter();
			adapter.setViews(views);
			viewp.setAdapter(adapter);
		}
	}

	/**
	 * Points every widget field at this page, sizes its sections from screenHeigh, shows the
	 * connect or the light-toggle row, wires clicks and the pull-to-refresh, then starts a weather
	 * fetch.
	 */
	private void initView(View view) {
		System.out.println("当前时间->" + System.currentTimeMillis());
		connect_with_layout = (RelativeLayout) view
				.findViewById(R.id.connect_with_layout);
		disconnect_with_layout = (RelativeLayout) view
				.findViewById(R.id.disconnect_with_layout);
		weather_Layout = (LinearLayout) view.findViewById(R.id.weather_Layout);
		menu_btn = view.findViewById(R.id.menu_btn);
		local_city_txt = (TextView) view.findViewById(R.id.local_city_txt);
		local_city_txt.setText(R.string.weather_wait);
		weather_pic = view.findViewById(R.id.weather_pic);
		weather_txt = (TextView) view.findViewById(R.id.weather_txt);
		temp_txt = (TextView) view.findViewById(R.id.temp_txt);
		data1_txt = (TextView) view.findViewById(R.id.data1_txt);
		temp1_1_txt = (TextView) view.findViewById(R.id.temp1_1_txt);
		weather1_view = view.findViewById(R.id.weather1_view);
		data2_txt = (TextView) view.findViewById(R.id.data2_txt);
		temp2_1_txt = (TextView) view.findViewById(R.id.temp2_1_txt);
		weather2_view = view.findViewById(R.id.weather2_view);

		data3_txt = (TextView) view.findViewById(R.id.data3_txt);
		temp3_1_txt = (TextView) view.findViewById(R.id.temp3_1_txt);
		weather3_view = view.findViewById(R.id.weather3_view);

		data4_txt = (TextView) view.findViewById(R.id.data4_txt);
		temp4_1_txt = (TextView) view.findViewById(R.id.temp4_1_txt);
		weather4_view = view.findViewById(R.id.weather4_view);
		add_btn = view.findViewById(R.id.add_btn);
		refreshableView = (PullDownScrollView) view.findViewById(R.id.refreshable_view);
		weather_layout_pic = (RelativeLayout) view.findViewById(R.id.weather_layout_pic);
		data1_layout = (RelativeLayout) view.findViewById(R.id.data1_layout);
		data2_layout = (RelativeLayout) view.findViewById(R.id.data2_layout);
		data3_layout = (RelativeLayout) view.findViewById(R.id.data3_layout);
		data4_layout = (RelativeLayout) view.findViewById(R.id.data4_layout);
		ViewGroup.LayoutParams tLayoutParams = weather_layout_pic.getLayoutParams();
		// Sections share what is left after 160 px: with screenHeigh 1920 the picture gets 1760 *
		// 0.5 = 880 px, each forecast row 88 px, and the connect rows 352 px each.
		tLayoutParams.height = (int) ((screenHeigh-160) * 0.5);
		weather_layout_pic.setLayoutParams(tLayoutParams);
		tLayoutParams = data1_layout.getLayoutParams();
		tLayoutParams.height = (int) ((screenHeigh-160) * 0.05);
		data1_layout.setLayoutParams(tLayoutParams);
		
		tLayoutParams = data2_layout.getLayoutParams();
		tLayoutParams.height = (int) ((screenHeigh-160) * 0.05);
		data2_layout.setLayoutParams(tLayoutParams);
		
		tLayoutParams = data3_layout.getLayoutParams();
		tLayoutParams.height = (int) ((screenHeigh-160) * 0.05);
		data3_layout.setLayoutParams(tLayoutParams);
		
		tLayoutParams = data4_layout.getLayoutParams();
		tLayoutParams.height = (int) ((screenHeigh-160) * 0.05);
		data4_layout.setLayoutParams(tLayoutParams);
		
		
		tLayoutParams = connect_with_layout.getLayoutParams();
		tLayoutParams.height = (int) ((screenHeigh-160) * 0.2);
		connect_with_layout.setLayoutParams(tLayoutParams);
		
		tLayoutParams = disconnect_with_layout.getLayoutParams();
		tLayoutParams.height = (int) ((screenHeigh-160) * 0.2);
		disconnect_with_layout.setLayoutParams(tLayoutParams);
		
		
		// Below API 18 the visibility of both rows is left as the layout sets it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			if (!PubFun.ble_Service_flag) {
				connect_with_layout.setVisibility(View.VISIBLE);
				disconnect_with_layout.setVisibility(View.GONE);
				
			} else {
				connect_with_layout.setVisibility(View.GONE);
				disconnect_with_layout.setVisibility(View.VISIBLE);
	        }
		}
		// finishRefresh runs right after the fetch is started, not when the result arrives.
		refreshableView.setRefreshListener(new PullDownScrollView.RefreshListener() {
			@Override
			public void onRefresh(PullDownScrollView view) {
				getcityWeather();
				refreshableView.finishRefresh();
			}
		});
		
		
		
		menu_btn.setOnClickListener(this);
		connect_with_layout.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		disconnect_with_layout.setOnClickListener(this);

		getcityWeather();

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Covers returning from SearchCityActivity: a changed city count rebuilds all pages and
		// resets the widget fields to page 0.
		if (citySize != PubFun.city.size()) {
			citySize = PubFun.city.size();
			initViewPager();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			if (!PubFun.ble_Service_flag) {
				connect_with_layout.setVisibility(View.VISIBLE);
				disconnect_with_layout.setVisibility(View.GONE);
				
			} else {
				connect_with_layout.setVisibility(View.GONE);
				disconnect_with_layout.setVisibility(View.VISIBLE);
	        }
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Each branch is picked by comparing against the view fields of the page initView last
		// bound.
		if (v == menu_btn) {
			showMenu();
		} else if (v == connect_with_layout) {
			Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			menu_sel = -1;
			startActivity(intent);
			finish();
		} else if (v == disconnect_with_layout) {
			// Without a connected BLE service the row just leads to device search and closes this
			// activity.
			if (ble_Service == null || !ble_Service.isConect()) {
				Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
				startActivity(intent);
				menu_sel = -1;
				finish();
			} else {
				// The flag is a toggle; which branch runs decides both the LED row sent and
				// whether a route record is closed or opened.
				if (PubFun.umbrellahere_on_flag) {
					
					if (timer != null) {
						timer.cancel();
						timer=null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}
					// Closes the open record with an end location and a status before recordId is
					// dropped inside sendUserInfo's callback.
					if (recordId != null) {
						sendUserInfo("finish");
					}
					PubFun.umbrellahere_on_flag = false;

					ble_Service.sendData(Helpful.LEDCONFIG_UUID, cmdc[PubFun.color_Select_index]);
					Toast.makeText(getApplicationContext(), "关闭成功", Toast.LENGTH_LONG).show();
				} else {
					PubFun.umbrellahere_on_flag  = true ;
					task = new MyTimerTask();
					// Daemon timer; the first tick runs at once and then every 10000 ms, each one
					// posting an upload to the UI thread.
					timer  = new Timer(true); 
			        timer.schedule(task, 0, 10000);
			        
			        
			        ble_Service.sendData(Helpful.LEDCONFIG_UUID,cmd[PubFun.color_Select_index]);
			        
			        // sendUserInfo only starts a location request; the record is created in its
			        // callback, which checks recordId then, so clearing it below makes that
			        // callback open a new record.
			        sendUserInfo("");
			        if (recordId != null) {
			        	recordId = null;
					}
					Toast.makeText(getApplicationContext(), "开启成功", Toast.LENGTH_LONG).show();
					
				}
			}
		} else if (v == add_btn) {
			Intent intent = new Intent(getApplicationContext(),SearchCityActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 填写后四天的星期名称
	 */
	private void getDay() {
		Calendar c = Calendar.getInstance();
		c.setTime(c.getTime());
		int day = c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs 1 (Sunday) to 7 while WEEK is zero-based, so day itself indexes the
		// next day: for Tuesday (3) the rows read Wednesday, Thursday, Friday, Saturday; for
		// Saturday (7) they wrap to Sunday through Wednesday.
		if (day >= 1 && day <= 7) {
			data1_txt.setText(WEEK[(0 + day) % WEEKDAYS]);
			data2_txt.setText(WEEK[(1 + day) % WEEKDAYS]);
			data3_txt.setText(WEEK[(2 + day) % WEEKDAYS]);
			data4_txt.setText(WEEK[(3 + day) % WEEKDAYS]);
		}
	}

	/**
	 * Either locates the device first or, for a named city, goes straight to the fetch through the
	 * handler.
	 */
	private void getcityWeather() {
		initProgressDialog();
		if ("".equals(my_city)) {

			getPlace();
		} else {
			handl.sendEmptyMessage(GETPLACE_OK);
		}
	}

	private void getPlace() { // 获得当地地点
		// 声明LocationClient类实例并注册监听函数
		mLocationClient = new LocationClient(getApplicationContext());
		// A later call replaces the field, so each listener stops its own client.
		final LocationClient placeClient = mLocationClient;
		// Fires about every second until a GPS or network fix arrives; other location types are
		// logged and scanning continues. This listener is never unregistered, so when sendUserInfo
		// later reuses this client, its fixes also update lon and lat and start another fetch.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {

				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {

					placeClient.stop();
					System.out.println("location.getLocType()->"+location.getLocType());
					System.out.println("Lat->"+location.getLatitude());
					System.out.println("Lon->"+location.getLongitude());
					
					lon = location.getLongitude();
					lat = location.getLatitude();
					handl.sendEmptyMessage(GETPLACE_OK);
				} else {
					System.out.println("定位失败->"+location.getLocType());
				}
			}
		});

		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(tempMode);

		option.setCoorType(tempcoor);

		// Scan interval in milliseconds, so the client keeps reporting until a listener stops it.
		int span = 1000;

		option.setScanSpan(span);
		mLocationClient.setLocOption(option);

		mLocationClient.start();
	}


	private void initDao() {
		mSettingPreferenceDao = new SettingPreferenceDao(this,"settingInfo");
		
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// Assumes the binder comes from the local BLEService; the service reference is kept
			// for the LED writes in onClick.
			BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
			ble_Service = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	};

	/**
	 * Downloads the forecast off the main thread and writes today plus four forecast days into the
	 * widgets bound when onPostExecute runs.
	 */
	private class getWeatherInf extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				System.out.println("开始获取");
				String parms = "";
				// Builds the query tail: the located position as "&lat=...&lon=...", or the city
				// URL-encoded, so "New York" becomes "&q=New+York".
				if ("".equals(my_city)) {

					parms = "&lat=" + lat + "&lon=" + lon;
				} else {
					parms = "&q=" + URLEncoder.encode(my_city, "UTF-8");
				}

				HttpGet request = new HttpGet(HTTPHelp.WEATHER_URL + parms);
				HttpClient httpclient = new DefaultHttpClient();
				// 5000 ms limits on both connecting and waiting for data, so a dead network ends
				// in the IOException branch instead of hanging.
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 5000);
				HttpResponse response = httpclient.execute(request);
				// Any status other than 200 falls through and returns null, the same as an
				// exception.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					internetflag = true;
					return strResult;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				System.out.println("MalformedURLException->" + e.toString());
			} catch (ProtocolException e) {
				e.printStackTrace();
				System.out.println("ProtocolException->" + e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("IOException->" + e.toString());
			}
			// Malformed URL and protocol errors are IOException subclasses, so they are caught
			// ahead of the general IOException.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed on every outcome, so a failed fetch does not leave the dialog up.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result == null) {
				if (!internetflag) {
					Toast.makeText(WeatherActivity.this.getApplicationContext(),
							"网络错误", Toast.LENGTH_SHORT).show();
					System.out.println("result == null");
				}

			} else {
				// Expects city.name, then list entries 0 to 4, each with temp and a weather array;
				// a missing key throws JSONException and the widgets set before it keep their new
				// values.
				JSONObject jsob = null;
				try {
					jsob = new JSONObject(result);
					// 首先获取城市
					String cityname = jsob.getJSONObject("city").getString(
							"name");

					local_city_txt.setText(cityname);
					JSONArray js_array = jsob.getJSONArray("list");

					JSONObject jsob_tmp = js_array.getJSONObject(0);
					JSONArray js_array_tmp = jsob_tmp.getJSONArray("weather");

					jsob_tmp = jsob_tmp.getJSONObject("temp");
					double kel_temp = jsob_tmp.getDouble("day");
					// "%02.0f" rounds to a whole number padded to two characters: 21.6 gives "22",
					// 5.4 gives "05", and -3.2 gives "-3".
					temp_txt.setText(String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " ℃");

					jsob_tmp = js_array_tmp.getJSONObject(0);

					weather_txt.setText(jsob_tmp.getString("main"));
					int weatherId = jsob_tmp.getInt("id");
					weather_pic.setBackgroundResource(WeatherInf
							.getIconID(weatherId));
					// Entries 1 to 4 fill the four rows labelled by getDay, shown as "max °/min °"
					// with an icon chosen from the first weather id.
					jsob_tmp = js_array.getJSONObject(1);
					js_array_tmp = jsob_tmp.getJSONArray("weather");

					jsob_tmp = jsob_tmp.getJSONObject("temp");
					kel_temp = jsob_tmp.getDouble("max");
					String temp1_1 = String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " °/";
					kel_temp = jsob_tmp.getDouble("min");
					temp1_1 += String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " °";
					temp1_1_txt.setText(temp1_1);

					jsob_tmp = js_array_tmp.getJSONObject(0);
					weatherId = jsob_tmp.getInt("id");
					weather1_view.setBackgroundResource(WeatherInf
							.getIconID(weatherId));
					jsob_tmp = js_array.getJSONObject(2);
					js_array_tmp = jsob_tmp.getJSONArray("weather");

					jsob_tmp = jsob_tmp.getJSONObject("temp");
					kel_temp = jsob_tmp.getDouble("max");
					String temp2_1 = String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " °/";
					kel_temp = jsob_tmp.getDouble("min");
					temp2_1 += String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " °";
					temp2_1_txt.setText(temp2_1);

					jsob_tmp = js_array_tmp.getJSONObject(0);
					weatherId = jsob_tmp.getInt("id");
					weather2_view.setBackgroundResource(WeatherInf
							.getIconID(weatherId));
					jsob_tmp = js_array.getJSONObject(3);
					js_array_tmp = jsob_tmp.getJSONArray("weather");

					jsob_tmp = jsob_tmp.getJSONObject("temp");
					kel_temp = jsob_tmp.getDouble("max");
					String temp3_1 = String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " °/";
					kel_temp = jsob_tmp.getDouble("min");
					temp3_1 += String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " °";
					temp3_1_txt.setText(temp3_1);

					jsob_tmp = js_array_tmp.getJSONObject(0);
					weatherId = jsob_tmp.getInt("id");
					weather3_view.setBackgroundResource(WeatherInf
							.getIconID(weatherId));
					jsob_tmp = js_array.getJSONObject(4);
					js_array_tmp = jsob_tmp.getJSONArray("weather");

					jsob_tmp = jsob_tmp.getJSONObject("temp");
					kel_temp = jsob_tmp.getDouble("max");
					String temp4_1 = String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " °/";
					kel_temp = jsob_tmp.getDouble("min");
					temp4_1 += String.format("%02.0f", kel_temp - WeatherView.TEMP_DIFF)
							+ " °";
					temp4_1_txt.setText(temp4_1);

					jsob_tmp = js_array_tmp.getJSONObject(0);
					weatherId = jsob_tmp.getInt("id");
					weather4_view.setBackgroundResource(WeatherInf
							.getIconID(weatherId));

				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("JSONException->" + e.toString());
				}
				System.out.println("result->" + result.length() + "," + result);
			}

		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds whenever onCreate bound it, connected or not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.unbindService(connection);
		}
		// Stops whichever client the field holds last, whether getPlace or sendUserInfo created
		// it.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		
	}

	@SuppressWarnings("deprecation")
	private void initProgressDialog() {
		// Shown once per process because showdialog is static and only ever set false here.
		if (showdialog) {
			showdialog = false;
			mProgressDialog = new ProgressDialog(WeatherActivity.this);
			mProgressDialog.setMessage("Searching....");
			mProgressDialog.show();
		}
	}
	/**
	 * Read later inside the query callback, so it holds the mode of the most recent sendUserInfo
	 * call when that callback runs.
	 */
	public String sendflag;
	
	
	
	class MyTimerTask extends TimerTask {  
        public void run() {                    
        	// The upload runs on the main thread, which also switches the light on and off.
        	runOnUiThread(new Runnable() {
        		public void run() {
        			// Uploads only while a record is open and no previous route save is pending.
        			if ((recordId != null) && (uploadflag)) {
        				sendUserInfo("common");
        			}
        		}
        	});
        }             
    }  


	/**
	 * Takes one location fix, then by state: with no recordId it creates a record, and with one it
	 * adds a route point ("common") or closes it ("finish"). A "common" call while uploadflag is
	 * false does nothing.
	 */
	private void sendUserInfo(String flag) {
		sendflag = flag;
		if (("common".equals(sendflag)) && (!uploadflag)) {
			uploadflag = false;
		} else {
			// Reuses the field's client, which may be the one getPlace created, and never stops it
			// before registering.
			if (mLocationClient == null) {
				mLocationClient = new LocationClient(getApplicationContext());
			}
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {

					// Any other location type only logs, leaving the client scanning every second
					// until a usable fix arrives.
					if (location.getLocType() == BDLocation.TypeGpsLocation
							|| location.getLocType() == BDLocation.TypeNetWorkLocation) {

						mLocationClient.stop();
						// One fix per call: later calls register their own listener.
						mLocationClient.unRegisterLocationListener(this);
						
						// Both points hold the same fix; the start point also goes into a
						// one-element list for startLocation.
						tParseGeoPoint = new ParseGeoPoint();
						tParseObject = new ParseObject("UserLocationRecord");
						tStartParseGeoPoint = new ParseGeoPoint();
						tParseGeoPoint.setLatitude(location.getLatitude());
						tParseGeoPoint.setLongitude(location.getLongitude());
						
						tStartParseGeoPoint.setLatitude(location.getLatitude());
						tStartParseGeoPoint.setLongitude(location.getLongitude());
						tArrayList = new ArrayList<ParseGeoPoint>();
						tArrayList.add(tStartParseGeoPoint);
						
						
						// recordId is only set by the save callback, so fixes arriving before that
						// save finishes also take this branch.
						if (recordId == null) {
							Profile profile = Profile.getCurrentProfile();
							
							tParseObject.put("userId", profile.getId());
							
							
							
							tParseObject.put("startLocation", tArrayList);
							tParseObject.put("startPoint", tStartParseGeoPoint);
							
							// Status is 3 unless the stored Aon setting is exactly "N", which
							// gives 0.
							if (!"N".equals(mSettingPreferenceDao.getAonSetting())) {
								tParseObject.put("status", 3);
							} else {
								tParseObject.put("status", 0);
							}
							
							tParseObject.put("userName",profile.getName());
							
							// A later fix replaces the field before this save may finish.
							final ParseObject newRecord = tParseObject;
							// saveEventually may finish long after this fix; the captured object
							// supplies the objectId once it is stored.
							tParseObject.saveEventually(new SaveCallback() {
								@Override
								public void done(ParseException e) {
									if (e == null) {
										recordId = newRecord.getObjectId();
									}
								}
							});
						} else {
							// Looks the open record up by objectId; an empty result or an error
							// skips the update.
							ParseQuery<ParseObject> tParseQuery = ParseQuery.getQuery("UserLocationRecord");
							tParseQuery.whereEqualTo("objectId", recordId);
							tParseQuery.findInBackground(new FindCallback<ParseObject>() {
								
								@Override
								public void done(List<ParseObject> object, ParseException e) {
									// The point added is the field tParseGeoPoint as it stands
									// when this callback runs.
									if(e == null && object.size() != 0) {
										if ("common".equals(sendflag)) {
											ParseObject tParseObject = object.get(0);
											tParseObject.add("routeData", tParseGeoPoint);
											if (recordId != null) {
												sendflag = "finishUpload";
												// Ticks skip their upload until this save is done.
												uploadflag = false;
												tParseObject.saveInBackground(new SaveCallback() {
													
													@Override
													public void done(ParseException arg0) {
														uploadflag = true;
													}
												});
											}
										} else if("finish".equals(sendflag)){
											ParseObject tParseObject = object.get(0);
											tParseObject.add("endLocation", tStartParseGeoPoint);
											// Status is 1 unless the stored Afm setting is exactly
											// "N", which gives 4.
											if (!"N".equals(mSettingPreferenceDao.getAfmSetting())) {
												tParseObject.put("status", 1);
											} else {
												tParseObject.put("status", 4);
											}
											if (recordId != null) {
												sendflag = "finishUpload";
												// Cleared before the save starts, so the next
												// switch-on opens a new record whatever the save's
												// outcome.
												recordId = null;
												tParseObject.saveInBackground();
											}
										}
									}
								}
							});
						}
						
					} else {
						System.out.println("定位失败->"+location.getLocType());
					}
				}
			});

			// Same settings as getPlace: one-second scans until the listener stops the client on a
			// usable fix.
			LocationClientOption option = new LocationClientOption();

			option.setLocationMode(tempMode);

			option.setCoorType(tempcoor);

			int span = 1000;

			option.setScanSpan(span);
			mLocationClient.setLocOption(option);

			mLocationClient.start();
		}
	}
	/**
	 * Holds the latest fix; used as the start point of a new record and as the end location when
	 * one is closed.
	 */
	private ParseGeoPoint tStartParseGeoPoint;
	/**
	 * Replaced on every fix in sendUserInfo, so this initial instance is never saved.
	 */
	ParseObject tParseObject = new ParseObject("UserLocationRecord");
	ArrayList<ParseGeoPoint> tArrayList = null;
}
