/*
 * Entry screen that handles Facebook login and shows the signed-in user's sharing totals. onCreate
 * initialises the Facebook SDK, binds the BLE service and registers a login callback. It then
 * loads the saved Bluetooth MAC and the location-accuracy setting into static fields and calls
 * updateUI. updateUI picks the logged-out or logged-in layout from Profile.getCurrentProfile. When
 * a user is logged in, it starts a Parse query for the totals and, unless
 * PubFun.account_Select_flag is set, opens WeatherActivity. Login results reach the callback only
 * because onActivityResult forwards them to callbackManager. The totals live in static fields that
 * the query callback resets and then sums.
 */
package com.mt.umbrella;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClientOption;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.mt.ble.BLEService;
import com.mt.dao.SettingPreferenceDao;
import com.mt.helpful.Helpful;
import com.mt.pubfun.PubFun;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Main Activity
public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	// Share Times
	private static int helpedCount = 0;
	// Distance
	private static double totalDistance = 0;
	// Time
	private static int totalTimeUsed = 0;

	// Profile Picture
	private ProfilePictureView profilePictureView;
	// User Name
	private TextView account_name;
	// Share Times
	private TextView account_share_time;
	// Share Time
	private TextView account_share_input;
	// Distance
	private TextView account_distance_input;
	// Facebook Login Button
	private Button facebook_LoginButton;
	// Menu
	private View _account_menu;
	// Before Login Page
	private RelativeLayout before_login_layout;
	// After Login Page
	private RelativeLayout after_login_layout;

	// CallbackManager
	private CallbackManager callbackManager;

	// ProfileTracker ： Track User Profile
	private ProfileTracker profileTracker;

	// Bluetooth Service
	private BLEService ble_Service;

	// SharedPreferences:Read&Write temp data
	private SharedPreferences prefs;

	// SettingPreferenceDao
	private SettingPreferenceDao mSettingPreferenceDao;

	// ServiceConnection Bluetooth
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		// When Bluetooth Connect is Success
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
			ble_Service = binder.getService();
		}

	};

	// MainActivity Construction Function
	public MainActivity() {
		// Unlike the other screens, passes 0 to BaseActivity.
		super(0);
	}

	// Create Activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize facebook SDK
		FacebookSdk.sdkInitialize(getApplicationContext());

		// Start Bluetooth Service
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent gattServiceIntent = new Intent(getApplicationContext(),
					BLEService.class);
			bindService(gattServiceIntent, connection,
					Context.BIND_AUTO_CREATE);
		}

		// To detect whether Login succeed, we need to implement FacebookCallback<LoginResult>, 
		// and override succeed, cancel, error function.
		callbackManager = CallbackManager.Factory.create();
		// Needs the SDK initialised above. The callback fires from
		// callbackManager.onActivityResult, which onActivityResult below calls.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Clearing the flag makes updateUI go on to WeatherActivity after a fresh
						// login.
						PubFun.account_Select_flag = false;
						updateUI(); // Login Success, change Page
					}

					
					
					@Override
					public void onCancel() {
					}

					
					@Override
					public void onError(FacebookException exception) {
						// Only authorization failures show a dialog; other errors pass silently.
						if (exception instanceof FacebookAuthorizationException) {
							showAlert();
						}
					}

					
					private void showAlert() {
						// The OK button has a null listener, so it only dismisses the dialog.
						new AlertDialog.Builder(MainActivity.this)
								.setTitle(R.string.cancelled)
								.setMessage(R.string.permission_not_granted)
								.setPositiveButton(R.string.ok, null).show();
					}
				});

		// Set Page Content
		setContentView(R.layout.activity_main);

		// Initial Control
		initView();

		// Get Local Data(blue-tooth mac-address)
		initDatas();

		// Get UserSetting
		initDao();

		InitApplication.getInstance().addActivity(this);

		// Check Login or not
		updateUI();

		// Set after updateUI, so a redirect during onCreate finishes the previously recorded
		// activity rather than this one.
		PubFun.mActivity = this;
	}

	// Initial Control
	private void initView() {
		// Before Login 
		before_login_layout = (RelativeLayout) findViewById(R.id.before_login_layout);
		after_login_layout = (RelativeLayout) findViewById(R.id.after_login_layout);
		profilePictureView = (ProfilePictureView) findViewById(R.id.profilePicture);
		account_name = (TextView) findViewById(R.id.account_name);
		account_share_time = (TextView) findViewById(R.id.account_share_time);
		account_share_input = (TextView) findViewById(R.id.account_share_input);
		account_distance_input = (TextView) findViewById(R.id.account_distance_input);
		facebook_LoginButton = (Button) findViewById(R.id.facebook_LoginButton);
		_account_menu = findViewById(R.id._account_menu);

		// Add Event for Menu and Login Button
		facebook_LoginButton.setOnClickListener(this);
		_account_menu.setOnClickListener(this);
	}

	// Initial Local data
	private void initDatas() {
		// Bluetooth Address from pair or Search;
		prefs = getSharedPreferences(Helpful.SAVE_DATA, Context.MODE_PRIVATE);
		// Null when no MAC has been saved yet.
		Helpful.BLE_MAC = prefs.getString(Helpful.SAVE_MAC, null);
	}

	// Get User Setting
	private void initDao() {
		// User Custom Setting
		mSettingPreferenceDao = new SettingPreferenceDao(this,
				"settingInfo");

		// Location Method
		if (!"N"
				.endsWith(mSettingPreferenceDao
						.getAulSetting())) {
			// Battery saving is used only when the stored setting is a suffix of "N", such as "N"
			// itself; a value like "Y" selects high accuracy.
			PubFun.tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		} else {
			PubFun.tempMode = LocationClientOption.LocationMode.Battery_Saving;
		}

	}

	// The onResume method logs app activation
	protected void onResume() {
		super.onResume();

		// Paired with deactivateApp in onPause for Facebook app-event logging.
		AppEventsLogger.activateApp(this);
	}

	// onActivityResult 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding, the LoginManager callback registered in onCreate would never
		// run.
		super.onActivityResult(requestCode, resultCode, data);
		// When Login, receive login result
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	// onPause method logs app deactivation
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	// check facebook login status ,then change page
	private void updateUI() {
		// A null profile means no Facebook user is logged in.
		Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			before_login_layout.setVisibility(View.GONE);
			after_login_layout.setVisibility(View.VISIBLE);
			profilePictureView.setProfileId(profile.getId());
			account_name.setText(profile.getName());
			profilePictureView.setCropped(true);
			//account_share_time
			getUserInfo();
			super.setAccount();
			//Login success
			if (!PubFun.account_Select_flag) {
				Intent intent = new Intent(getApplicationContext(),
						WeatherActivity.class);
				// Sets the inherited menu_sel before switching to the weather screen.
				menu_sel = 0;
				startActivity(intent);
				
				if (PubFun.mActivity!=null) {
					PubFun.mActivity.finish();
				}
			}
		} else {
			after_login_layout.setVisibility(View.GONE);
			before_login_layout.setVisibility(View.VISIBLE);
		}
	}

	//get current login User Information
	private void getUserInfo(){
		ParseQuery<ParseObject> tParseQuery = ParseQuery
				.getQuery("UserLocationRecord");
		Profile profile = Profile.getCurrentProfile();
		if (profile!=null) {
			String userId = profile.getId();
			tParseQuery.whereEqualTo("userId", userId);
			// Only rows for this user with status 1 are fetched.
			tParseQuery.whereEqualTo("status", 1);
			tParseQuery.findInBackground(new FindCallback<ParseObject>() {
				
				public void done(List<ParseObject> object, ParseException e) {
					if (e == null) {
						// The totals are reset before summing, so repeated calls to updateUI do
						// not add the same rows twice.
						totalDistance = 0;
						helpedCount = 0;
						totalTimeUsed = 0;
						for (ParseObject tParseObject : object) {
							int status = (Integer) tParseObject.get("status");

							if (status == 1) {
								try {
									// Each row stores start and end locations as lists; only the
									// first element of each is used.
									ArrayList<ParseGeoPoint> tListStart = (ArrayList<ParseGeoPoint>) tParseObject
											.get("startLocation");
									
									ArrayList<ParseGeoPoint> tListEnd = (ArrayList<ParseGeoPoint>) tParseObject
											.get("endLocation");

									// Get Start location
									ParseGeoPoint tStartLocation = tListStart
											.get(0);
									// get End location
									ParseGeoPoint tEndLocation = tListEnd.get(0);
									// Get Share Times
									helpedCount = helpedCount + 1;
									// Calculate Distance
									double distance = PubFun
											.getDistanceFromXtoY(tStartLocation
													.getLatitude(),
													tStartLocation
													.getLongitude(),
													tEndLocation.getLatitude(),
													tEndLocation
													.getLongitude());
									// Get Total Distance
									totalDistance = totalDistance + distance;

									// Get Time to borrow
									Date tCreatedAt = tParseObject
											.getCreatedAt();
									Date tUpdatedAt = tParseObject
											.getUpdatedAt();
									// The time between creation and last update, in milliseconds,
									// counts as the usage time.
									int timer = (int) (tUpdatedAt.getTime() - tCreatedAt
											.getTime());
									totalTimeUsed = totalTimeUsed + timer;
								} catch (Exception e1) {
									e1.printStackTrace();
								}

							}
						}

						// paste result on the page
						totalTimeUsed = totalTimeUsed / 1000;
						int s = totalTimeUsed % 60;
						int m = (totalTimeUsed / 60) % 60;
						int h = totalTimeUsed / 3600;
						account_share_input.setText(String.format("%1$02d:%2$02d:%3$02d",h, m, s));
						account_share_time.setText("Shared "+helpedCount+" Times");
						// Shows the summed getDistanceFromXtoY values with one decimal and an "m"
						// suffix.
						account_distance_input.setText(String.format("%.1f m",
								totalDistance));

					}

				}

			});
		} 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When Destroy use, close Bluetooth Service and ProfileTracker
		if (profileTracker != null) {
			profileTracker.stopTracking();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Matches the API 18 check around bindService in onCreate.
			unbindService(connection);
		}
	};

	// Override Click Function
	@Override
	public void onClick(View v) {
		if (v == facebook_LoginButton) {
			// Switches back to the logged-out layout and zeroes the inherited total_share_time.
			after_login_layout.setVisibility(View.GONE);
			before_login_layout.setVisibility(View.VISIBLE);
			total_share_time = 0;
		} else if (v == _account_menu) {
			// Sliding Menu
			showMenu();
		}
	}
}
