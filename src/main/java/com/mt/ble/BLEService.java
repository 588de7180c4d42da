/*
 * Bound service that owns one GATT connection to the umbrella light. Clients reach it through
 * LocalBinder. Each call starts an asynchronous GATT operation after creating a fresh one-count
 * latch. It then waits until the matching callback stores its result in a volatile field and
 * counts the latch down, or until the timeout. The result field is read after the wait. The latch
 * and result fields are shared, so only one connect, write or read may be in progress at a time.
 */
package com.mt.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mt.helpful.Helpful;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙服务：连接雨伞灯（GATT），写入命令，读取特征值。连接与读写都阻塞等待结果，须在后台线程调用
 */
public class BLEService extends Service {

    /**
     * Covers both the connection and the service discovery that follows it.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final long WRITE_TIMEOUT_MS = 5000;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothGatt mBluetoothGatt;
    /**
     * These fields are written on the GATT callback thread and read by the waiting thread, hence
     * volatile.
     */
    private volatile boolean mConnected;
    private volatile CountDownLatch mConnectLatch;
    private volatile CountDownLatch mWriteLatch;
    private volatile CountDownLatch mReadLatch;
    private volatile boolean mWriteOk;
    private volatile BluetoothGattCharacteristic mReadResult;

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connection alone does not release the connect wait. The latch is released only
            // after discovery, so once conectBle returns true, service and characteristic lookups
            // can succeed.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else {
                // Any disconnect or failed connect marks the link down and wakes a pending
                // connect. If no connect is waiting, the old latch is already at zero and counting
                // it down does nothing.
                mConnected = false;
                release(mConnectLatch);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mConnected = status == BluetoothGatt.GATT_SUCCESS;
            release(mConnectLatch);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mWriteOk = status == BluetoothGatt.GATT_SUCCESS;
            release(mWriteLatch);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read leaves null, which readData returns.
            mReadResult = status == BluetoothGatt.GATT_SUCCESS ? characteristic : null;
            release(mReadLatch);
        }
    };

    /**
     * Callbacks can arrive before the matching latch was ever created, hence the null check.
     */
    private static void release(CountDownLatch latch) {
        if (latch != null) latch.countDown();
    }

    /**
     * 等待回调，最多timeoutMs毫秒
     */
    private static void await(CountDownLatch latch, long timeoutMs) {
        try {
            // A timeout returns quietly. The caller then reads a flag that is still false or null
            // and reports failure. An interrupt restores the thread's interrupt flag instead of
            // swallowing it.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 连接指定地址的设备并发现其服务，成功返回true
     */
    public boolean conectBle(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null) return false;
        // Closes any earlier connection first. This also resets mConnected, so a stale true value
        // cannot be read after the wait.
        disConectBle();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        mConnectLatch = new CountDownLatch(1);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        await(mConnectLatch, CONNECT_TIMEOUT_MS);
        // After a timeout mConnected is still false, so the half-open GATT is closed. The address
        // is stored in Helpful.BLE_MAC only on success.
        if (mConnected) {
            Helpful.BLE_MAC = address;
        } else {
            disConectBle();
        }
        return mConnected;
    }

    public boolean isConect() {
        return mConnected && mBluetoothGatt != null;
    }

    public void disConectBle() {
        mConnected = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * 向雨伞灯服务（Helpful.SERVICES_UUID）的指定特征写入数据，写成功返回true
     */
    public boolean sendData(String charUuid, byte[] data) {
        BluetoothGattCharacteristic characteristic = characteristic(Helpful.SERVICES_UUID, charUuid);
        if (characteristic == null) return false;
        characteristic.setValue(data);
        // Reset before starting, so a timeout returns false rather than the result of an earlier
        // write.
        mWriteOk = false;
        mWriteLatch = new CountDownLatch(1);
        // If the stack refuses to queue the write, the call returns at once without waiting.
        if (!mBluetoothGatt.writeCharacteristic(characteristic)) return false;
        await(mWriteLatch, WRITE_TIMEOUT_MS);
        return mWriteOk;
    }

    /**
     * 读取指定服务的特征值，失败或超时返回null
     */
    public BluetoothGattCharacteristic readData(String serviceUuid, String charUuid, long timeoutMs) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, charUuid);
        if (characteristic == null) return null;
        mReadResult = null;
        mReadLatch = new CountDownLatch(1);
        // The same applies here: a refused read returns null without waiting. Otherwise the wait
        // lasts up to the caller's timeout.
        if (!mBluetoothGatt.readCharacteristic(characteristic)) return null;
        await(mReadLatch, timeoutMs);
        return mReadResult;
    }

    private BluetoothGattCharacteristic characteristic(String serviceUuid, String charUuid) {
        // Returns null when there is no connection, or when the service or characteristic is
        // missing. A malformed UUID string makes UUID.fromString throw IllegalArgumentException.
        if (!isConect()) return null;
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
    }

    @Override
    public void onDestroy() {
        disConectBle();
        super.onDestroy();
    }
}
