/*
 * Stand-in for the sensor bottle, a Bluetooth LE device, played through Robolectric's Bluetooth
 * shadows. It advertises as "AD" with its manufacturer data (byte 4 the temperature in half
 * degrees above 20, byte 5 its flags, none set, bytes 6-8 its tilt x y z, bytes 9-14 its id)
 * and answers GATT as PGGattAttributes names: battery reads return its level, once notifications are on it
 * sends [0, x, y, z] as it tilts, and RSSI reads return its signal.
 */
package com.galdelor.pg.bottle;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.galdelor.pg.bluetooth.PGGattAttributes;

import java.util.Arrays;
import java.util.UUID;

public class PGBottle {
    private final BluetoothDevice mDevice;
    private final byte[] mId;
    private double mTemperature = 25.0;
    private int mRssi = -60;
    private byte mX, mY, mZ = 64;

    private final BluetoothGattCharacteristic mBatteryLevel = new BluetoothGattCharacteristic(
            PGGattAttributes.UUID_BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic mSensor = new BluetoothGattCharacteristic(
            PGGattAttributes.UUID_SENSOR, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattDescriptor mSensorConfig = new BluetoothGattDescriptor(
            UUID.fromString(PGGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    private BluetoothGatt mGatt;

    /**
     * A bottle at this address; its id is the address's bytes.
     */
    public PGBottle(String address) {
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(mDevice).setName("AD");
        mId = new byte[6];
        String[] parts = address.split(":");
        for (int i = 0; i < 6; i++) {
            mId[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        mSensor.addDescriptor(mSensorConfig);
        setBattery(100);
        shadowOf(mDevice).setGattConnectionInterceptor(this::answer);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setTemperature(double temperature) {
        mTemperature = temperature;
    }

    public void setBattery(int level) {
        mBatteryLevel.setValue(new byte[]{(byte) level});
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
        if (mGatt != null) {
            shadowOf(mGatt).setRssi(rssi);
        }
    }

    /**
     * The advertisement: flags, the name "AD" and the manufacturer data.
     */
    public byte[] scanRecord() {
        byte[] data = new byte[15];
        data[0] = (byte) 0xFF; // company id 0xFFFF, kept for tests
        data[1] = (byte) 0xFF;
        data[4] = (byte) Math.round((mTemperature - 20.0) * 2);
        data[6] = mX;
        data[7] = mY;
        data[8] = mZ;
        System.arraycopy(mId, 0, data, 9, 6);
        byte[] record = new byte[31];
        byte[] head = {2, 0x01, 0x06, 3, 0x09, 'A', 'D', (byte) (data.length + 1), (byte) 0xFF};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(data, 0, record, head.length, data.length);
        return record;
    }

    /**
     * Sends one advertisement to every scan running on the adapter.
     */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(mDevice, mRssi, scanRecord());
        }
    }

    /**
     * Tilts the bottle; with notifications on, the link hears [0, x, y, z].
     */
    public void tilt(int x, int y, int z) {
        mX = (byte) x;
        mY = (byte) y;
        mZ = (byte) z;
        if (mGatt != null && Arrays.equals(mSensorConfig.getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            mSensor.setValue(new byte[]{0, mX, mY, mZ});
            shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mSensor);
        }
    }

    /**
     * The bottle ends the link, as when it is switched off.
     */
    public void disconnect() {
        shadowOf(mGatt).notifyDisconnection(mDevice.getAddress());
    }

    /**
     * A new link from connectGatt: the bottle offers its services and reports the link
     * connected a moment later, once connectGatt has returned.
     */
    private void answer(BluetoothGatt gatt) {
        mGatt = gatt;
        BluetoothGattService battery = new BluetoothGattService(
                PGGattAttributes.UUID_BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(mBatteryLevel);
        BluetoothGattService sensor = new BluetoothGattService(
                PGGattAttributes.UUID_SENSOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        sensor.addCharacteristic(mSensor);
        setRssi(mRssi);
        shadowOf(gatt).addDiscoverableService(battery);
        shadowOf(gatt).addDiscoverableService(sensor);
        shadowOf(gatt).allowCharacteristicNotification(mSensor);
        new Handler(Looper.getMainLooper()).post(() ->
                shadowOf(gatt).notifyConnection(mDevice.getAddress()));
    }
}
