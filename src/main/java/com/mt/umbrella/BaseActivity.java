/*
 * Builds the left sliding menu shared by the app's screens and drives navigation between them.
 * onCreate reads the display size, configures the SlidingMenu behind the content, then wires and
 * sizes the menu rows from the screen height. The static menu_sel carries the chosen entry across
 * activity instances, so each new screen highlights it on creation. A click starts the target
 * activity and finishes the screen held in PubFun.mActivity when the selection changes. Back must
 * be pressed twice within three seconds to exit.
 */
package com.mt.umbrella;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.facebook.Profile;
import com.facebook.login.widget.ProfilePictureView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.mt.pubfun.PubFun;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends SlidingFragmentActivity {

	
	public int screenWidth;
	public int screenHeigh;
	private TextView battery_txt;
	private ProfilePictureView profilePictureView;
	private TextView account_name ;
	private RelativeLayout  __top_view;
	
	
	
	private View weather_btn ;
	private View find_neary_btn;
	private View history_btn ;
	private View color_btn ;
	private View find_friend_btn;
	private View settings_btn ;
	
	
	
	private View connect_with_layout;
	private View connect_with_ok_layout;
	
	public static int total_share_time=0;
	
	/**
	 * Selected menu entry: 0 to 5 are the six rows in order, 6 is the account header, and -1 means
	 * none, which the two connection entries set. Being static, it survives into the next
	 * activity's initbaseView.
	 */
	public static int menu_sel=-1;
	
	
	protected ListFragment mFrag;

	/**
	 * Only compared with zero: a nonzero value makes initbaseView fill in the account header.
	 */
	private int mTitleRes;


	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before any content is attached, because window features cannot be requested
		// once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setBehindContentView(R.layout.menu_activity);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
         screenWidth = dm.widthPixels; 
         screenHeigh = dm.heightPixels;
         SlidingMenu sm = getSlidingMenu();
         sm.setMode(SlidingMenu.LEFT);
         sm.setShadowDrawable(R.drawable.shadow);
         sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
         sm.setFadeDegree(0.35f);
         sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Runs after the behind layout is set and screenHeigh is known, since both the row lookups
        // and the height arithmetic depend on them.
        initbaseView();
	}


private void initbaseView() {
	weather_btn = findViewById(R.id.weather_btn);
	find_neary_btn = findViewById(R.id.find_neary_btn);
	history_btn = findViewById(R.id.history_btn);
	color_btn = findViewById(R.id.color_btn);
	find_friend_btn= findViewById(R.id.find_friend_btn);
	settings_btn = findViewById(R.id.settings_btn);
	
	
	
	connect_with_layout = findViewById(R.id.connect_with_layout);
	connect_with_ok_layout=findViewById(R.id.connect_with_ok_layout);
	
	battery_txt=(TextView)findViewById(R.id.battery_txt);
	
	profilePictureView=(ProfilePictureView)findViewById(R.id.profilePicture);
	account_name =(TextView)findViewById(R.id.account_name);
	__top_view=(RelativeLayout)findViewById(R.id.__top_view);
	
	
	
	weather_btn.setOnClickListener(tOnClickListener);
	find_neary_btn.setOnClickListener(tOnClickListener);
	history_btn.setOnClickListener(tOnClickListener);
	color_btn.setOnClickListener(tOnClickListener);
	find_friend_btn.setOnClickListener(tOnClickListener);
	settings_btn.setOnClickListener(tOnClickListener);
	
	connect_with_layout.setOnClickListener(tOnClickListener);
	connect_with_ok_layout.setOnClickListener(tOnClickListener);
	__top_view.setOnClickListener(tOnClickListener);
	// One params object is fetched per view and written back so each row's height follows the
	// screen. Example with screenHeigh 1280: (1280-160)*0.12 = 134.4, cast to 134 px for a menu
	// row, and (1280-160)*0.20 = 224 px for a connection row.
	ViewGroup.LayoutParams tLayoutParams;
	tLayoutParams= weather_btn.getLayoutParams();
	tLayoutParams.height=(int) ((screenHeigh-160)*0.12);
	weather_btn.setLayoutParams(tLayoutParams);
	
	tLayoutParams= find_neary_btn.getLayoutParams();
	tLayoutParams.height=(int) ((screenHeigh-160)*0.12);
	find_neary_btn.setLayoutParams(tLayoutParams);
	
	tLayoutParams= history_btn.getLayoutParams();
	tLayoutParams.height=(int) ((screenHeigh-160)*0.12);
	history_btn.setLayoutParams(tLayoutParams);
	
	tLayoutParams= color_btn.getLayoutParams();
	tLayoutParams.height=(int) ((screenHeigh-160)*0.12);
	color_btn.setLayoutParams(tLayoutParams);
	
	tLayoutParams= find_friend_btn.getLayoutParams();
	tLayoutParams.height=(int) ((screenHeigh-160)*0.12);
	find_friend_btn.setLayoutParams(tLayoutParams);
	
	tLayoutParams= settings_btn.getLayoutParams();
	tLayoutParams.height=(int) ((screenHeigh-160)*0.12);
	settings_btn.setLayoutParams(tLayoutParams);
	
	
	tLayoutParams= connect_with_layout.getLayoutParams();
	tLayoutParams.height=(int) ((screenHeigh-160)*0.20);
	connect_with_layout.setLayoutParams(tLayoutParams);
	
	tLayoutParams= connect_with_ok_layout.getLayoutParams();
	tLayoutParams.height=(int) ((screenHeigh-160)*0.20);
	connect_with_ok_layout.setLayoutParams(tLayoutParams);
	
	// Restores the highlight for the entry chosen before this activity was created; -1 or any
	// other value leaves every row unhighlighted.
	switch(menu_sel)
	{
	case 0:weather_btn.setBackgroundResource(R.color.not_connected_color); break;
	case 1:find_neary_btn.setBackgroundResource(R.color.not_connected_color);break;
	case 2:history_btn.setBackgroundResource(R.color.not_connected_color);break;
	case 3:color_btn.setBackgroundResource(R.color.not_connected_color);break;
	case 4:find_friend_btn.setBackgroundResource(R.color.not_connected_color);break;
	case 5:settings_btn.setBackgroundResource(R.color.not_connected_color);break;
	case 6:__top_view.setBackgroundResource(R.color.not_connected_color);break;
	}
	if (mTitleRes != 0)
	setAccount();
	
	
	// Visibility is only switched on API 18 and above, the BLE level also checked before
	// BLEService is bound. On older versions both connection rows keep their layout visibility.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
		if(!PubFun.ble_Service_flag)
		{
			connect_with_layout.setVisibility(View.VISIBLE);
			connect_with_ok_layout.setVisibility(View.GONE);
		}
		else 
		{
			connect_with_layout.setVisibility(View.GONE);
			connect_with_ok_layout.setVisibility(View.VISIBLE);
		}
    }
	
}


