package com.galdelor.pg.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelor.pg.R;
import com.galdelor.pg.adapters.PGLeDeviceListAdapter;
import com.galdelor.pg.model.PGPeripheralDevice;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

/**
 * This is a class for an activity with a list view
 * displays scanning items devices,
 * intercepts the onClick(),
 * and starts the proper activity.
 * <p/>
 * This is a UI class,
 * so it is responsible for presenting information(devices)
 * to the user and handling the user’s interaction with that information.
 * <p/>
 * This activity uses a BluetoothAdapter.LeScanCallback
 * to execute codes on scan results.
 */

public class PGMainActivity extends AppCompatActivity {

    /** Bluetooth */
    private BluetoothAdapter mBluetoothAdapter;

    /** REQUEST_ENABLE_BT is an integer value constant to let user enables Bluetooth
     * using popup 'Enable Bluetooth'.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /** REQUEST_DATA is an integer value constant to let start DataActivity
     * when user clicks on list item.
     */
    private static final int REQUEST_DATA = 2;

    /**
     * With zero delay the restart still goes through the handler queue, so it runs after
     * scanTimeout returns rather than inside it.
     */
    private static final int SCAN_PAUSE = 0;

    /**
     * Set up SCAN_TIMEOUT
     */
    private static final int SCAN_TIMEOUT = 20 * 1000;
    /**
     * Interval in milliseconds between device status checks.
     */
    private static final int CHECK_STATUS = 3000;

    public static final String SUPPORTED_DEVICE1  = "AD";

    /**
     * Handler bound to the main thread,
     * used to set repeated tasks on the main thread.
     */
    private Handler mHandler;

    /**
     * This is the adapter of the ListView that displays scanned devices info.
     */
    private PGLeDeviceListAdapter mScanAdapter;

    /**
     * Stop scanning status textView
     */
    private TextView mEmptyTextView;

    /**
     * Detected sensors number
     */
    private TextView mSensorsNumberTextView;

    /**
     * Whenever a scan record is found by the BluetoothAdapter,
     * this is the callback that will be used to give the activity that record.
     * The same callback is used for mBluetoothAdapter.startLeScan(mLeScanCallback)
     * and stopLeScan(mLeScanCallback), so a reference to it is kept in an instance variable.
     * In the onLeScan(), there are runOnUiThread calls
     * to have all manipulations done on the ui specifically on the ui thread.
     *
     * @see BluetoothAdapter.LeScanCallback
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Scan results can arrive off the main thread, and the adapter and views may only
                // be touched on the UI thread.
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The empty text is cleared and the count refreshed only when the
                            // adapter reports the result as a change.
                            if(mScanAdapter.updatePeripheralDevice(device, rssi, scanRecord)){
                                mEmptyTextView.setText("");
                                showDetectedSensorsNumber();
                            }
                        }
                    });
                }
            };

    /**
     * Create scanTimeout Runnable block,
     * with implementation of canceling the search and start again.
     */
    private Runnable scanTimeout = new Runnable() {
        // The scan runs in 20 s cycles: stop, then restart at once through startScanHandler.
        @Override
        public void run() {
            /** Stop scan, start scan again */
            startScan(false);
            // Removing a pending start first keeps at most one restart queued.
            mHandler.removeCallbacks(startScanHandler);
            // startScan(true) then posts the next scanTimeout, which continues the loop.
            mHandler.postDelayed(startScanHandler, SCAN_PAUSE);
        }
    };

    /**
     * Create startScanHandler Runnable block to run startScan(true) method.
     */
    private Runnable startScanHandler = new Runnable() {
        @Override
        public void run() {
            startScan(true);
        }
    };

