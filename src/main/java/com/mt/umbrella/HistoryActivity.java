/*
 * Lists the current Facebook user's finished location records, newest first, one text line each. A
 * line holds the start time, the straight-line distance from the first start point to the first
 * end point, and the time between creation and last update. Records that lack the needed fields
 * are skipped. The list is filled when the background query returns.
 */
package com.mt.umbrella;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.Profile;
import com.mt.pubfun.PubFun;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享记录：当前账户已结束（status为1）的轨迹，每条显示日期、距离与时长
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener {

	private View menu_btn;
	private ArrayAdapter<String> mAdapter;
	private final List<String> mRecords = new ArrayList<String>();

	public HistoryActivity() {
		super(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);
		menu_btn = findViewById(R.id.history_menu_btn);
		menu_btn.setOnClickListener(this);
		// The adapter wraps mRecords itself, so clearing and refilling that list and then calling
		// notifyDataSetChanged redraws the rows.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRecords);
		((ListView) findViewById(R.id.history_list)).setAdapter(mAdapter);
		InitApplication.getInstance().addActivity(this);
		// Marks this page as the current side-menu page, so the next menu switch can finish it.
		PubFun.mActivity = this;
		getHistory();
	}

	private void getHistory() {
		Profile profile = Profile.getCurrentProfile();
		// Without a Facebook profile no query runs, and the list stays empty.
		if (profile == null) return;
		ParseQuery<ParseObject> tParseQuery = ParseQuery.getQuery("UserLocationRecord");
		tParseQuery.whereEqualTo("userId", profile.getId());
		tParseQuery.whereEqualTo("status", 1);
		tParseQuery.orderByDescending("createdAt");
		tParseQuery.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// On error the list keeps whatever it showed before.
				if (e != null) return;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				mRecords.clear();
				for (ParseObject record : objects) {
					try {
						// Only the first point of each list is used. A missing or empty list, or a
						// non-GeoPoint element, throws. The catch below then skips just that
						// record.
						ParseGeoPoint start = (ParseGeoPoint) record.getList("startLocation").get(0);
						ParseGeoPoint end = (ParseGeoPoint) record.getList("endLocation").get(0);
						double distance = PubFun.getDistanceFromXtoY(start.getLatitude(), start.getLongitude(),
								end.getLatitude(), end.getLongitude());
						// The duration is updatedAt minus createdAt, so any later edit to the
						// record lengthens it.
						int seconds = (int) ((record.getUpdatedAt().getTime() - record.getCreatedAt().getTime()) / 1000);
						// For example, 3725 seconds gives 3725 / 3600 = 1, (3725 / 60) % 60 = 2
						// and 3725 % 60 = 5, shown as 01:02:05. The distance is shown with one
						// decimal place.
						mRecords.add(String.format("%s    %.1f m    %02d:%02d:%02d", dateFormat.format(record.getCreatedAt()),
								distance, seconds / 3600, (seconds / 60) % 60, seconds % 60));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == menu_btn) {
			showMenu();
		}
	}
}
