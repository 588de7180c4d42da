/*
 * Lets the user pick one of eight colours and sends the matching command to the device over BLE.
 * onCreateView binds BLEService, sets up the toolbar and wires the ColorsView. The ColorsView
 * reports a 1-based pick, which becomes select_index and switches the background picture. On
 * confirm, the fragment opens the device finder when there is no connected service. Otherwise it
 * shows a progress dialog and sends cmd[select_index] on a background thread, then reports success
 * or failure. select_index indexes both pic_array and cmd, so the two arrays must keep the same
 * length and order.
 */
package com.mt.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mt.ble.BLEService;
import com.mt.helpful.Helpful;
import com.mt.pubfun.PubFun;
import com.mt.umbrella.BaseAppActivity;
import com.mt.umbrella.DeviceFinderActivity;
import com.mt.umbrella.R;
import com.mt.view.ColorsView;

public class ColorFragment extends BaseAppFragment implements
        View.OnClickListener {

    private RelativeLayout main_layout;
    private ColorsView color_view;
    private Button confirm_btn;
    /**
     * Set only when onServiceConnected runs, so it is null right after onCreateView until the
     * binding completes.
     */
    private BLEService ble_Service;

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
     * Zero-based; it starts at 0, so confirming without a pick sends the first command row.
     */
    private int select_index = 0;

    public static ColorFragment newInstance() {
        Bundle args = new Bundle();
        ColorFragment fragment = new ColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.colors_fragment, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // BIND_AUTO_CREATE starts the service if it is not running. Below API 15 nothing is
            // bound and ble_Service remains null.
            getActivity().bindService(new Intent(getActivity(), BLEService.class), connection, Context.BIND_AUTO_CREATE);
        }
        setupToolbar(rootView);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
        mToolTitleView.setText(R.string.color);
        initView(rootView);
        return rootView;
    }

    /**
     * Entry i is the background shown for colour i and pairs with cmd row i.
     */
    private final int pic_array[] = {R.drawable.pickcolor1, R.drawable.pickcolor2, R.drawable.pickcolor3, R.drawable.pickcolor4, R.drawable.pickcolor5, R.drawable.pickcolor6, R.drawable.pickcolor7, R.drawable.pickcolor8};

    /**
     * Row i is the six-byte payload written for colour i.
     */
    private final byte cmd[][] = {
            {(byte) 0xAA, 0x56, 0x17, 0x00, 0x0A, 0x45},
            {(byte) 0xB1, (byte) 0x9A, 0x01, 0x00, 0x0A, 0x45},
            {0x27, (byte) 0x99, 0x4D, 0x00, 0x0A, 0x45},
            {0x23, (byte) 0x92, 0x70, 0x00, 0x0A, 0x45},
            {0x2C, 0x72, (byte) 0x98, 0x00, 0x0A, 0x45},
            {(byte) 0xAD, 0x35, (byte) 0x82, 0x00, 0x0A, 0x45},
            {(byte) 0xB1, (byte) 0xAC, (byte) 0xA7, 0x00, 0x0A, 0x45},
            {(byte) 0xAA, 0x35, 0x27, 0x00, 0x0A, 0x45},

    };

    private void initView(View view) {
        color_view = (ColorsView) view.findViewById(R.id.color_view);
        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);

        confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(this);
        color_view.setCallback(colors_callback);
    }

    private ColorsView.ColorsCallback colors_callback = new ColorsView.ColorsCallback() {

        @Override
        public void onclick(int value) {

            // ColorsView must report 1 to 8; for example, value 3 gives index 2, which selects
            // pickcolor3 and cmd[2]. A value outside that range would throw
            // ArrayIndexOutOfBoundsException.
            select_index = value - 1;
            main_layout.setBackgroundResource(pic_array[select_index]);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whenever onCreateView bound it, connected or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) getActivity().unbindService(connection);
    }

    @Override
    public void onClick(View v) {
        // The confirm button is the only view registered with this listener.
        if (confirm_btn == v) {
            if (ble_Service == null || !ble_Service.isConect()) {
                Intent intent = new Intent(getActivity(), DeviceFinderActivity.class);
                // Not bound yet or not connected: the device finder opens instead of sending.
                startActivityForResult(intent, Helpful.REQUEST_CODE_BLE);
            } else {
                // The shared index is recorded before sending, whether or not the send succeeds.
                PubFun.color_Select_index = select_index;
                ((BaseAppActivity) getActivity()).showProgressDialog();
                AsyncTask<Integer, Void, Boolean> mAsy = new AsyncTask<Integer, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Integer... params) {
                        // Runs off the main thread. params[0] is the index passed to execute, so a
                        // pick made during the send does not change the bytes sent.
                        return ble_Service.sendData(Helpful.LEDCONFIG_UUID, cmd[params[0]]);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // The fragment may have been detached while sending; in that case neither
                        // the dialog is dismissed nor a toast shown.
                        if (getActivity() != null) {
                            ((BaseAppActivity) getActivity()).dismissProgressDialog();
                            if (result) {
                                // The flag is set only after a successful send.
                                PubFun.umbrellahere_on_flag = true;
                                Toast.makeText(getActivity(), R.string.str_set_color_success, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.str_set_color_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };
                mAsy.execute(select_index);
            }
        }
    }
}
