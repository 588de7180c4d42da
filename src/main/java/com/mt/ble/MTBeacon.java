/*
 * Holds one scanned device with its signal strength and estimates the distance from it. The
 * average is kept as a running sum and count. Only the constructor sets them, so the average
 * equals the RSSI given at creation.
 */
package com.mt.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的一个蓝牙设备：设备、信号强度（RSSI）及由此估算的距离
 */
public class MTBeacon {

    /**
     * 一米处的RSSI参考值与环境衰减系数
     */
    private static final int MEASURED_POWER = -59;
    private static final double PATH_LOSS_EXPONENT = 2.0;

    private final BluetoothDevice mDevice;
    private int mRssiSum;
    private int mRssiCount;

    public MTBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssiSum = rssi;
        mRssiCount = 1;
    }

    public BluetoothDevice GetDevice() {
        return mDevice;
    }

    /**
     * 平均信号强度（dBm）
     */
    public int GetAveragerssi() {
        // Rounds the mean to the nearest dBm. For example, a sum of -139 over 2 readings gives
        // -69.5, which rounds to -69.
        return Math.round((float) mRssiSum / mRssiCount);
    }

    /**
     * 由平均信号强度估算的距离（米）：一米处为MEASURED_POWER，每远十倍弱 10*n dB
     */
    public double GetCurrentDistance() {
        // For example, at -69 dBm the exponent is (-59 + 69) / 20 = 0.5, giving about 3.16 m. At
        // -59 it gives 1 m, and any stronger signal gives less than 1 m.
        return Math.pow(10, (MEASURED_POWER - GetAveragerssi()) / (10 * PATH_LOSS_EXPONENT));
    }
}