    /**
     * This is a Runnable which checks the status of the listed devices
     * and refreshes the list when it has changed,
     * this Runnable is going to run the repeated task on the main Handler thread.
     */
    private Runnable startCheckStatus = new Runnable() {

        // The check reschedules itself every 3 s and stops only when onDestroy removes it.
        @Override
        public void run() {
            if(mScanAdapter != null)
                if (mScanAdapter.checkStatus(null)) {
                    mScanAdapter.notifyDataSetChanged();
                }
            // Removing before reposting keeps a single pending instance even if the loop is
            // started again from onActivityResult.
            mHandler.removeCallbacks(startCheckStatus);
            mHandler.postDelayed(startCheckStatus, CHECK_STATUS);
        }
    };

    /**
     * Implements onCreate() callback method.
     *
     * In this method we create this activity, including:
     * configuring ui elements, handler, adapters and start a timer for scanning loop.
     *
     * @param savedInstanceState instance saved in the case:
     *                           activity has been terminated automatically by the system resources,
     *                           and it has state saved onSaveInstanceState().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* bundle is given for super class */
        super.onCreate(savedInstanceState);

        /* set the appropriate layout for this activity */
        setContentView(R.layout.activity_main);

        /* obtain link to the emptyTextView,
         * which will be showing when a list will be empty
         */
        mEmptyTextView = (TextView) findViewById(R.id.empty_list);

        /* obtain link to the TextView which
         *  displays the number of detect devices.
         */
        mSensorsNumberTextView = (TextView) findViewById(R.id.sensors_number);

        /* initialize adapter */
        mScanAdapter = new PGLeDeviceListAdapter(this);

        /* set this adapter to ListView */
        final ListView listView = (ListView) findViewById(R.id.devices_list);
        listView.setFooterDividersEnabled(true);
        /* set the explicit device selection listener */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The list has no header views, so position indexes the adapter's device list
            // directly.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /* obtain current list of devices, that are displays in the ListView */
                List<PGPeripheralDevice> devicesList = mScanAdapter.getLeDevices();
                /* obtain clicked device in order of identifier */
                PGPeripheralDevice device = devicesList.get(position);

