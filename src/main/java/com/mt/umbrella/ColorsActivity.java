/*
 * Lets the user pick one of eight colours on a colour wheel, shows a matching background, and on
 * confirm sends a matching six-byte command through the bound Bluetooth LE service. The ColorsView
 * callback sets select_index, and both pic_array and cmd are indexed by it. ble_Service is filled
 * in by the ServiceConnection bound in onCreate and released in onDestroy. On confirm without a
 * connected service, the user is sent to SearchActivity. Otherwise the write runs in an AsyncTask
 * behind a progress dialog, and its result is shown as a toast.
 */
package com.mt.umbrella;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mt.ble.BLEService;
import com.mt.helpful.Helpful;
import com.mt.pubfun.PubFun;
import com.mt.view.ColorsView;

public class ColorsActivity extends BaseActivity implements View.OnClickListener {

	private ColorsView color_view;
	private RelativeLayout main_layout;
	// 菜单按钮
	private View menu_btn;
	// 确认按钮
	private Button confirm_btn;
	// 蓝牙服务
	private BLEService ble_Service;

	/**
	 * Zero-based index shared by pic_array and cmd. It starts at 0, so confirming before touching
	 * the wheel sends the first command row.
	 */
	private int select_index = 0;
	// 背景图，用于颜色选择时更换
	private final int[] pic_array = { R.drawable.pickcolor1,
			R.drawable.pickcolor2, R.drawable.pickcolor3,
			R.drawable.pickcolor4, R.drawable.pickcolor5,
			R.drawable.pickcolor6, R.drawable.pickcolor7, R.drawable.pickcolor8 };

	// 发给蓝牙模块的指令
	private final byte cmd[][] = {
			{ (byte) 0xAA, 0x56, 0x17, 0x00, 0x0A, 0x45 },
			{ (byte) 0xB1, (byte) 0x9A, 0x01, 0x00, 0x0A, 0x45 },
			{ 0x27, (byte) 0x99, 0x4D, 0x00, 0x0A, 0x45 },
			{ 0x23, (byte) 0x92, 0x70, 0x00, 0x0A, 0x45 },
			{ 0x2C, 0x72, (byte) 0x98, 0x00, 0x0A, 0x45 },
			{ (byte) 0xAD, 0x35, (byte) 0x82, 0x00, 0x0A, 0x45 },
			{ (byte) 0xB1, (byte) 0xAC, (byte) 0xA7, 0x00, 0x0A, 0x45 },
			{ (byte) 0xAA, 0x35, 0x27, 0x00, 0x0A, 0x45 } };
	/**
	 * Created anew by initProgressDialog for each send and dismissed in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	// 初始化进度条
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(ColorsActivity.this);
		mProgressDialog.setMessage("Setting....");
		mProgressDialog.show();
	}


	/**
	 * Binding completes asynchronously after bindService, so ble_Service can still be null when
	 * the confirm button is pressed; onClick checks for that.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		// 蓝牙服务被断开时调用
		public void onServiceDisconnected(ComponentName name) {
		}

		// 蓝牙服务连接成功后调用
		public void onServiceConnected(ComponentName name, IBinder service) {
			BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
			ble_Service = binder.getService();
		}
	};

	
	public ColorsActivity() {
		// Passes 1 to BaseActivity, as FindNearyActivity does; MainActivity passes 0.
		super(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colors_activity);

		// The same API 18 check guards unbindService in onDestroy, so a bind and an unbind always
		// happen as a pair.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent gattServiceIntent = new Intent(getApplicationContext(),
					BLEService.class);
			bindService(gattServiceIntent, connection,
					Context.BIND_AUTO_CREATE);
		}
		initView();
		InitApplication.getInstance().addActivity(this);
		// Records this screen as the one that later navigation finishes; onClick finishes whatever
		// activity is stored here.
		PubFun.mActivity = this;
	}

	// 初始化控件
	private void initView() {
		color_view = (ColorsView) findViewById(R.id.color_view);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		menu_btn = findViewById(R.id.menu_btn);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);

		// 按钮添加监听
		menu_btn.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
		// 添加颜色选择事件，颜色盘内滑动
		color_view.setCallback(colors_callback);
	}

	// Colors - 颜色选择回调函数
	private ColorsView.ColorsCallback colors_callback = new ColorsView.ColorsCallback() {

		@Override
		public void onclick(int value) {
			// ColorsView numbers colours from 1. For example, value 3 becomes index 2, which
			// selects pickcolor3 and the third command row.
			select_index = value - 1;
			main_layout.setBackgroundResource(pic_array[select_index]);
		}
	};

	// 销毁程序时解绑一直运行的蓝牙服务 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds whenever onCreate bound it, connected or not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			unbindService(connection);
		}
	};

	@Override
	public void onClick(View v) {
		if (menu_btn == v) {
			// 侧滑菜单
			showMenu();
		} else if (confirm_btn == v) {
			// 判断蓝牙是否连接 没有跳转到搜索界面
			if (ble_Service == null || !ble_Service.isConect()) {
				Intent intent = new Intent(getApplicationContext(),
						SearchActivity.class);
				startActivity(intent);
				// Clears the inherited menu_sel before leaving, then finishes the activity
				// recorded in PubFun.mActivity, which is this one unless another screen has
				// replaced it.
				menu_sel = -1;
				if (PubFun.mActivity!=null) {
					PubFun.mActivity.finish();
				}
			} else {
				// Stores the chosen index globally before sending, even if the write later fails.
				PubFun.color_Select_index = select_index;
				initProgressDialog();
				// 发送颜色指令
				new AsyncTask<Integer, Void, Boolean>() {
					// 异步处理
					protected Boolean doInBackground(Integer... params) {
						// Runs off the UI thread, so the Bluetooth write does not freeze the
						// screen; params[0] is the select_index passed to execute.
						return ble_Service.sendData(Helpful.LEDCONFIG_UUID,
								cmd[params[0]]);

					}

					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						mProgressDialog.dismiss();
						// A true result from sendData sets umbrellahere_on_flag and reports
						// success; a false result is reported as a timeout.
						if (result) {
							PubFun.umbrellahere_on_flag = true;
							Toast.makeText(getApplicationContext(), "设置成功",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "设置超时",
									Toast.LENGTH_LONG).show();
						}
					};

				}.execute(select_index);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
