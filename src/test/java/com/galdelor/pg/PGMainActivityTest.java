/*
 * Checks the bottle list screen in Robolectric, from its launch checks for Bluetooth LE support,
 * an adapter and a switched-on radio, through scanning, listing and tapping bottles, to its menu
 * and back-key dialogs. Bottles appear through PGBottle.advertise, and whether the list is
 * scanning is read from the adapter's registered LE scan callbacks. Time moves only as the main
 * looper is idled, which drives the scan restarts and the online and offline status of rows.
 */
package com.galdelor.pg;

import static com.galdelor.pg.PGApps.ADDRESS;
import static com.galdelor.pg.PGApps.app;
import static com.galdelor.pg.PGApps.idle;
import static com.galdelor.pg.PGApps.launch;
import static com.galdelor.pg.PGApps.list;
import static com.galdelor.pg.PGApps.startList;
import static com.galdelor.pg.PGApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelor.pg.activities.PGDataActivity;
import com.galdelor.pg.activities.PGMainActivity;
import com.galdelor.pg.bottle.PGBottle;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PGMainActivityTest {

    /**
     * True while at least one LE scan callback is registered with the shadow adapter, which is how
     * a running scan shows.
     */
    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    /**
     * Reads a TextView inside the row at the given position; the list must be laid out first, as
     * PGApps.list does, or the row does not exist.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void startScansWithBluetoothOn() {
        startList();
        assertTrue(scanning());
    }

    @Test
    public void startWithoutBleToastsAndCloses() {
        // Built without PGApps.launch, which is what declares the Bluetooth LE feature, so the LE
        // check fails and the screen closes.
        Activity activity = Robolectric.buildActivity(PGMainActivity.class).setup().get();
        assertEquals(app().getString(R.string.toast_ble_not_supported),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutAdapterToastsAndCloses() {
        // Here the LE feature is declared but no adapter exists, so the LE check passes and the
        // adapter check is the one that fails.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        shadowOf(app().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity activity = Robolectric.buildActivity(PGMainActivity.class).setup().get();
        assertEquals(app().getString(R.string.toast_bluetooth_not_supported),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableAndClosesWhenDeclined() {
        PGMainActivity activity = launch(false).get();
        // With the radio off, the screen asks for it through startActivityForResult instead of
        // scanning.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        // Declining the request leaves the list nothing to do, so it closes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothEnabledWhenAskedStartsScanning() {
        PGMainActivity activity = launch(false).get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The adapter is switched on before the OK result arrives, as the system would do when the
        // user accepts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        assertTrue(scanning());
    }

    @Test
    public void scanListsBottlesSortedByAddress() {
        PGMainActivity activity = startList();
        // Before any bottle is heard, the empty view reads the scanning text.
        assertEquals(app().getString(R.string.scanning), text(activity, R.id.empty_list));
        PGBottle second = new PGBottle(ADDRESS);
        second.setTemperature(25.0);
        second.setRssi(-70);
        second.advertise();
        // The first bottle has the higher address, so although it was advertised first, sorting
        // puts the one ending in 01 at row 0.
        new PGBottle("00:11:22:33:44:01").advertise();

        ListView list = list(activity);
        assertEquals(2, list.getChildCount());
        // Once rows exist the empty view's text is blanked.
        assertEquals("", text(activity, R.id.empty_list));
        assertEquals("2 bottle(s) detected", text(activity, R.id.sensors_number));
        assertEquals("00:11:22:33:44:01", row(list, 0, R.id.address));
        assertEquals(ADDRESS, row(list, 1, R.id.address));
        assertEquals("25.0 °C", row(list, 1, R.id.temperature));
        assertEquals("-70 dBm", row(list, 1, R.id.rssi));
        // The row's time is the advertisement's arrival on Robolectric's clock as HH:mm:ss; the
        // clock does not move between advertising and this check.
        assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(ShadowSystem.currentTimeMillis())),
                row(list, 1, R.id.time));
        TextView status = list.getChildAt(1).findViewById(R.id.status);
        assertEquals("ONLINE", status.getText().toString());
        assertEquals(app().getColor(R.color.colorOnline), status.getCurrentTextColor());
    }

    @Test
    public void scanListsOnlyBottlesNamedAD() {
        PGMainActivity activity = startList();
        PGBottle other = new PGBottle(ADDRESS);
        // Only the name changes, so the name filter alone keeps this device out of the list.
        shadowOf(other.getDevice()).setName("Headset");
        other.advertise();
        assertEquals(0, list(activity).getChildCount());
        assertEquals(app().getString(R.string.scanning), text(activity, R.id.empty_list));
    }

    @Test
    public void scanRestartsEveryTwentySeconds() {
        PGMainActivity activity = startList();
        // 61 s crosses three twenty-second restarts; a bottle advertised afterwards is still
        // listed, so a scan is running after them.
        idle(Duration.ofSeconds(61));
        new PGBottle(ADDRESS).advertise();
        assertEquals(1, list(activity).getChildCount());
    }

    @Test
    public void unseenBottleTurnsOfflineAndBackOnline() {
        PGMainActivity activity = startList();
        PGBottle bottle = new PGBottle(ADDRESS);
        bottle.advertise();
        // At 3 s the bottle is still online; by 6 s it is past the five-second limit seen in
        // PGLeDeviceListAdapterTest.
        idle(Duration.ofSeconds(3));
        assertEquals("ONLINE", row(list(activity), 0, R.id.status));

        idle(Duration.ofSeconds(3));
        TextView status = list(activity).getChildAt(0).findViewById(R.id.status);
        assertEquals("OFFLINE", status.getText().toString());
        assertEquals(app().getColor(R.color.colorOffline), status.getCurrentTextColor());

        // A fresh advertisement turns the row online again at once, with no idling.
        bottle.advertise();
        assertEquals("ONLINE", row(list(activity), 0, R.id.status));
    }

    @Test
    public void tappingOfflineBottleOnlyToasts() {
        PGMainActivity activity = startList();
        new PGBottle(ADDRESS).advertise();
        // Six seconds without advertising leaves the row offline before it is tapped.
        idle(Duration.ofSeconds(6));
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Sorry, bottle is offline!", ShadowToast.getTextOfLatestToast());
        // Nothing is started and the scan keeps going, so the list stays usable.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(scanning());
    }

    @Test
    public void tappingOnlineBottleStopsScanAndOpensData() {
        PGMainActivity activity = startList();
        new PGBottle(ADDRESS).advertise();
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PGDataActivity.class.getName(), intent.getComponent().getClassName());
        // The bottle travels as JSON in the Device extra; its bluetoothDevice field holds the
        // address.
        assertEquals(ADDRESS, JsonParser.parseString(intent.getStringExtra("Device"))
                .getAsJsonObject().get("bluetoothDevice").getAsString());
        // The scan is stopped before the data screen takes over the device.
        assertFalse(scanning());
    }

    @Test
    public void aboutShowsVersion() {
        PGMainActivity activity = startList();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The about text is followed by the version name and code on their own line.
        assertEquals(app().getString(R.string.about_app) + "\n\nVersion 1.0 Code 1",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backAsksBeforeQuitting() {
        PGMainActivity activity = startList();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.dialog_quit), shadowOf(dialog).getTitle().toString());
        // The negative button keeps the list open; a second back press and the positive button
        // close it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog clicks post their work to the main looper, so it is idled before checking whether
        // the screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
