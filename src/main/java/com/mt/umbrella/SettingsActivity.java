/*
 * Shows a settings list of nine fixed rows: three section headers, four on/off switches and two
 * plain labels. Each switch reads its flag from a SettingPreferenceDao opened under "settingInfo",
 * where "N" means off, and on each click writes the opposite flag. The adapter builds every row
 * from its position alone, and tapping a row itself does nothing.
 */
package com.mt.umbrella;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClientOption;
import com.kyleduo.switchbutton.SwitchButton;
import com.mt.dao.SettingPreferenceDao;
import com.mt.pubfun.PubFun;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private LayoutInflater mInflater;
	private View act_menu_btn;
	private ListView settingItemsListView;
	private SettingPreferenceDao mSettingPreferenceDao;

	public SettingsActivity() {
		super(1);
	}

	public void onClick(View v) {
		if (v == act_menu_btn) {
			showMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// getView reads mSettingPreferenceDao, but ListView builds rows only during layout after
		// onCreate returns, so creating the DAO after the adapter is set still works.
		initControl();
		initDao();
		InitApplication.getInstance().addActivity(this);
		PubFun.mActivity = this;
	}

	private void initControl() {
		mInflater = LayoutInflater.from(this);
		act_menu_btn = findViewById(R.id.act_menu_btn);
		settingItemsListView = (ListView) findViewById(R.id.settingItemsListView);
		settingItemsListView.setAdapter(new MyAdapter());
		act_menu_btn.setOnClickListener(this);		
		settingItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int listIndex, long id) {
				// Every index returns at once; only the switches inside rows react to input.
				switch (listIndex) {
				default:
					return;
				}
			}
		});
	}
	
	private void initDao(){
		mSettingPreferenceDao = new SettingPreferenceDao(this, "settingInfo");
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Nine rows, positions 0 to 8, each handled by a branch in getView; changing this count
		 * needs a matching branch.
		 */
		int count = 9;

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each position has its own layout, texts and listener, so no row is reused.
			View view = null;
			if (null == view) {
				// Positions 0, 4 and 6 are section headers; the rows between them belong to the
				// header above, so position 5 sits under "Social".
				if (position == 0 || position == 4 || position == 6) {
					view = mInflater.inflate(R.layout.list_main_title, null);
					TextView title_text = (TextView) view
							.findViewById(R.id.mainlist_title_name);
					title_text.setTextSize(20);
					if (position == 0) {
						title_text.setText("General");
					} else if (position == 4) {
						title_text.setText("Social");
					} else if (position == 6) {
						title_text.setText("Umbrella Here");
					}
				} else {
					view = mInflater.inflate(R.layout.list_main_btn, null);
					final TextView btn_text = (TextView) view
							.findViewById(R.id.mainlist_btn_name);
					btn_text.setTextSize(15);
					final SwitchButton sbIOS = (SwitchButton) view
							.findViewById(R.id.sb_ios);
					if (position == 1) { // Notification
						btn_text.setText("Notification");
						// Any stored value other than "N", including none at all, shows the switch
						// as on, because "N".equals returns false for null.
						if("N".equals(mSettingPreferenceDao.getNfcSetting())){
							sbIOS.setChecked(false);
						}else{
							sbIOS.setChecked(true);
						}
						sbIOS.setOnClickListener( new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// The new state comes from the stored flag, not from the switch,
								// and the switch is then set to match, so the view and the
								// preference stay in agreement.
								if( "N".equals(mSettingPreferenceDao.getNfcSetting())){
									sbIOS.setChecked(true);
									mSettingPreferenceDao.setNfcSetting("Y");
								}else{
									sbIOS.setChecked(false);
									mSettingPreferenceDao.setNfcSetting("N");
								}
							}
							
						});
					} else if (position == 2) { // # Allow Using Location
						btn_text.setText("Allow Using Location");	
						if("N".equals(mSettingPreferenceDao.getAulSetting())){
							sbIOS.setChecked(false);
						}else{
							sbIOS.setChecked(true);
						}
						sbIOS.setOnClickListener( new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								if( "N".equals(mSettingPreferenceDao.getAulSetting())){
									sbIOS.setChecked(true);
									mSettingPreferenceDao.setAulSetting("Y");
									// Both branches also set PubFun.tempMode to the same
									// high-accuracy location mode.
									PubFun.tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
								}else{
									sbIOS.setChecked(false);
									mSettingPreferenceDao.setAulSetting("N");
									PubFun.tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
								}
							}
							
						});
					} else if (position == 3) { // #Anonymous On Map
						btn_text.setText("Anonymous On Map");
						if("N".equals(mSettingPreferenceDao.getAonSetting())){
							sbIOS.setChecked(false);
						}else{
							sbIOS.setChecked(true);
						}
						sbIOS.setOnClickListener( new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								if( "N".equals(mSettingPreferenceDao.getAonSetting())){
									sbIOS.setChecked(true);
									mSettingPreferenceDao.setAonSetting("Y");
								}else{
									sbIOS.setChecked(false);
									mSettingPreferenceDao.setAonSetting("N");
								}
							}
							
						});
					} else if (position == 5) { // # Allow People Find Me
						btn_text.setText("Allow People Find Me");
						if("N".equals(mSettingPreferenceDao.getAfmSetting())){
							sbIOS.setChecked(false);
						}else{
							sbIOS.setChecked(true);
						}
						sbIOS.setOnClickListener( new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								if( "N".equals(mSettingPreferenceDao.getAfmSetting())){
									sbIOS.setChecked(true);
									mSettingPreferenceDao.setAfmSetting("Y");
								}else{
									sbIOS.setChecked(false);
									mSettingPreferenceDao.setAfmSetting("N");
								}
							}
							
						});
					} else if (position == 7) { // #Visit Our Website
						// The last two rows hide the switch and only show a label, with no click
						// handling.
						sbIOS.setVisibility(View.GONE);
						btn_text.setText("Visit Our Website");
					} else if (position == 8) { // # Contact Us
						sbIOS.setVisibility(View.GONE);
						btn_text.setText("Contact Us");
					}
				}
			}
			return view;
		}
	}
}
