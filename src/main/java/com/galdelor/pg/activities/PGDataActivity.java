package com.galdelor.pg.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelor.pg.R;
import com.galdelor.pg.bluetooth.PGBluetoothService;
import com.galdelor.pg.bluetooth.PGGattAttributes;
import com.galdelor.pg.model.PGAccData;
import com.galdelor.pg.model.PGPeripheralDevice;
import com.galdelor.pg.opengl.PGRenderer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class is designed to show connection progress,
 * read data(battery level, rssi),
 * subscribing for notification updates when they appears.
 * It destroys its instance and all context links when the user goes back.
 *
 * For acceleration data (x, y, z) has update frequency depends on bottle movements.
 *
 */

public class PGDataActivity extends AppCompatActivity {

    /**
     * Simple tag for class methods logs testing
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * PGDataActivity sends results to calling activity
     */
    public static final int RESULT_TIMEOUT = 2;

    /**
     * PGDataActivity sends results to calling activity
     */
    public static final int RESULT_TERMINATE = 3;

    /**
     * Company web site
     */
    private static final String COMPANY_URL = "http://www.company.example";

    /**
     * A context link to the activity,
     * containing information about the peripheral bottle device.
     */
    private PGPeripheralDevice mDevice;

    /**
     * A handler created on the ui thread,
     * it is used to post delayed tasks.
     */
    private Handler mHandler;

    /**
     * A progress dialog to wait some process running background as user feedback.
     */
    private ProgressDialog mProgressDialog;

    /**
     * A link to the Bluetooth service which manages
     * the connection and data operations to the peripheral device.
     */
    private PGBluetoothService mBluetoothLeService;

    /**
     * A link to the service initialization class.
     */
    private ServiceConnection mServiceConnection;

    /**
     * Integer constant to set connects timeout to 25 seconds.
     */
    private static final int CONNECT_TIMEOUT = 25 * 1000;

    /**
     * Index of the next rssi list entry to be replaced when the list is full.
     */
    private int mRssiUpdateCount;

    /**
     * List used for storing rssi values for smoothing the rssi value.
     */
    private List<Integer> mRssiList;

    /**
     * A link to the class gathering cumulative acceleration data
     * then it give it for OpenGL.
     */
    private PGAccData mAccData;

    /**
     * A link to the OpenGL renderer for 3D space drawing.
     */
    private PGRenderer mRenderer;

    /**
     * Runnable for terminate the connection procedures after 25 seconds
     * if the connection goes wrong for some reason.
     */
    private Runnable connectTimeout = new Runnable() {
        // Posted for CONNECT_TIMEOUT (25 s) once the service connects. It is removed when services
        // are discovered and in onDestroy, so it runs only if discovery never completes.
        @Override
        public void run() {
            /**
             * Stop the connection progress dialog
             */
            stopProgress();
            /**
             * Close the connection if it was not done.
             */
            if (mBluetoothLeService != null) {
                // The GATT connection is closed before finish() so a late connect does not outlive
                // this activity. The null check covers the window after onServiceDisconnected
                // clears the field.
                mBluetoothLeService.close();
            }
            /**
             * Send result info to the calling activity about connection failure,
             * close this activity,
             * calling activity will restart scanning and proceeds its status.
             */
            setResult(RESULT_TIMEOUT);
            // PGMainActivity sees RESULT_TIMEOUT, restarts scanning and shows a timeout toast.
            finish();
        }
    };

    /**
     * BroadcastReceiver for handling ACTION_GATT_SERVICES_DISCOVERED,
     * ACTION_DID_READ_CHARACTERISTIC, ACTION_DID_NOTIFY_CHARACTERISTIC,
     * ACTION_RSSI_UPDATE, ACTION_DEVICE_DISCONNECTED sent by the PGBluetoothService.
     *
     * <p/>
     * ACTION_GATT_SERVICES_DISCOVERED:
     * connecting and services discovery has done successfully,
     * close the connection progress,
     * start reading battery level characteristic.
     * <p/>
     * ACTION_DID_READ_CHARACTERISTIC:
     * characteristic reading has done successfully,
     * obtain battery integer value from the data,
     * update the ui battery view,
     * start subscription for acceleration data notifications,
     * start reading rssi value.
     * <p/>
     * ACTION_DID_NOTIFY_CHARACTERISTIC:
     * parse the acceleration data,
     * update the opengl renderer with new values,
     * start reading rssi value.
     * <p/>
     * ACTION_RSSI_UPDATE:
     * update the RSSI value
     * <p/>
     * ACTION_DEVICE_DISCONNECTED:
     * send result info to the calling activity,
     * close this activity.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Handles only the five actions from makeGattUpdateIntentFilter, and these action strings
        // must match the filter exactly. The steps chain one after another: discovery leads to a
        // battery read, the battery read to notifications plus an RSSI read, and each notification
        // to another RSSI read.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Discovery is the point the connection counts as up, so the timeout must be cancelled
            // here or it would still close the link 25 s after connecting.
            if (PGBluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {

                /**
                 * remove connection timeout immediately
                 */
                mHandler.removeCallbacks(connectTimeout);

