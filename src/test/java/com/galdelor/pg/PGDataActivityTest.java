/*
 * Drives the bottle data screen in Robolectric. Each test opens it from the list's first row
 * through PGApps.openFirstRow, so PGDataActivity reads its bottle from the intent the list sent
 * and binds a PGBluetoothService that the test created. The PGBottle answers on the device's link.
 * Time moves only when the main looper is idled, which is how timeouts, signal averages and
 * dialogs are checked. Tests that leave the screen pass its result code back to the list and check
 * that the list scans again.
 */
package com.galdelor.pg;

import static com.galdelor.pg.PGApps.ADDRESS;
import static com.galdelor.pg.PGApps.app;
import static com.galdelor.pg.PGApps.idle;
import static com.galdelor.pg.PGApps.openFirstRow;
import static com.galdelor.pg.PGApps.startList;
import static com.galdelor.pg.PGApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.galdelor.pg.activities.PGDataActivity;
import com.galdelor.pg.activities.PGMainActivity;
import com.galdelor.pg.activities.PGMapsActivity;
import com.galdelor.pg.bottle.PGBottle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PGDataActivityTest {
    /**
     * Built fresh for each test; its device is the one the data screen connects to.
     */
    private PGBottle mBottle;
    private PGMainActivity mList;

    @Before
    public void setUp() {
        mList = startList();
        mBottle = new PGBottle(ADDRESS);
        mBottle.setTemperature(21.5);
        mBottle.setRssi(-60);
        mBottle.setBattery(42);
        // Advertising after the list has started gives it the row that openFirstRow taps, and the
        // -60 dBm set here is the scan's reading that later enters the signal average.
        mBottle.advertise();
    }

    /**
     * Returns the drawable resource id that the ImageView's current image was created from, so
     * icons are compared by resource rather than by pixels.
     */
    private static int icon(Activity activity, int id) {
        ImageView image = activity.findViewById(id);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * The first GATT connection opened on the bottle's device, which is the one the data screen
     * made; tests check whether it is connected or closed.
     */
    private BluetoothGatt link() {
        return shadowOf(mBottle.getDevice()).getBluetoothGatts().get(0);
    }

    /** Hands the data screen's result back to the list, as Android does. */
    private void returnToList(PGDataActivity data) {
        assertTrue(data.isFinishing());
        // receiveResult delivers the data screen's result code to the list's onActivityResult,
        // matched by the intent the list started; no result data is passed.
        shadowOf(mList).receiveResult(new Intent(app(), PGDataActivity.class),
                shadowOf(data).getResultCode(), null);
        // Whatever the result code, the list is expected to restart its scan once the data screen
        // is gone.
        assertTrue("the list scans again", !shadowOf(BluetoothAdapter.getDefaultAdapter())
                .getLeScanCallbacks().isEmpty());
    }

    @Test
    public void dataScreenShowsBatteryAndSignal() {
        // Set after setUp advertised, so the scan saw -60 while the link reads -72.
        mBottle.setRssi(-72);
        PGDataActivity data = openFirstRow(mList).get();
        assertEquals("21.5 °C", text(data, R.id.temperature_text_view));
        assertEquals("42 %", text(data, R.id.battery_text_view));
        // A 42 % battery is drawn with the 50 icon, and the -66 dBm average falls on the 60 level
        // icon.
        assertEquals(R.drawable.ic_battery_50, icon(data, R.id.battery_image));
        // the scan's -60 and the link's -72 average to -66
        assertEquals("-66 dBm", text(data, R.id.rssi_text_view));
        assertEquals(R.drawable.ic_level_60, icon(data, R.id.rssi_image));
        assertTrue(shadowOf(link()).isConnected());
    }

    @Test
    public void bottleHeardWithoutSensorDataOpens() {
        // Waiting past 500 ms lets the list accept another advertisement from the same device,
        // since updates within 500 ms are ignored (see PGLeDeviceListAdapterTest).
        idle(Duration.ofMillis(600));
        // Calls every registered scan callback directly with a bare scan record that holds no
        // sensor data, in place of setUp's advertisement.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter())
                .getLeScanCallbacks()) {
            scan.onLeScan(mBottle.getDevice(), -60, new byte[]{3, 0x09, 'A', 'D'});
        }
        // Lets the list process the posted update before the row is tapped.
        idle(Duration.ofMillis(10));
        PGDataActivity data = openFirstRow(mList).get();
        // The screen still opens: the temperature falls back to 0.0 °C while the battery shows the
        // bottle's 42 %.
        assertEquals("0.0 °C", text(data, R.id.temperature_text_view));
        assertEquals("42 %", text(data, R.id.battery_text_view));
    }

    @Test
    public void dataScreenShowsConnectingUntilDiscovery() {
        // With the interceptor cleared, the connection never completes, so the progress dialog is
        // still up after openFirstRow's 300 ms.
        shadowOf(mBottle.getDevice()).setGattConnectionInterceptor(null);
        openFirstRow(mList);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Connecting...", shadowOf(progress).getMessage());
    }

    @Test
    public void signalIsTheAverageOfTheLastSixReadings() {
        PGDataActivity data = openFirstRow(mList).get();
        // Opening already recorded -60 readings from the scan and the link; from here on every
        // reading is -90.
        mBottle.setRssi(-90);
        for (int i = 0; i < 6; i++) {
            // Each tilt sends a sensor update that adds one -90 reading; after six, no -60 is left
            // in the six-reading window, so the average is exactly -90.
            mBottle.tilt(0, 0, 64);
            idle(Duration.ofMillis(10));
        }
        assertEquals("-90 dBm", text(data, R.id.rssi_text_view));
        // A -90 dBm average shows the 20 level icon.
        assertEquals(R.drawable.ic_level_20, icon(data, R.id.rssi_image));
    }

    @Test
    public void connectTimeoutReturnsToList() {
        shadowOf(mBottle.getDevice()).setGattConnectionInterceptor(null);
        PGDataActivity data = openFirstRow(mList).get();
        // openFirstRow already idled 300 ms, so 24.3 s have passed and the timeout has not fired;
        // the next second crosses it.
        idle(Duration.ofSeconds(24));
        assertTrue(!data.isFinishing());
        idle(Duration.ofSeconds(1));
        assertEquals(PGDataActivity.RESULT_TIMEOUT, shadowOf(data).getResultCode());
        // Timing out closes the pending link as well as finishing with RESULT_TIMEOUT.
        assertTrue(shadowOf(link()).isClosed());
        returnToList(data);
        assertEquals("Connect timeout!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottleDisconnectReturnsToList() {
        PGDataActivity data = openFirstRow(mList).get();
        // A disconnect from the bottle's side ends the screen with RESULT_TERMINATE.
        mBottle.disconnect();
        idle(Duration.ofMillis(10));
        assertEquals(PGDataActivity.RESULT_TERMINATE, shadowOf(data).getResultCode());
        returnToList(data);
        assertEquals("Bottle has been terminated!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingProgressClosesLink() {
        shadowOf(mBottle.getDevice()).setGattConnectionInterceptor(null);
        PGDataActivity data = openFirstRow(mList).get();
        // Cancelling the connecting dialog closes the pending link and finishes the screen with
        // plain RESULT_CANCELED.
        ShadowDialog.getLatestDialog().cancel();
        idle(Duration.ofMillis(10));
        assertTrue(shadowOf(link()).isClosed());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(data).getResultCode());
        returnToList(data);
    }

    @Test
    public void upArrowReturnsToList() {
        PGDataActivity data = openFirstRow(mList).get();
        // The action bar's up item finishes the screen like the other exits; its result code is
        // not checked here.
        shadowOf(data).clickMenuItem(android.R.id.home);
        returnToList(data);
    }

    @Test
    public void infoOpensCompanySite() {
        PGDataActivity data = openFirstRow(mList).get();
        // The info text starts an ACTION_VIEW intent for a fixed web address; only the intent is
        // checked.
        data.findViewById(R.id.text_info).performClick();
        Intent intent = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.company.example", intent.getDataString());
    }

    @Test
    public void mapWithLocationOffAsksForSettings() {
        ShadowLocationManager location = shadowOf(app().getSystemService(LocationManager.class));
        // With both GPS and network providers off there is no location source, so the map is not
        // opened and a dialog appears instead.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        PGDataActivity data = openFirstRow(mList).get();
        data.findViewById(R.id.map_text).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.gps_disabled), shadowOf(dialog).getTitle().toString());
        // The positive button sends the user to the system location settings; idling lets the
        // click's posted work run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(10));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(data).getNextStartedActivity().getAction());
    }

    @Test
    public void mapMarksLastKnownLocation() {
        LocationManager manager = app().getSystemService(LocationManager.class);
        // Only GPS is enabled and given a last known location, so PGMapsActivity finds a fix on
        // its first lookup without trying the network provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PGDataActivity data = openFirstRow(mList).get();
        data.findViewById(R.id.map_text).performClick();

        Intent intent = shadowOf(data).getNextStartedActivity();
        assertEquals(PGMapsActivity.class.getName(), intent.getComponent().getClassName());
        // The data screen only starts PGMapsActivity; the test builds it from that intent itself,
        // as Android would.
        PGMapsActivity maps = Robolectric.buildActivity(PGMapsActivity.class, intent).setup().get();
        idle(Duration.ofMillis(10));
        String map = text(maps, R.id.map);
        // Once the map is ready, onMapReady has placed a marker, and the map view's text lists its
        // coordinates at six decimals, 52.52 as 52.520000.
        assertTrue(map, map.startsWith("Marker 52.520000, 13.405000"));
    }
}
