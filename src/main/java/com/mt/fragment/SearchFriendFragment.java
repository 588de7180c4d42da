/*
 * Lets the user pick a location and a date-time, then asks the Parse cloud function "findpeople"
 * for people matching them and shows the results as a list. The location comes back from
 * FindPeopleSerachActivity through onActivityResult and is kept in lon and lat. The two wheel
 * pickers keep rewriting dateTime, and the confirm label copies dateTime into date_txt only when
 * that moment is not in the future. The search button then sends lat, lon and the parsed date_txt.
 * It swaps the input layout for the result list, which the host can switch back with
 * showSearchLayout.
 */
package com.mt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mt.adapters.FriendListAdapter;
import com.mt.entity.UmbrellaUser;
import com.mt.pubfun.PubFun;
import com.mt.umbrella.BaseAppActivity;
import com.mt.umbrella.FindPeopleSerachActivity;
import com.mt.umbrella.R;
import com.mt.view.DateWheelPicker;
import com.mt.view.TimeWheelPicker;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SearchFriendFragment extends BaseAppFragment implements View.OnClickListener, DateWheelPicker.OnDatePickerListener,
        TimeWheelPicker.OnTimePickerListener {

    public static final int REQUEST_CODE_LOCATION = 1;
    private RelativeLayout fp_relativelayout_rlayout;
    private TextView location_txt;
    private TextView date_txt;
    private RelativeLayout fp_relativelayout_dt;
    private TextView find_people_title;
    private TextView find_people_dtst;
    private DateWheelPicker datePicker;
    private TimeWheelPicker timePicker;
    private RelativeLayout fp_relativelayout_d;
    private Button find_people_search_l;
    private RecyclerView find_search_listv;
    private double lon;
    private double lat;
    private LinearLayout layout_find_friend;
    /**
     * The pattern has a single space between date and time, so it only parses texts written in
     * exactly that form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The moment currently on the wheels. It only reaches date_txt, and so the search, when the
     * confirm label accepts it.
     */
    private String dateTime;

    /**
     * Reused across searches. It is cleared only when a search returns at least one row.
     */
    private ArrayList<UmbrellaUser> umbrellaUserArrayList = new ArrayList<>();

    /**
     * 创建fragment对象
     */
    public static SearchFriendFragment newInstance() {

        Bundle args = new Bundle();

        SearchFriendFragment fragment = new SearchFriendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_friend, container, false);
        initView(view);
        return view;
    }

    /**
     * Filled from the location picker's "city" extra and used only as the label text.
     */
    private String city = "";

    /**
     * 初始化布局
     * @param view 控件view
     */
    public void initView(View view) {
        layout_find_friend = (LinearLayout) view.findViewById(R.id.layout_find_friend);
        fp_relativelayout_rlayout = (RelativeLayout)view.findViewById(R.id.fp_relativelayout_rlayout);
        fp_relativelayout_dt = (RelativeLayout)view.findViewById(R.id.fp_relativelayout_dt);
        find_people_search_l = (Button)view.findViewById(R.id.find_people_search_l);
        fp_relativelayout_d = (RelativeLayout)view.findViewById(R.id.fp_relativelayout_d);
        location_txt = (TextView)view.findViewById(R.id.find_people_locationv);
        date_txt = (TextView)view.findViewById(R.id.find_people_datev);
        find_people_title = (TextView)view.findViewById(R.id.find_people_title);
        find_people_dtst = (TextView)view.findViewById(R.id.find_people_dtst);
        datePicker = (DateWheelPicker) view.findViewById(R.id.datepicker);
        timePicker = (TimeWheelPicker) view.findViewById(R.id.timepicker);
        datePicker.setOnDatePickerListener(this);
        timePicker.setOnTimePickerListener(this);
        find_search_listv = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        find_search_listv.setLayoutManager(linearLayoutManager);
        // The input layout starts visible and the result list hidden; showResultLayout and
        // showSearchLayout keep exactly one of the two shown.
        find_search_listv.setVisibility(View.GONE);
        layout_find_friend.setVisibility(View.VISIBLE);

        String date = PubFun.getCurrentDate();
        String time = PubFun.getCurrentTime();
        // The label and dateTime start from the same current date and time, joined by two spaces.
        date_txt.setText(date+"  "+time);
        dateTime = date+"  "+time;

        //设置监听
        fp_relativelayout_rlayout.setOnClickListener(this);
        fp_relativelayout_d.setOnClickListener(this);
        find_people_search_l.setOnClickListener(this);
        find_people_dtst.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == fp_relativelayout_rlayout) {
            Intent intent = new Intent(getActivity(), FindPeopleSerachActivity.class);
            // The picked coordinates and city come back in onActivityResult under
            // REQUEST_CODE_LOCATION.
            startActivityForResult(intent, REQUEST_CODE_LOCATION);
        } else if (v == fp_relativelayout_d) {
            fp_relativelayout_dt.setVisibility(View.VISIBLE);
        } else if (v == find_people_dtst) {
            try {
                // Accepts dateTime only if the current moment is after it. A future pick shows a
                // toast and leaves both the label and the open picker panel unchanged.
                Date selectData = sdf.parse(dateTime);
                if(Calendar.getInstance().getTime().after(selectData)){
                    date_txt.setText(dateTime);
                    fp_relativelayout_dt.setVisibility(View.GONE);
                }else{
                    Toast.makeText(getActivity(), R.string.error_select_history_time, Toast.LENGTH_SHORT).show();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (v == find_people_search_l) {
            // lon and lat default to 0 and stay 0 until a location comes back, so both being zero
            // counts as no location chosen.
            if(lon == 0 && lat == 0){
                Toast.makeText(getActivity(),R.string.error_empty_location,Toast.LENGTH_SHORT).show();
                return;
            }
            //开启搜索执行搜索动作并返回结果
            Map tMap = new HashMap();
            ((BaseAppActivity)getActivity()).showProgressDialog();
            try {
                // The date sent is the text of date_txt, not dateTime, so picker changes count
                // only after confirmation.
                Date date = sdf.parse((String)date_txt.getText());
                tMap.put("latitude",lat);
                tMap.put("longitude",lon);
                tMap.put("userDt",date);
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
            ParseCloud.callFunctionInBackground("findpeople", tMap, new FunctionCallback<Object>() {

                @Override
                public void done(Object object, com.parse.ParseException e) {
                    // The callback runs after the network call, by which time the fragment may
                    // have been detached. A null activity skips every UI update.
                    if(getActivity() != null){
                        ((BaseAppActivity)getActivity()).dismissProgressDialog();
                        if(e == null){
                            ArrayList<ParseObject> tArrayList = (ArrayList<ParseObject>) object;
                            if(tArrayList.size()> 0){
                                umbrellaUserArrayList.clear();
                                // Drops repeated user ids while keeping first-seen order. For
                                // example, rows with userIds A, B, A give a list of A then B.
                                HashSet<String> mIdSet = new HashSet<String>();
                                for(ParseObject tTrack : tArrayList){
                                    try {
                                        // A row whose userId cannot be read is logged and skipped,
                                        // and the rest are still added.
                                        String tUserId = (String) tTrack.get("userId");
                                        if (mIdSet.add(tUserId)) {
                                            umbrellaUserArrayList.add(UmbrellaUser.createWithoutData(UmbrellaUser.class, tUserId));
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // A new adapter is built on every successful search, over the
                                // shared list.
                                find_search_listv.setAdapter(new FriendListAdapter(getActivity(),umbrellaUserArrayList,true));
                                showResultLayout();
                            }else{
                                // An empty result or an error both show the same toast and leave
                                // the previous list and layout in place.
                                Toast.makeText(getActivity(),getString(R.string.err_no_people_find),Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            Toast.makeText(getActivity(),getString(R.string.err_no_people_find),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored and the earlier location stays. A result without the lon or
        // lat extras sets that value to 0.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOCATION:
                    lon = data.getDoubleExtra("lon", 0);
                    lat = data.getDoubleExtra("lat", 0);
                    city = data.getStringExtra("city");
                    location_txt.setText(city);
                    break;
            }
        }
    }

    /**
     * Returns the part of srcStr before ("front") or after (any other value) the first ("index")
     * or last (any other value) match of pattern, or "" if there is no match. For example, "a-b-c"
     * with "-", "index", "front" gives "a", and with "last", "back" gives "c".
     */
    public static String spliteString(String srcStr, String pattern,
                                      String indexOrLast, String frontOrBack) {
        String result = "";
        int loc = -1;
        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
        } else {
            loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
        }
        if (frontOrBack.equalsIgnoreCase("front")) {
            if (loc != -1)
                result = srcStr.substring(0, loc); // 截取子串
        } else {
            if (loc != -1)
                result = srcStr.substring(loc + pattern.length(), srcStr.length()); // 截取子串
        }
        return result;
    }

    /**
     * 返回当前显示的是否是搜索结果列表
     * @return 是否显示
     */
    public boolean isShowSearchResult(){
        // Visibility of the result list is the only state read; there is no separate flag.
        return find_search_listv.getVisibility() == View.VISIBLE;
    }

    /**
     * 从搜索结果页面切换到原始界面
     */
    public void showSearchLayout(){
        find_search_listv.setVisibility(View.GONE);
        layout_find_friend.setVisibility(View.VISIBLE);
    }

    /**
     * 从搜索原始页面切换到结果界面
     */
    public void showResultLayout(){
        find_search_listv.setVisibility(View.VISIBLE);
        layout_find_friend.setVisibility(View.GONE);
    }

    @Override
    public void onDatePicked(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // This five-field set keeps the seconds from Calendar.getInstance(), so the formatted
        // value carries the seconds of the moment the wheel changed.
        calendar.set(datePicker.getPickedYear(),datePicker.getPickedMonth(),datePicker.getPickedDay(),
                timePicker.getPickedHour(),timePicker.getPickedMinute());
        dateTime = sdf.format(calendar.getTime());
    }

    @Override
    public void onTimePicked(int hour, int minute) {
        // Same combination as onDatePicked, so a change on either wheel gives the same dateTime.
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getPickedYear(),datePicker.getPickedMonth(),datePicker.getPickedDay(),
                timePicker.getPickedHour(),timePicker.getPickedMinute());
        dateTime = sdf.format(calendar.getTime());
    }
}