                /**
                 * stop progress of connecting
                 */
                stopProgress();

                /**
                 * start reading of battery level
                 */
                mBluetoothLeService.readBatteryLevel();

            } else if (PGBluetoothService.ACTION_RSSI_UPDATE.equals(action)) {
                /**
                 * update the RSSI view
                 */
                updateRSSI(intent.getIntExtra(PGBluetoothService.kIntegerData, -110));

            } else if (PGBluetoothService.ACTION_DID_READ_CHARACTERISTIC.equals(action)) {

                // The same extra keys are read for both read and notify events. The UUID compare
                // further down calls equals on this value, so it must be present whenever data is
                // non-empty.
                String uuid = intent.getStringExtra(PGBluetoothService.kCharacteristicUUID);
                byte[] data = intent.getByteArrayExtra(PGBluetoothService.kCharacteristicData);

                // Empty or missing data is ignored. Only the standard Battery Level characteristic
                // (0x2A19) is acted on, and its first byte is taken as the percentage; a Java byte
                // is signed, so values 0 to 100 pass through unchanged.
                if (data != null && data.length > 0) {
                    /**
                     *  parse battery level
                     */
                    if (uuid.equals(PGGattAttributes.BATTERY_LEVEL)) {

                        /**
                         * update the battery level view
                         */
                        updateBattery(data[0]);

                        /**
                         * start notification acceleration data
                         */
                        mBluetoothLeService.enableNotifyAccData(true);

                        /**
                         * start RSSI reading
                         */
                        mHandler.postDelayed(new Runnable() {
                            // Posted 200 ms later rather than issued right after the notification
                            // request. After this first read, each acceleration notification
                            // triggers the next one.
                            public void run() {
                                mBluetoothLeService.readRemoteRssi();
                            }
                        }, 200);

                    }
                }

            } else if (PGBluetoothService.ACTION_DID_NOTIFY_CHARACTERISTIC.equals(action)) {

                // Acceleration notifications arrive only while the bottle moves, so the view and
                // the RSSI below update at that rate.
                String uuid = intent.getStringExtra(PGBluetoothService.kCharacteristicUUID);
                byte[] data = intent.getByteArrayExtra(PGBluetoothService.kCharacteristicData);

                // Only the acceleration characteristic is handled; notifications for any other
                // UUID are dropped without an RSSI read.
                if (data != null && data.length > 0) {

                    /**
                     *  parse acceleration characteristic
                     */
                    if (uuid.equals(PGGattAttributes.SENSOR_DATA)) {

                        /**
                         * update the xyz values of the renderer
                         */
                        updateData(data);

                        /* read remote RSSI */
                        mBluetoothLeService.readRemoteRssi();

                    }
                }

            } else if (PGBluetoothService.ACTION_DEVICE_DISCONNECTED.equals(action)) {

                /* At first close activity and return result to parent activity as
                 * we were connected to bottle.
                 */
                stopProgress();
                PGDataActivity.this.setResult(RESULT_TERMINATE);
                // RESULT_TERMINATE makes PGMainActivity restart scanning and tell the user the
                // bottle link ended.
                finish();

            }
        }
    };

    /**
     * Returns intent filter for selected actions.
     *
     * @return filter for intent object
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Every action compared in mGattUpdateReceiver must be added here, or its broadcasts never
        // arrive.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PGBluetoothService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(PGBluetoothService.ACTION_DID_READ_CHARACTERISTIC);
        intentFilter.addAction(PGBluetoothService.ACTION_DID_NOTIFY_CHARACTERISTIC);
        intentFilter.addAction(PGBluetoothService.ACTION_RSSI_UPDATE);
        intentFilter.addAction(PGBluetoothService.ACTION_DEVICE_DISCONNECTED);
        return intentFilter;
    }

    /**
     * Implements onCreate() callback method
     *
     * In this method we create this activity, including:
     * configuring ui elements, service connection and start a procedure of connecting.
     *
     * @param savedInstanceState instance saved in the case:
     *                           activity has been terminated automatically by the system resources,
     *                           and it has state saved onSaveInstanceState().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /**
         * bundle is given for super class
         */
        super.onCreate(savedInstanceState);

        /**
         * set the appropriate layout for this activity
         */
        setContentView(R.layout.activity_data);

        /**
         * set the navigation item '<'
         */
        ActionBar actionBar = getSupportActionBar();
        // The action bar can be absent depending on the theme, so the up arrow is optional.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        /**
         * initialize a gson instance for reading the device passed in the intent
         */
        Gson gson = new Gson();

        /**
         * obtain serialized string for PGPeripheralDevice object
         */
        String deviceStr = getIntent().getStringExtra("Device");

        /**
         * deserialize the object from string
         */
        mDevice = gson.fromJson(deviceStr, PGPeripheralDevice.class);

        /**
         * if the object was not obtained (intent fails) then finish().
         */
        if (mDevice == null) {
            // Gson returns null for a null string, so a missing "Device" extra ends up here.
            // mHandler is still null at this point, which is why onDestroy checks it.
            finish();
            return;
        }

        /**
         * set initial values to related fields
         * (rssi, battery, temperature).
         */
        initData(mDevice.getDeviceRssiValues(),
                mDevice.getScanData() != null ? mDevice.getScanData().temperature : 0);

        /**
         * initialize uiHandler with the current thread looper
         */
        mHandler = new Handler();

        /**
         * Checks if Bluetooth is supported on the device.
         */
        BluetoothManager bluetoothManager = (BluetoothManager)
                getSystemService(Context.BLUETOOTH_SERVICE);
        // If Bluetooth is missing or turned off, the activity finishes without binding the service
        // or registering the receiver; onDestroy relies on mServiceConnection staying null in that
        // case.
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            // Finishing here leaves mServiceConnection null, so onDestroy skips unregisterReceiver
            // and unbindService, which would otherwise fail for a receiver or binding that never
            // existed.
            finish();
        } else if (!bluetoothAdapter.isEnabled()) {
            /**
             * Checks Bluetooth is active on the device,
             * this check is needed in the case if Bluetooth
             * was deactivated after the scan activity was started.
             */
            finish();
        } else {

            /**
             * set listener for 'Info' text view,
             * to perform activity switching to the web site
             */
            TextView infoTextView = (TextView) findViewById(R.id.text_info);
            // Opens COMPANY_URL in whatever app handles ACTION_VIEW for web links.
            infoTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openWebURL(COMPANY_URL);
                }
            });

            /**
             * set listener for 'Map' text view,
             * to perform activity switching to the Google maps view
             */
            TextView mapTextView = (TextView) findViewById(R.id.map_text);
            mapTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMap();
                }
            });

            /**
             * create an opengl renderer and add it to LinearLayout
             */
            LinearLayout view = (LinearLayout) findViewById(R.id.cube_view);
            // mRenderer is created only on this path, so updateData keeps a null check for it.
            GLSurfaceView surfaceView = new GLSurfaceView(this);
            mRenderer = new PGRenderer(this);
            surfaceView.setRenderer(mRenderer);
            view.addView(surfaceView);

            /**
             * Initialize a service connection.
             * Here connection will be established when it will be connected.
             */
            initServiceConnection();

            /**
             * set BroadcastReceiver for catching specific broadcast actions
             */
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    /**
     * Performs activity switching to an external web site.
     *
     * @param inURL address of the web page to open
     */
    public void openWebURL(String inURL) {
        // startActivity throws ActivityNotFoundException if no app can handle the URI.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri
                .parse(inURL));

        startActivity(browse);
    }

    /**
     * Implements onResume() callback method
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Implements onPause() callback method
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Implements method for handling items selection in options menu:
     * <p/>
     * home - finish current activity and return back to parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing through the up arrow leaves the result as RESULT_CANCELED, so the caller
        // restarts scanning without a toast.
        boolean ret;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Starts the map activity if a location provider is enabled,
     * otherwise asks the user to enable one.
     */
    private void startMap() {

        // The map opens only if the GPS or network location provider is on; otherwise the dialog
        // offers the system location settings, and cancel does nothing.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        /**
         * check if any of Location providers is enabled
         */
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // notify user
            new AlertDialog.Builder(this)
                    .setTitle(R.string.gps_disabled)
                    .setMessage(R.string.gps_enable_text)
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_gps, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .show();
        } else {
            /* start of MapActivity */
            startActivity(new Intent(this, PGMapsActivity.class));
        }
    }

    /**
     * Implements onDestroy() callback method.
     */
    @Override
    public void onDestroy() {
        // Teardown runs in every finish path, including the early ones in onCreate, so each step
        // is guarded by a null check.
        super.onDestroy();
        /* remove connection timeout */
        if (mHandler != null) {
            mHandler.removeCallbacks(connectTimeout);
        }
        /* Unregister a BroadcastReciever, it is registered together with the service connection */
        if (mServiceConnection != null) {
            // The receiver is registered in the same branch that creates mServiceConnection, so
            // the connection field tells whether there is anything to unregister.
            unregisterReceiver(mGattUpdateReceiver);
        }
        /* Close gatt connection */
        if (mBluetoothLeService != null) {
            mBluetoothLeService.close();
        }
        /* Unbind a service */
        if (mServiceConnection != null) {
            // Unbinding after close() leaves the service holding no GATT link for this device.
            unbindService(mServiceConnection);
        }
    }

    /**
     * Initialize a serviceConnection for connect and communicate to BluetoothLeService
     */
    public void initServiceConnection() {
        /* Code to manage Service lifecycle. */
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // The cast holds only for the in-process binder returned by PGBluetoothService.
                mBluetoothLeService = ((PGBluetoothService.LocalBinder) service).getService();
                if (!mBluetoothLeService.initialize()) {
                    Log.e(TAG, "Unable to initialize Bluetooth");
                }
                /* Automatically connects to the device upon successful start-up initialization. */
                mBluetoothLeService.connect(mDevice.getBluetoothDevice().getAddress());
                // The timeout starts only once the connect request is issued, so the 25 s covers
                // connect plus service discovery.
                mHandler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
                // The dialog is shown here rather than in onCreate because the connect attempt
                // only starts once the service is bound.
                startProgress("Connecting...");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clearing the reference makes the null checks in the timeout, cancel listener and
                // onDestroy skip close() on a dead service.
                mBluetoothLeService = null;
                Log.e(TAG, "BluetoothLeService has been killed!");
            }
        };

        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then runs later on the
        // main thread.
        Intent gattServiceIntent = new Intent(this, PGBluetoothService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Shows a progress for user feedback and this progress will be canceled
     * if the back button is pressed.
     *
     * @param text message displays in the progress
     */
    private void startProgress(String text) {

        /* stop previous progress */
        stopProgress();

        /* start a new progress */
        mProgressDialog = new ProgressDialog(this);
        // Touches outside are ignored, so only the back button cancels. Cancelling closes the
        // connection and finishes with RESULT_CANCELED.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(text);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                /* Release Bluetooth resources */
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.close();
                }

                /* close current activity */
                finish();
            }
        });

        /* show in UI */
        mProgressDialog.show();
    }

    /**
     * Hide the progress from the UI
     */
    private void stopProgress() {
        // The field is cleared only after a showing dialog is dismissed; a dialog that was never
        // shown stays referenced until replaced.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Initializes all fields with values are obtained from
     * the scanned device advertisement data.
     *
     * @param rssi        initial RSSI value
     * @param temperature initial temperature value
     */
    private void initData(int rssi, double temperature) {

        /* Update RSSI */
        updateRSSI(rssi);

        /* Update battery */
        updateBattery(0);

        // Locale.ENGLISH keeps the decimal point, so 21.44 shows as "21.4 °C" whatever the device
        // locale.
        TextView temperatureTV = (TextView) findViewById(R.id.temperature_text_view);
        temperatureTV.setText(String.format(Locale.ENGLISH, "%.1f °C", temperature));
    }

    /**
     * Update the value in RSSI field with the smoothed RSSI value
     *
     * @param rssi new RSSI value
     */
    private void updateRSSI(int rssi) {

        // Created lazily because initData calls updateRSSI from onCreate before any other setup.
        if (mRssiList == null) {
            mRssiList = new ArrayList<>();
        }

        /* add the rssi value to list for further smoothing operation */
        if (mRssiList.size() <= 5) {
            // The first six values are appended while the list has 0 to 5 entries, so the
            // smoothing window is six readings.
            mRssiList.add(rssi);
        } else {
            // Once six values are held, the oldest slot is overwritten in turn, starting at index
            // 0. The reset below keeps the index within 0 to 5.
            mRssiList.set(mRssiUpdateCount++, rssi);
        }

        /* if we reach the max elements quantity we need to start to replace value */
        if (mRssiUpdateCount > 5) {
            /* clear iterator to return in the beginning of the list */
            mRssiUpdateCount = 0;
        }

        /* there we calculate average value in list for smoothing purposes */
        int sum = 0;
        // The average covers however many readings exist so far, between one and six.
        for (int rssiBuf : mRssiList) {
            sum += rssiBuf;
        }

        final int avrRssi;
        if (mRssiList.size() != 0) {
            // Integer division truncates toward zero: readings -60 and -61 sum to -121, and -121 /
            // 2 gives -60 dBm.
            avrRssi = sum / mRssiList.size();
        } else {
            avrRssi = rssi;
        }

        /* update field in activity ui */
        final TextView rssiTV = (TextView) findViewById(R.id.rssi_text_view);
        // The smoothed value, not the raw reading, drives both the text and the level icon.
        rssiTV.setText(String.format(Locale.ENGLISH, "%d dBm", avrRssi));

        /* update level image */
        final ImageView rssiIV = (ImageView) findViewById(R.id.rssi_image);
        // A missing RSSI extra defaults to -110, which maps to ic_level_0.
        rssiIV.setImageDrawable(getLevelImage(avrRssi));
    }

    /**
     * Update the battery level field in ui
     *
     * @param battery integer value as a battery level in percents
     */
    private void updateBattery(int battery) {
        /* update battery text */
        final TextView batteryTV = (TextView) findViewById(R.id.battery_text_view);
        // "%%" prints a literal percent sign, so 42 shows as "42 %". Initially 0 is shown until
        // the characteristic is read.
        batteryTV.setText(String.format(Locale.ENGLISH, "%d %%", battery));
        /* set image depending on battery value */
        final ImageView batteryIV = (ImageView) findViewById(R.id.battery_image);
        // The icon comes from the same value as the text.
        batteryIV.setImageDrawable(getBatteryImage(battery));
    }

    /**
     * Sum the acceleration data, and assign it to the renderer of acceleration data
     *
     * @param data array byte of 4 values
     *             first byte - not used here
     *             second byte - x variable of acceleration
     *             third byte - y variable of acceleration
     *             fourth byte - z variable of acceleration
     */
    private void updateData(byte[] data) {

        // Packets shorter than four bytes are ignored; byte 0 is skipped and bytes 1 to 3 are x, y
        // and z.
        if (data != null && data.length >= 4) {

            // Each axis is a signed byte, so values range from -128 to 127.
            int x = data[1];
            int y = data[2];
            int z = data[3];

            // Values accumulate for the life of this activity; PGAccData converts them into the x,
            // y, z values passed to the renderer.
            if (mAccData == null) {
                mAccData = new PGAccData();
            }

            /* add data to accumulator */
            mAccData.addData(x, y, z);
            /* set data to renderer block to draw it */
            if (mRenderer != null) {
                // The renderer is null when the GL view was never created.
                mRenderer.setAngel(mAccData.getX(), mAccData.getY(), mAccData.getZ());
            }
        }
    }

    /**
     * Gets a drawable image for appropriate signal strength
     *
     * @param signalStrength RSSI value for the drawable image
     * @return one of the six drawable images of ic_level_xx
     */
    private Drawable getLevelImage(int signalStrength) {
        // Bands are 10 dB wide: at -55 or above ic_level_100, down to -95 ic_level_20, below that
        // ic_level_0. For example, -70 falls in the -65 to -75 band and gives ic_level_60.
        return (signalStrength >= -55) ? getResources().getDrawable(
                R.drawable.ic_level_100) : (signalStrength < -55 && signalStrength >= -65) ?
                getResources().getDrawable(R.drawable.ic_level_80) : (signalStrength < -65 && signalStrength >= -75) ?
                getResources().getDrawable(R.drawable.ic_level_60) : (signalStrength < -75 && signalStrength >= -85) ?
                getResources().getDrawable(R.drawable.ic_level_40) : (signalStrength < -85 && signalStrength >= -95) ?
                getResources().getDrawable(R.drawable.ic_level_20) : getResources().getDrawable(R.drawable.ic_level_0);
    }

    /**
     * Gets a drawable image for appropriate battery level
     *
     * @param level battery level in percents
     * @return one of the drawable images of ic_battery_xx
     */
    private Drawable getBatteryImage(int level) {

        // At 75 or above ic_battery_100, 50 to 74 ic_battery_75, 25 to 49 ic_battery_50, 5 to 24
        // ic_battery_25, and anything lower, including negatives, ic_battery_0.
        return (level >= 75) ? getResources().getDrawable(
                R.drawable.ic_battery_100) : (level < 75 && level >= 50) ?
                getResources().getDrawable(R.drawable.ic_battery_75) : (level < 50 && level >= 25) ?
                getResources().getDrawable(R.drawable.ic_battery_50) : (level < 25 && level >= 5) ?
                getResources().getDrawable(R.drawable.ic_battery_25) : getResources().getDrawable(R.drawable.ic_battery_0);
    }
}
