/*
 * Supplies the phone side of the tests, used both by test setup and by the tests. bindBleService
 * starts BLEService and registers its binder with Robolectric, so the app's bindService calls
 * receive it. giveLocation seeds the last known fix for the GPS and network providers and sets the
 * city PhoneGeocoder reports. offerUmbrella names a remote device and installs a connection
 * interceptor that builds the light's GATT services. advertise only reaches scans already
 * registered, and the Umbrella helpers that touch gatt need a connection accepted first.
 */
package com.mt.umbrella;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.mt.ble.BLEService;
import com.mt.helpful.Helpful;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * The phone's part, for the start (PhoneHost) and the tests: binding BLEService, a location fix with
 * its city, and a nearby umbrella light that advertises, accepts a connection and takes commands.
 */
public final class Phone {
    private Phone() {
    }

    /**
     * Robolectric binds no service by itself: hand BLEService's binder to bindService. The phone has
     * granted the manifest's install-time permissions too.
     */
    public static BLEService bindBleService() {
        // Grants the install-time permissions BLEService needs, then creates it with setupService
        // so its onCreate has run.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BLEService service = Robolectric.setupService(BLEService.class);
        // Each call creates and registers a new instance, replacing the earlier binder for the
        // same component, so a rebind hands the app a service that has not connected.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                service.onBind(new Intent(app, BLEService.class)));
        return service;
    }

    /** The last known GPS and network fix, and the city the geocoder names for it. */
    public static void giveLocation(double latitude, double longitude, String city) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both providers get the same enabled fix with 10 m accuracy and the current time, so
        // whichever provider the app asks returns it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        // A static field the geocoder shadow reads, so it holds for every later lookup until set
        // again.
        PhoneGeocoder.city = city;
    }

    /** A nearby umbrella light: it advertises while the app scans and takes GATT connections. */
    public static final class Umbrella {
        public final BluetoothDevice device;
        /**
         * Null until the interceptor accepts a connection; failWrites and setBatteryLevel then
         * throw NullPointerException, and lastCommand returns null.
         */
        public BluetoothGatt gatt;
        /** A light that refuses connections (out of range, switched off). */
        public boolean refuse;
        /**
         * The signal strength every advertisement reports, fixed when the light is offered.
         */
        private final int rssi;

        Umbrella(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }

        /** Every scan running now sees the umbrella's advertisement. */
        public void advertise() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Calls each scan callback registered now, with an empty scan record; if no scan is
            // running, nothing is delivered.
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                callback.onLeScan(device, rssi, new byte[0]);
            }
        }

        /** From now on the light rejects writes. */
        public void failWrites() {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        }

        /** The level the light's battery service reports from now on. */
        public void setBatteryLevel(int percent) {
            // Replaces the single-byte value of the battery characteristic, so the next read of it
            // returns the new level.
            BluetoothGattService battery = gatt.getService(UUID.fromString(Helpful.BATTERY_SERVICES_UUID));
            battery.getCharacteristic(UUID.fromString(Helpful.BATTERY_CHAR_UUID)).setValue(new byte[]{(byte) percent});
        }

        /** The bytes last written to the light's config characteristic, or null. */
        public byte[] lastCommand() {
            // Null both before any connection and when nothing has been written yet.
            return gatt == null ? null : ((ShadowBluetoothGatt) Shadow.extract(gatt)).getLatestWrittenBytes();
        }
    }

    /**
     * Grants the BLE permissions, switches the default adapter on and names the remote device for
     * this address, so scans and connections can see it.
     */
    public static Umbrella offerUmbrella(String name, String address, int rssi, int batteryLevel) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        final Umbrella umbrella = new Umbrella(device, rssi);
        // Runs when the app opens a GATT connection to this device; a refusing light reports
        // GATT_FAILURE with STATE_DISCONNECTED and returns without services or a stored gatt.
        shadowDevice.setGattConnectionInterceptor(gatt -> {
            if (umbrella.refuse) {
                shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            // The light's service has one writable config characteristic, which the app's commands
            // are written to.
            BluetoothGattService light = new BluetoothGattService(UUID.fromString(Helpful.SERVICES_UUID),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            light.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(Helpful.LEDCONFIG_UUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattService battery = new BluetoothGattService(UUID.fromString(Helpful.BATTERY_SERVICES_UUID),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUID.fromString(Helpful.BATTERY_CHAR_UUID),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            // The initial level comes from the offer; later changes go through setBatteryLevel.
            level.setValue(new byte[]{(byte) batteryLevel});
            battery.addCharacteristic(level);
            // Registered as discoverable, so the app's service discovery finds both services.
            shadowGatt.addDiscoverableService(light);
            shadowGatt.addDiscoverableService(battery);
            // Stored before connect so the test helpers can reach this gatt as soon as the app is
            // connected.
            umbrella.gatt = gatt;
            gatt.connect();
        });
        return umbrella;
    }
}
