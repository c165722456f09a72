/*
 * Bound service that owns a single GATT connection and turns its asynchronous callbacks into
 * broadcast intents. A client binds through LocalBinder, calls initialize, then connect with an
 * address. After ACTION_GATT_SERVICES_DISCOVERED arrives, it can read the battery level or enable
 * sensor notifications. Results come back as broadcasts carrying the characteristic UUID and
 * value, or an integer RSSI. mBusy allows only one characteristic read at a time. A disconnect or
 * any GATT error closes the connection, and the next connect must build a new one.
 */
package com.galdelor.pg.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

public class PGBluetoothService extends Service {
    /**
     * Prefix that keeps the broadcast action names unique to this package.
     */
    public static final String PACKAGE = "com.galdelor.pg.";
    public static final String ACTION_DEVICE_DISCONNECTED = PACKAGE + "ACTION_DEVICE_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = PACKAGE + "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DID_READ_CHARACTERISTIC = PACKAGE + "ACTION_DID_READ_CHARACTERISTIC";
    public static final String ACTION_DID_NOTIFY_CHARACTERISTIC = PACKAGE + "ACTION_DID_NOTIFY_CHARACTERISTIC";
    public static final String ACTION_RSSI_UPDATE = PACKAGE + "ACTION_RSSI_UPDATE";
    /**
     * Intent extra keys: kCharacteristicData holds the raw byte[] value, kCharacteristicUUID the
     * UUID as a string, and kIntegerData the RSSI.
     */
    public static final String kCharacteristicData = "kCharacteristicData";
    public static final String kCharacteristicUUID = "kCharacteristicUUID";
    public static final String kIntegerData = "kIntegerData";

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;


    private static final String TAG = "PGBluetoothService";
    /**
     * Set to CONNECTING by connect, to CONNECTED by the connection callback, and back to
     * DISCONNECTED by close, a disconnect or a GATT error.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * True while a characteristic read is outstanding; cleared in onCharacteristicRead, when the
     * stack refuses the read, and in close. It is volatile because GATT callbacks arrive on another
     * thread than the callers.
     */
    private volatile boolean mBusy = false;

    private final IBinder mBinder = new LocalBinder();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;


    public class LocalBinder extends Binder {
        public PGBluetoothService getService() {
            return PGBluetoothService.this;
        }
    }