/**
 * Shared by every menu view. It clears all highlights, highlights the clicked entry, starts its
 * activity and then records the new menu_sel. The previous screen in PubFun.mActivity is finished
 * only when the index changes. For example, with menu_sel 2, tapping weather finishes the old
 * screen, but tapping history again starts a new history screen and keeps the old one.
 */
private View.OnClickListener tOnClickListener=new View.OnClickListener()
{
	@Override
	public void onClick(View v) {
		weather_btn.setBackgroundResource(R.color.black_color);
		find_neary_btn.setBackgroundResource(R.color.black_color);
		history_btn.setBackgroundResource(R.color.black_color);
		color_btn.setBackgroundResource(R.color.black_color);
		find_friend_btn.setBackgroundResource(R.color.black_color);
		settings_btn.setBackgroundResource(R.color.black_color);
		__top_view.setBackgroundResource(R.color.black_color);
		
		// Cleared on every click and set again only by the account header branch below.
		PubFun.account_Select_flag=false;
		
		
		if(v==weather_btn)
		{
			weather_btn.setBackgroundResource(R.color.not_connected_color);
			Intent intent=new Intent(getApplicationContext(),WeatherActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=0)
			PubFun.mActivity.finish();
			menu_sel=0;
		}
		else if(v==find_neary_btn)
		{
			find_neary_btn.setBackgroundResource(R.color.not_connected_color);
			Intent intent=new Intent(getApplicationContext(),FindNearyActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=1)
			PubFun.mActivity.finish();
			
			menu_sel=1;
		}
		else if(v==history_btn)
		{
			history_btn.setBackgroundResource(R.color.not_connected_color);
			Intent intent=new Intent(getApplicationContext(),HistoryActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=2)
			PubFun.mActivity.finish();
			menu_sel=2;
		}
		else if(v==color_btn)
		{
			color_btn.setBackgroundResource(R.color.not_connected_color);
			Intent intent=new Intent(getApplicationContext(),ColorsActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=3)
			PubFun.mActivity.finish();
			menu_sel=3;
		}
		else if(v==find_friend_btn)
		{
			find_friend_btn.setBackgroundResource(R.color.not_connected_color);
			Intent intent=new Intent(getApplicationContext(),FindPeopleActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=4)
			PubFun.mActivity.finish();
			menu_sel=4;
		}
		else if(v==settings_btn)
		{
			settings_btn.setBackgroundResource(R.color.not_connected_color);
			Intent intent=new Intent(getApplicationContext(),SettingsActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=5)
			PubFun.mActivity.finish();
			menu_sel=5;
		}
		else if(v== connect_with_layout){
			Intent intent=new Intent(getApplicationContext(),SearchActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=-1)
			PubFun.mActivity.finish();
			menu_sel=-1;
		}else if(v== connect_with_ok_layout){
			Intent intent=new Intent(getApplicationContext(),BluetoothSettingActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=-1)
			PubFun.mActivity.finish();
			menu_sel=-1;
		}
		else if(v==__top_view)
		{
			PubFun.account_Select_flag=true;
			__top_view.setBackgroundResource(R.color.not_connected_color);
			Intent intent=new Intent(getApplicationContext(),MainActivity.class);
			startActivity(intent);
			if(PubFun.mActivity!=null&&menu_sel!=6)
			PubFun.mActivity.finish();
			menu_sel=6;
		}
		
	}
};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Fills the header from the current Facebook profile. With no profile the views keep their
	 * layout contents, and any exception is printed instead of thrown.
	 */
	public void setAccount()
	{
	 try {
			Profile profile=Profile.getCurrentProfile();
			if(profile!=null)
			{
				profilePictureView.setProfileId(profile.getId());
				account_name.setText(profile.getName());
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the sliding menu so a resumed screen shows its content rather than an open menu.
		showContent();
	}
	
	/**
	 * Armed by the first back press and cleared by a timer three seconds later.
	 */
	private boolean isWaitingExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press inside the window ends every activity registered with InitApplication
			// and then the process.
			if (isWaitingExit) {
				isWaitingExit = false;
				InitApplication.getInstance().exit();
				System.exit(0);
			} else {
				Toast toast = Toast.makeText(this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				isWaitingExit = true;
				// The TimerTask runs on the timer's own thread after 3000 ms and only disarms the
				// flag.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
					}
				}, 3000);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Consuming back here stops the default handling from finishing the activity on the first
		// press.
		return true;
	}
	


}
