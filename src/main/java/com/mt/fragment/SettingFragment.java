/*
 * Shows the settings screen: four switches each mirror one boolean preference, and three buttons
 * open the city manager, a web page or an email draft. initView loads each switch from its
 * preference, defaulting to false, and only then attaches the listeners. onCheckedChanged then
 * writes each toggle straight to the matching key, so the preferences always hold the switches'
 * current state.
 */
package com.mt.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.mt.helpful.Helpful;
import com.mt.helpful.PreferencesKeyConstants;
import com.mt.helpful.PreferencesUtil;
import com.mt.umbrella.CityManagerActivity;
import com.mt.umbrella.R;

public class SettingFragment extends BaseAppFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private SwitchButton mSbtAnonymouseOnMap;
    private SwitchButton mSbtUseLocation;
    private SwitchButton mSbtAppearOnMap;
    private SwitchButton mSbtNotification;

    /**
     * 创建fragment对象
     */
    public static SettingFragment newInstance() {

        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        setupToolbar(view);
        initView(view);
        // mToolTitleView is used only after setupToolbar has run on the inflated view.
        mToolTitleView.setText(R.string.settings);
        return view;
    }

    private void initView(View view){
        mSbtAnonymouseOnMap = (SwitchButton) view.findViewById(R.id.setting_btn_anonymouse_on_map);
        mSbtUseLocation = (SwitchButton) view.findViewById(R.id.setting_btn_use_location);
        mSbtAppearOnMap = (SwitchButton) view.findViewById(R.id.setting_btn_appear_on_map);
        mSbtNotification = (SwitchButton) view.findViewById(R.id.setting_btn_notify);

        // Each switch is set before any listener is attached, so loading the stored values does
        // not fire onCheckedChanged and write them back.
        mSbtAnonymouseOnMap.setChecked(PreferencesUtil.getBoolByKey(getActivity(),PreferencesKeyConstants.KEY_ANONYMOUSE_ON_MAP,false));
        mSbtUseLocation.setChecked(PreferencesUtil.getBoolByKey(getActivity(),PreferencesKeyConstants.KEY_ALLOW_USING_LOCAITION,false));
        mSbtAppearOnMap.setChecked(PreferencesUtil.getBoolByKey(getActivity(),PreferencesKeyConstants.KEY_APPEAR_ON_MAP,false));
        mSbtNotification.setChecked(PreferencesUtil.getBoolByKey(getActivity(),PreferencesKeyConstants.KEY_NOTIFICATION,false));
        view.findViewById(R.id.setting_btn_contact_us).setOnClickListener(this);
        view.findViewById(R.id.setting_btn_edit_location).setOnClickListener(this);
        view.findViewById(R.id.setting_btn_visit_web).setOnClickListener(this);
        mSbtNotification.setOnCheckedChangeListener(this);
        mSbtUseLocation.setOnCheckedChangeListener(this);
        mSbtAnonymouseOnMap.setOnCheckedChangeListener(this);
        mSbtAppearOnMap.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn_edit_location:
                Intent intent = new Intent(getActivity(), CityManagerActivity.class);
                // This request gets no handling in onActivityResult, which only calls super.
                startActivityForResult(intent, Helpful.REQUEST_CODE_EDIT_LOCATION);
                break;
            case R.id.setting_btn_visit_web:
                Uri web = Uri.parse("http://www.app.example");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, web);
                startActivity(webIntent);
                break;
            case R.id.setting_btn_contact_us:
                // startActivity throws ActivityNotFoundException when no app handles mailto. The
                // catch logs it, so the tap then does nothing.
                try {
                    Uri emailUri = Uri.parse("mailto:info@app.example");
                    Intent it = new Intent(Intent.ACTION_SENDTO,emailUri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id, and each switch writes only its own preference key. Ids not
        // listed fall through without effect.
        switch (buttonView.getId()) {
            case R.id.setting_btn_notify:
                PreferencesUtil.putBoolByKey(getActivity(),PreferencesKeyConstants.KEY_NOTIFICATION,isChecked);
                break;
            case R.id.setting_btn_use_location:
                PreferencesUtil.putBoolByKey(getActivity(),PreferencesKeyConstants.KEY_ALLOW_USING_LOCAITION,isChecked);
                break;
            case R.id.setting_btn_anonymouse_on_map:
                PreferencesUtil.putBoolByKey(getActivity(),PreferencesKeyConstants.KEY_ANONYMOUSE_ON_MAP,isChecked);
                break;
            case R.id.setting_btn_appear_on_map:
                PreferencesUtil.putBoolByKey(getActivity(),PreferencesKeyConstants.KEY_APPEAR_ON_MAP,isChecked);
                break;
            default:
                break;
        }
    }
}