    /**
     * Stack callbacks for the connection made in connect. Each outcome is reported to listeners
     * through one of the broadcast helpers.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status is treated as a lost connection, whatever newState says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectionState = STATE_CONNECTED;
                    Log.d(TAG, "Connected to GATT server.");
                    // Discovery only starts here; its outcome arrives later in
                    // onServicesDiscovered.
                    Log.d(TAG, "Attempting to start service discovery:" +
                            mBluetoothGatt.discoverServices());

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d(TAG, "Disconnected from GATT server.");
                    mConnectionState = STATE_DISCONNECTED;
                    broadcastUpdate(ACTION_DEVICE_DISCONNECTED);
                    // Releases the GATT handle so a later connect starts from a fresh object.
                    close();
                }
            } else {
                Log.e(TAG, "GATT error (status = " + status + " state = " + newState + ")");
                mConnectionState = STATE_DISCONNECTED;
                broadcastUpdate(ACTION_DEVICE_DISCONNECTED);
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "GATT discover success: " + status);
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                // Failure is only logged, so listeners never receive a broadcast for a failed
                // discovery.
                Log.e(TAG, "GATT discover failed: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Cleared before the status check, so a failed read also frees the service for the
            // next read.
            mBusy = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "Read characteristic success: " + characteristic.getUuid().toString());
                broadcastReadCharacteristic(ACTION_DID_READ_CHARACTERISTIC, characteristic);
            } else {
                Log.e(TAG, "Error read characteristic: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications do not go through mBusy, so they can arrive while a read is
            // outstanding.
            broadcastNotifyCharacteristic(ACTION_DID_NOTIFY_CHARACTERISTIC, characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Failed RSSI reads are dropped without a broadcast.
                broadcastUpdateIntData(ACTION_RSSI_UPDATE, rssi);
            }
        }

    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastReadCharacteristic(final String action,
                                             final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(kCharacteristicUUID, characteristic.getUuid().toString());
        // The characteristic's current byte array is put into the intent as kCharacteristicData.
        intent.putExtra(kCharacteristicData, characteristic.getValue());
        sendBroadcast(intent);
    }

    private void broadcastNotifyCharacteristic(final String action,
                                               final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(kCharacteristicUUID, characteristic.getUuid().toString());
        intent.putExtra(kCharacteristicData, characteristic.getValue());
        sendBroadcast(intent);
    }

    private void broadcastUpdateIntData(final String action, int data) {
        final Intent intent = new Intent(action);
        intent.putExtra(kIntegerData, data);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returns the default result, so onRebind is not requested when clients bind again.
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before connect, which refuses to run while mBluetoothAdapter is null. The
     * manager is fetched once, but the adapter is fetched again on every call.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Returns false when there is no adapter or connection, which is logged, or while a read is
     * pending, which is not logged.
     */
    private boolean checkGatt() {
        boolean ret = false;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
        } else {
            ret = !mBusy;
        }
        return ret;
    }

    /**
     * Returns true once the connection attempt is issued, not when it completes. The outcome
     * arrives in onConnectionStateChange. getRemoteDevice throws IllegalArgumentException for a
     * malformed address.
     */
    public boolean connect(final String address) {
        boolean ret = false;
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
        } else {
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
            } else {
// We want to directly connect to the device, so we are setting the autoConnect
// parameter to false.
                mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
                Log.d(TAG, "Trying to create a new connection...");
                mConnectionState = STATE_CONNECTING;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Resets the state and the busy flag. Calling it again only repeats the reset, because the
     * GATT handle is already null.
     */
    public void close() {
        mConnectionState = STATE_DISCONNECTED;
        mBusy = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * The value comes back asynchronously as ACTION_RSSI_UPDATE, and only if the read succeeds.
     */
    public void readRemoteRssi() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * Returns false without reading while another read is pending, so callers must wait for
     * ACTION_DID_READ_CHARACTERISTIC before issuing the next one.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean ret = false;
        if (!checkGatt()) {
            return ret;
        }
        // Set before the call because the completion callback runs on another thread and could
        // arrive before readCharacteristic returns.
        mBusy = true;
        ret = mBluetoothGatt.readCharacteristic(characteristic);
        if (!ret) {
            // A refused read gets no onCharacteristicRead to clear mBusy.
            mBusy = false;
        }
        return ret;
    }

    /**
     * Enabling takes two steps: the local stack starts delivering notifications, then the peer's
     * configuration descriptor is written so the device starts sending them. The result is the
     * descriptor write request, which is false when the descriptor is missing. The local setting
     * still changes in that case.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                                 boolean enabled) {
        boolean ret = false;
        if (mBluetoothGatt == null) {
            return ret;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString(PGGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            Log.e(TAG, "Descriptor Not Found!!!");
        } else {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            Log.d(TAG, "Enable notify " + characteristic.getUuid().toString() + " : " + enabled);
            ret = mBluetoothGatt.writeDescriptor(descriptor);
        }
        return ret;
    }

    /**
     * Requires services to be discovered first; before that, getService returns null and this logs
     * and returns false. The level arrives as ACTION_DID_READ_CHARACTERISTIC tagged with the
     * battery level UUID.
     */
    public boolean readBatteryLevel() {
        boolean ret = false;
        if (!checkGatt()) {
            return ret;
        }
        BluetoothGattService service = mBluetoothGatt.getService(PGGattAttributes.UUID_BATTERY_SERVICE);
        if (service == null) {
            Log.e(TAG, "UUID_BATTERY_SERVICE Service Not Found!");
            return ret;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(PGGattAttributes.UUID_BATTERY_LEVEL);
        if (characteristic == null) {
            Log.e(TAG, "Characteristic Not Found!");
            return ret;
        }
        ret = readCharacteristic(characteristic);
        return ret;
    }

    /**
     * Unlike readBatteryLevel, this does not consult mBusy. Values then arrive as
     * ACTION_DID_NOTIFY_CHARACTERISTIC tagged with the sensor UUID.
     */
    public boolean enableNotifyAccData(boolean value) {
        boolean ret = false;
        if (mBluetoothGatt == null) {
            return ret;
        }
        BluetoothGattService service = mBluetoothGatt.getService(PGGattAttributes.UUID_SENSOR_SERVICE);
        if (service == null) {
            Log.e(TAG, "UUID_SENSOR_SERVICE Service Not Found!");
            return ret;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(PGGattAttributes.UUID_SENSOR);
        if (characteristic == null) {
            Log.e(TAG, "UUID_SENSOR Characteristic Not Found!");
            return ret;
        }
        ret = setCharacteristicNotification(characteristic, value);
        return ret;
    }


}
