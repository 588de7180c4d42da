/*
 * Bluetooth settings screen built on BaseActivity's sliding menu. On API 18 and above it binds
 * BLEService. Once bound, it polls the device battery level every five seconds through a Handler,
 * showConnect and an AsyncTask, and shows the level as an icon and a percentage. The disable
 * button disconnects and unbinds, and both buttons navigate to the weather screen. It registers
 * itself as PubFun.mActivity so the menu can finish it later.
 */
package com.mt.umbrella;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mt.ble.BLEService;
import com.mt.helpful.Helpful;
import com.mt.pubfun.PubFun;

public class BluetoothSettingActivity extends BaseActivity implements View.OnClickListener{

	private View menu_btn;
	private TextView battery_textview;
	private View battery_view;
	private TextView setbluetooth_disable;
	private TextView setbluetooth_tw;
	
	
	/* 获取电量 */
	private final int READ_POWER_EVENT = 1;
	
	
	public BluetoothSettingActivity()
	{
		// A nonzero title value makes BaseActivity show the account header.
		super(1);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so the content view sits in front of the menu that BaseActivity
		// has already built.
		setContentView(R.layout.bluetooth_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bindService(new Intent(this.getApplicationContext(),
					BLEService.class), connection, Context.BIND_AUTO_CREATE);
		}
		initView();
		InitApplication.getInstance().addActivity(this);
		PubFun.mActivity=this;
	}
	private void initView() {
		menu_btn=findViewById(R.id.set_menu_btn);
		battery_view=findViewById(R.id.set__battery_view);
		battery_textview=(TextView)findViewById(R.id.battery_textview);
		setbluetooth_disable=(TextView)findViewById(R.id.setbluetooth_disable);
		setbluetooth_tw=(TextView)findViewById(R.id.setbluetooth_tw);
		menu_btn.setOnClickListener(this);
		setbluetooth_disable.setOnClickListener(this);
		setbluetooth_tw.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if(ble_Service!=null){
				ble_Service.isConect();
			}
		}
	}
	
	private boolean pause_flag=false;
	/**
	 * One poll step. It stops once pause_flag is set. If the service is not bound yet, it retries
	 * in 5000 ms. If the device is not connected, nothing is rescheduled and polling ends until
	 * something calls showConnect again.
	 */
	private void showConnect() {
		if(pause_flag)return;
		if(ble_Service==null){
			handl.sendEmptyMessageDelayed(READ_POWER_EVENT, 5000);
			return;
		}
		if(ble_Service.isConect()){
			/* 获取电量 */
			new AsyncTask<Void, Void, Integer>(){
				@Override
				@SuppressLint("NewApi")
				protected Integer doInBackground(Void... params) {
					System.out.println("获取电量");
					BluetoothGattCharacteristic getchar = ble_Service.readData(Helpful.BATTERY_SERVICES_UUID,
							Helpful.BATTERY_CHAR_UUID, 5000);
					return (getchar == null) ? null : getchar.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				}
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					// Rescheduled even when the read fails, so one failed read does not stop the
					// poll.
					handl.sendEmptyMessageDelayed(READ_POWER_EVENT, 5000);
					if(result==null){
						System.out.println("获取失败");
					}else{
						
						// Thresholds are checked from the top down. For example, 80 fails 90 and
						// passes 75, so it shows the 75 icon and the text "80%". Values below 5
						// show the thumb icon.
						if(result >= 90){
							battery_view.setBackgroundResource(R.drawable.battery);
						}else if(result >= 75){
							battery_view.setBackgroundResource(R.drawable.battery75);
						}else if(result >= 50){
							battery_view.setBackgroundResource(R.drawable.battery50);
						}else if(result >= 25){
							battery_view.setBackgroundResource(R.drawable.battery25);
						}else if(result >= 5){
							battery_view.setBackgroundResource(R.drawable.battery5);
						}else{
							battery_view.setBackgroundResource(R.drawable.battery_thumb);
						}
						battery_textview.setText(result+"%");
						System.out.println("获取成功");
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Created when the activity is constructed, so delayed poll messages are handled on the main
	 * thread.
	 */
	private Handler handl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == READ_POWER_EVENT) {
				showConnect();
			}
		}
	};
	
	private BLEService ble_Service;
	/* 设备连接部分 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BLEService.LocalBinder binder = (BLEService.LocalBinder)service;
			ble_Service = binder.getService();
			showConnect();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the battery poll.
		pause_flag = true;
		// Unbinds whenever onCreate bound it. The catch covers the case where the disable button
		// has already unbound it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				unbindService(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v==menu_btn){
			showMenu();
		}else if(v==setbluetooth_disable){
			// Disconnects and unbinds only when a service was obtained. Clearing
			// PubFun.ble_Service_flag makes the menu show the connect entry again.
			if(ble_Service!=null){
				ble_Service.disConectBle();
				unbindService(connection);
				PubFun.ble_Service_flag=false;
			}
			
			Intent intent=new Intent(getApplicationContext(),WeatherActivity.class);
			// Set before starting the weather screen so its menu highlights the weather row.
			menu_sel=0;
			startActivity(intent);
			// PubFun.mActivity is this activity unless another screen has registered since
			// onCreate. The explicit finish() then also closes this screen in that case.
			if(PubFun.mActivity!=null)
			PubFun.mActivity.finish();
			finish();
		}else if(v==setbluetooth_tw){
			Intent intent=new Intent(getApplicationContext(),WeatherActivity.class);
			menu_sel=0;
			startActivity(intent);
			if(PubFun.mActivity!=null)
			PubFun.mActivity.finish();
		}
	}
}