                /* check for connection to the device is possible */
                if(device.getStatus().equals("OFFLINE")){
                    // A device whose status string equals "OFFLINE" is not connected to; the scan
                    // keeps running.
                    Toast.makeText(PGMainActivity.this, "Sorry, bottle is offline!", Toast.LENGTH_SHORT).show();
                } else {

                    /* initialize a gson instance for putting the device to intent */
                    Gson gson = new Gson();

                    /* serialize the PGPeripheralDevice class object to string, */
                    String deviceStr = gson.toJson(device);
                    /* prepare intent for starting DataActivity and put the serialized device there, */
                    Intent intent = new Intent(PGMainActivity.this, PGDataActivity.class);

                    // PGDataActivity reads this JSON under the same "Device" key and finishes if
                    // it cannot be parsed.
                    intent.putExtra("Device", deviceStr);
                    /* this is a callback type method, so it returns a result,
                     * it is easy to identify it,
                     * using the request code REQUEST_DATA.
                     */
                    startActivityForResult(intent, REQUEST_DATA);
                    // Scanning stops while the data activity connects. startScan(false) also drops
                    // the pending scanTimeout, and onActivityResult restarts the scan.
                    startScan(false);
                }
            }
        });
        listView.setAdapter(mScanAdapter);

        mHandler = new Handler();

        /* check whether the platform supports Bluetooth LE. */
        if (!getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Without BLE the activity finishes before any adapter or scan loop is set up.
            Toast.makeText(this, getString(R.string.toast_ble_not_supported),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            /* initialize a Bluetooth adapter */
            BluetoothManager bluetoothManager = (BluetoothManager)
                    getSystemService(Context.BLUETOOTH_SERVICE);
            // mHandler is already set, so onDestroy can remove callbacks on every finish path.
            mBluetoothAdapter = bluetoothManager.getAdapter();

            /* Checks if Bluetooth is supported on the device. */
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, getString(R.string.toast_bluetooth_not_supported),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The enable dialog runs asynchronously, so the scan loop below starts even while
                // Bluetooth is off.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                // It is called again on RESULT_OK; startScan and the status loop remove their
                // pending runnables first, so timers do not stack.
                startSyncAllDevices();
            }
        }
    }

    /**
     * In this method we start timers for loops of scan and check device status procedures.
     */
    private void startSyncAllDevices() {
        // The status check starts only after CHECK_STATUS, not at once.
        startScan(true);
        // start a timer to perform a periodic check of device status in the list
        mHandler.removeCallbacks(startCheckStatus);
        // Any earlier pending check is removed first, so repeated calls keep one loop.
        mHandler.postDelayed(startCheckStatus, CHECK_STATUS);
    }

    /**
     * Implements method for creating an options menu from R.menu.menu_main,
     * in particular there is only single option: about.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* calls from menu resources(menu_main.xml file) */
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Implements method for handling items selection in options menu,
     * creates an about application dialog with short description and versions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /* handle item selection */
        if (item.getItemId() == R.id.action_about) {
            // Looking up this app's own package can still declare NameNotFoundException; it is
            // only logged.
            try {
                PackageManager manager = getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                String text = getString(R.string.about_app) + "\n\n" +
                        getString(R.string.about_version) + " " + info.versionName + " " +
                        getString(R.string.about_code) + " " + info.versionCode;
                AlertDialog aboutDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.about)
                        .setMessage(text)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();

                // The message view exists only after show(), so it is centred afterwards.
                TextView textView = (TextView) aboutDialog.findViewById(android.R.id.message);
                if (textView != null) textView.setGravity(Gravity.CENTER);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the results of the Bluetooth enable request and of PGDataActivity.
     *
     * @see #startSyncAllDevices()
     * @see #startActivityForResult(Intent, int)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Declining to enable Bluetooth closes the app.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startSyncAllDevices();
        } else if (requestCode == REQUEST_DATA) { /* result from DataActivity intent */
            // Scanning restarts after every PGDataActivity result, including RESULT_CANCELED from
            // back or cancelled progress, which shows no toast.
            startScan(true);
            if (resultCode == PGDataActivity.RESULT_TIMEOUT) {
                Toast.makeText(this, "Connect timeout!", Toast.LENGTH_LONG).show();
            } else if (resultCode == PGDataActivity.RESULT_TERMINATE) {
                Toast.makeText(this, "Bottle has been terminated!!", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; "no" dismisses the dialog without leaving.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_quit)
                .setMessage(R.string.dialog_quit_massage)
                .setNegativeButton(R.string.dialog_no, null)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The qualified super call runs the default back behaviour, because a
                        // plain call here would reach the listener's own class.
                        PGMainActivity.super.onBackPressed();
                    }
                }).show();
    }

    /**
     * This method implements onDestroy() cycle callback method,
     * In this method we stop scanning and remove all callbacks.
     */
    @Override
    public void onDestroy() {
        // mHandler is set before every finish path in onCreate, so it is never null here.
        super.onDestroy();
        /** stop bluetooth scan */
        startScan(false);
        /** remove scan timeout */
        mHandler.removeCallbacks(scanTimeout);
        /** release scan period pause */
        mHandler.removeCallbacks(startScanHandler);
        /** stop check device status loop  */
        mHandler.removeCallbacks(startCheckStatus);
    }

    /**
     * Start or stop device scanning.
     */
    private void startScan(boolean scan) {
        // Removed first so each call leaves at most one pending scanTimeout.
        mHandler.removeCallbacks(scanTimeout);
        if (scan) {
            /* The same callback LeScanCallback is used to start and stop scanning. */
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            /**
             * After SCAN_TIMEOUT the scan is stopped and started again.
             */
            mHandler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        } else {
            // Stopping needs the same callback instance that started the scan.
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * This method update and displays the number of detect devices.
     */
    private void showDetectedSensorsNumber() {
        // The count is the adapter's item count, for example "3 bottle(s) detected".
        mSensorsNumberTextView.setText(String.format(Locale.ENGLISH, "%d bottle(s) detected",
                mScanAdapter.getCount()));
        mScanAdapter.notifyDataSetChanged();
    }
}
