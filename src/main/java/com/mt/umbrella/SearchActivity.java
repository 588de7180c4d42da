/*
 * Scans for Bluetooth Low Energy devices, lists each one once with its average signal strength,
 * and connects to the one the user taps. The connection goes through a BLEService bound in
 * onCreate; the connect call runs on a worker thread, and its result either opens WeatherActivity
 * or shows a failure toast. The scan callback only appends to device_list and posts a message; the
 * main-thread handler then copies that list into the one the adapter shows. Scanning starts at
 * creation, on pull-to-refresh, or after the user agrees to enable Bluetooth, and it stops in
 * onPause or before connecting.
 */
package com.mt.umbrella;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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
import com.mt.pubfun.PubFun;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private LayoutInflater mInflater;

	/**
	 * Request code sent with the enable-Bluetooth intent; onActivityResult checks it so that only
	 * this request restarts scanning.
	 */
	private static final int REQUEST_ENABLE_BT = 2001;
	public BluetoothManager mBluetoothManager;
	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothGatt mBluetoothGatt;

	private View menu_btn;
	private ListView device_list_view;
	private RefreshableView refreshableView;

	private BLEService ble_Service;
	
	private ProgressDialog mProgressDialog;

	/**
	 * ble_Service stays null until onServiceConnected runs, and item taps are ignored until then;
	 * below API 18 the service is never bound, so taps never connect.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
			ble_Service = binder.getService();
		}
	};

	/**
	 * The scan callback writes only device_list, a copy-on-write list since the main thread may
	 * read or clear it meanwhile; the adapter reads only device_list_dis, which is refilled from
	 * device_list each time message 0 is handled.
	 */
	private List<MTBeacon> device_list = new CopyOnWriteArrayList<MTBeacon>();
	private List<MTBeacon> device_list_dis = new ArrayList<MTBeacon>();
	/**
	 * Each row shows the device name and its average RSSI with "dBm" appended, so -67 is shown as
	 * "-67dBm".
	 */
	private BaseAdapter list_adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A recycled row view is reused, and a new one is inflated only when the list passes
			// none.
			if (null == view) {
				view = mInflater.inflate(R.layout.device_fmt, null);
			}
			
			TextView title = (TextView) view
					.findViewById(R.id.device_name_txt);
			TextView artist = (TextView) view.findViewById(R.id.averagerssi);

			BluetoothDevice device = getItem(position).GetDevice();
    		
    		title.setText(device.getName());
			artist.setText(new StringBuilder(String.valueOf(getItem(
					position).GetAveragerssi()))
					.append("dBm").toString());

			return view;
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

	public SearchActivity() {
		super(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		// Binds only on API 18 and above, the level that added the BLE scanning calls; onDestroy
		// repeats the same check before unbinding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bindService(new Intent(getApplicationContext(), BLEService.class),
					connection, Context.BIND_AUTO_CREATE);
		}
		initView();
		// Scanning starts here only when Bluetooth is already on; otherwise initBLE has asked the
		// user to enable it, and onActivityResult starts the scan.
		if (initBLE()) {
			scanBLE();
		}
		InitApplication.getInstance().addActivity(this);
		PubFun.mActivity = this;
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);
		menu_btn = findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(this);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		device_list_view = (ListView) findViewById(R.id.device_list);
		device_list_view.setAdapter(list_adapter);
		device_list_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(ble_Service != null){
							initProgressDialog();
							// The scan stops first, so the callback can no longer change the lists
							// while the tapped device is connecting.
							mBluetoothAdapter.stopLeScan(lecallback);							
							new AsyncTask<Integer, Void, Boolean>() {

								@Override
								protected Boolean doInBackground(Integer... params) {
									return ble_Service
											.conectBle(device_list_dis
													.get(params[0])
													.GetDevice().getAddress());
								}
								
								@Override
								protected void onPostExecute(Boolean result) {
									super.onPostExecute(result);
									
									// A disabled adapter is checked before the connect result, so
									// it wins even when conectBle reported success: the dialog
									// closes and the enable request is sent again.
									if(!mBluetoothAdapter.isEnabled()){
										mProgressDialog.dismiss();
										Intent enableBtIntent = new Intent(
												BluetoothAdapter.ACTION_REQUEST_ENABLE);
										startActivityForResult(
												enableBtIntent,
												REQUEST_ENABLE_BT);
									}else if(result){
										mProgressDialog.dismiss();		
										PubFun.ble_Service_flag = true;
										Intent intent = new Intent(
												getApplicationContext(),
												WeatherActivity.class);
										// On success the menu selection is reset and this activity
										// finishes, so Back does not return to the scan list.
										menu_sel = 0;
										startActivity(intent);
										finish();
									}else{
										mProgressDialog.dismiss();		
										// On failure the Bluetooth adapter is turned off before
										// the timeout toast is shown.
										mBluetoothAdapter.disable();
										Toast.makeText(getApplicationContext(), "连接超时", Toast.LENGTH_LONG).show();
									}
								}
								
							}.execute(position);
						}
					}
				});
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							// onPause stops the running scan before scanBLE starts a new one with
							// the same callback; any exception is printed, and finishRefreshing
							// still runs.
							onPause();
							scanBLE();
						} catch (Exception e) {
							e.printStackTrace();
						}										
						refreshableView.finishRefreshing();
					}
				}, 0);
	}
	
	private void initProgressDialog(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Connecting....");
		mProgressDialog.show();
	}

	/**
	 * Returns true only when a manager and an adapter exist and Bluetooth is on; a missing adapter
	 * leaves mBluetoothAdapter null, and onPause checks for that.
	 */
	private boolean initBLE() {
		mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) {
			return false;
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			return false;
		}
		return true;
	}

	private void scanBLE() {
		System.out.println("开始搜索蓝牙");
		// Only device_list is cleared; the shown list keeps old entries until the first new device
		// triggers UPDATE_DEVICE.
		device_list.clear();
		mBluetoothAdapter.startLeScan(lecallback);
	}

	private BluetoothAdapter.LeScanCallback lecallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			System.out.println("搜索到蓝牙->" + device.getName());
			MTBeacon mtb = new MTBeacon(device, rssi, scanRecord);
			mtb.GetCurrentDistance();
			// A result is dropped when the address of an entry already in the list ends with its
			// address, so a device seen again keeps its first entry and its first RSSI.
			for (MTBeacon temp_mtb : device_list) {
				if (temp_mtb.GetDevice().getAddress().endsWith(device.getAddress())) {
					return;
				}
			}
			device_list.add(mtb);
			// This callback may run off the main thread, so the list view is refreshed through the
			// handler rather than directly.
			hand.sendEmptyMessage(UPDATE_DEVICE);
		}
	};

	private final int UPDATE_DEVICE = 0;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the adapter.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_DEVICE:
				device_list_dis.clear();
				for (MTBeacon tm : device_list) {
					device_list_dis.add(tm);
				}
				System.out.println("device_list_dis size->"
						+ device_list_dis.size());
				list_adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	public void finish() {
		super.finish();
	}

	protected void onPause() {
		super.onPause();
		System.out.println("停止搜索蓝牙");
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(lecallback);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scanning restarts only if the user accepted the enable request; if the user cancels, no
		// scan runs until a pull-to-refresh.
		if ((requestCode == REQUEST_ENABLE_BT)
				&& (resultCode == Activity.RESULT_OK)) {
			scanBLE();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unbinds whenever onCreate bound it, connected or not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			unbindService(connection);
		}
	}

	public void onClick(View v) {
		if(v == menu_btn){
			showMenu();
		}
	}

}
