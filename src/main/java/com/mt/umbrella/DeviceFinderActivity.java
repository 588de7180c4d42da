/*
 * Lists nearby Bluetooth LE devices found by a scan and connects to the one the user taps, through
 * a bound BLEService. The scan callback adds each new device to device_list and posts
 * UPDATE_DEVICE. The handler then copies that list into device_list_dis and notifies the adapter.
 * A tap stops scanning and runs the connect on a worker thread. On success it sets
 * PubFun.ble_Service_flag, returns RESULT_OK and finishes. Scanning starts from onCreate, from a
 * pull-to-refresh, or after the user agrees to enable Bluetooth, and stops in onPause.
 */
package com.mt.umbrella;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mt.ble.BLEService;
import com.mt.ble.MTBeacon;
import com.mt.helpful.SwipeRefreshLayoutFactory;
import com.mt.pubfun.PubFun;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceFinderActivity extends BaseAppActivity {

	/**
	 * Request code for the enable-Bluetooth prompt, which both initBLE and the connect task
	 * launch. onActivityResult matches it to decide whether to start scanning.
	 */
	private final static int REQUEST_ENABLE_BT = 2001;
	private ListView device_list_view;
	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothManager mBluetoothManager;
	private BLEService ble_Service;
	private LayoutInflater mInflater;
	private SwipeRefreshLayout refreshableView;

	/**
	 * Binding callbacks for BLEService. ble_Service stays null until onServiceConnected runs, and
	 * onServiceDisconnected leaves the field as it is.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the bound service returns a BLEService.LocalBinder; any other
			// binder type throws ClassCastException here.
			BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
			ble_Service = binder.getService();
		}
	};
	private List<MTBeacon> device_list = new CopyOnWriteArrayList<MTBeacon>();
	/**
	 * The scan callback fills device_list, which the main thread may read or clear at the same
	 * time, so it is a copy-on-write list. The adapter reads only device_list_dis, which is
	 * rebuilt on the handler's thread, so the ListView never sees the list change between
	 * notifications.
	 */
	private List<MTBeacon> device_list_dis = new ArrayList<MTBeacon>();
	/**
	 * Rows come only from device_list_dis. Each row shows the device name and its average RSSI
	 * with a "dBm" suffix.
	 */
	private BaseAdapter list_adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the ListView passes one and inflates device_fmt only
			// when it is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_fmt, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.device_name_txt);
			TextView artist = (TextView) convertView
					.findViewById(R.id.averagerssi);
			// Checks the position against the list size, so an out-of-range row gets blank texts
			// instead of an IndexOutOfBoundsException from getItem.
			if (device_list_dis.size()>position) {
				BluetoothDevice tBluetoothDevice = this.getItem(position).GetDevice();
				title.setText(tBluetoothDevice.getName());
				artist.setText(this.getItem(position).GetAveragerssi() + "dBm");
			}else{
				title.setText("");
				artist.setText("");
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public MTBeacon getItem(int position) {
			return device_list_dis.get(position);
		}

		@Override
		public int getCount() {
			return device_list_dis.size();
		}
	};
	private final int UPDATE_DEVICE = 0;
	private BluetoothAdapter.LeScanCallback lecallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			System.out.println("搜索到蓝牙->" + device.getName());
			MTBeacon beacon = new MTBeacon(device, rssi, scanRecord);
			beacon.GetCurrentDistance();
			// Only the first report of each address is kept. If a listed device's address ends
			// with the new address, the callback returns without adding anything or posting a
			// refresh.
			for (MTBeacon b : device_list) {
				if (b.GetDevice().getAddress().endsWith(device.getAddress())) {
					return;
				}
			}
			device_list.add(beacon);
			// The list refresh is posted through the handler rather than done in the scan callback.
			hand.sendEmptyMessage(UPDATE_DEVICE);
		}
	};

	/**
	 * The Handler is created with no Looper while the activity is being constructed, so it runs on
	 * the main thread. That is why it can touch device_list_dis and the adapter.
	 */
	private Handler hand = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_DEVICE) {
				// Rebuilds the display copy from scratch on every message. For example, with three
				// devices listed and a fourth found, it clears, adds four and sends one
				// notifyDataSetChanged.
				device_list_dis.clear();
				for (MTBeacon beacon : device_list) {
					device_list_dis.add(beacon);
				}
				list_adapter.notifyDataSetChanged();
			}
		};
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_finder);
		// Binds only on API 15 and up; onDestroy unbinds under the same check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			bindService(new Intent(getApplicationContext(), BLEService.class),
					connection, Context.BIND_AUTO_CREATE);
		}
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbarTitle.setText(R.string.searching);
		initView();
		// Scans now only if Bluetooth is already on. Otherwise initBLE has launched the enable
		// prompt, and onActivityResult starts the scan once the user accepts.
		if (initBLE()) {
			scanBLE();
		}
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);
		refreshableView = (SwipeRefreshLayout)findViewById(R.id.refreshable_view);
		SwipeRefreshLayoutFactory.initSwipeRefreshLayout(this, refreshableView);

		device_list_view = (ListView) findViewById(R.id.device_list);
		device_list_view.setAdapter(list_adapter);
		device_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// ble_Service is set only in onServiceConnected, so a tap before the binding
				// completes does nothing.
				if (ble_Service != null) {
					showProgressDialog();
					// Stops the scan before connecting, so no more devices are added while the
					// connect runs.
					mBluetoothAdapter.stopLeScan(lecallback);
					new AsyncTask<Integer, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Integer... params) {
							// params[0] is the tapped row position, looked up in device_list_dis.
							// The connect runs off the main thread, and its boolean picks the
							// branch in onPostExecute.
							return ble_Service.conectBle(device_list_dis.get(params[0]).GetDevice().getAddress());
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// If Bluetooth was switched off during the connect, the result is
							// ignored and the user is asked to enable it again.
							if (!mBluetoothAdapter.isEnabled()) {
								dismissProgressDialog();
								Intent enableBtIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableBtIntent,
										REQUEST_ENABLE_BT);
							} else {
								if (result) {
									dismissProgressDialog();
									PubFun.ble_Service_flag = true;
									setResult(RESULT_OK);
									finish();
								} else {
									dismissProgressDialog();
									// On a failed connect the Bluetooth adapter is switched off
									// and a timeout toast is shown. The scan is not restarted
									// here.
									mBluetoothAdapter.disable();
									Toast.makeText(getApplicationContext(),
											R.string.str_ble_connect_time_out,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}.execute(position);
				}
			}

		});
		// Pull-to-refresh stops the current scan and starts a new one, which also empties
		// device_list. The spinner is hidden at once rather than when scanning ends.
		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (initBLE()) {
					stopScan();
					scanBLE();
				}
				refreshableView.setRefreshing(false);
			}
		});
	}

	/**
	 * Returns true only when a default adapter exists and is already enabled. With no adapter it
	 * returns false and shows no prompt. With Bluetooth off it launches the enable request and
	 * returns false.
	 */
	private boolean initBLE() {
		// 初始化蓝牙4.0
		boolean open_ok = false;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				open_ok = true;
			}
		}
		return open_ok;
	}

	private void scanBLE() {
		// Only device_list is cleared, so the old rows stay on screen until the next UPDATE_DEVICE
		// message rebuilds device_list_dis.
		device_list.clear();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.startLeScan(lecallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing in this class restarts the scan on resume; a pull-to-refresh does.
		stopScan();
	}

	private void stopScan() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(lecallback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			// Accepting the prompt starts a scan; refusing only shows an error toast.
			if (resultCode == RESULT_OK) {
				scanBLE();
			} else {
				showToast(getString(R.string.err_open_ble));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds whenever onCreate bound it, connected or not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			unbindService(connection);
		}
	}
}
