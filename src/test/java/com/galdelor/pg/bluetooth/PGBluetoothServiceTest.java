/*
 * Tests PGBluetoothService directly, without any activity, by calling the GATT callback it
 * registered through Robolectric's shadow of the connection it opens. One test checks that connect
 * needs initialize first and that a failed connection status ends the link. The other checks that
 * a read refused by the stack, or left unanswered, is cleared, so later reads and later links are
 * not blocked.
 */
package com.galdelor.pg.bluetooth;

import static com.galdelor.pg.PGApps.ADDRESS;
import static com.galdelor.pg.PGApps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PGBluetoothServiceTest {

    @Test
    public void gattErrorEndsTheLink() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PGBluetoothService service = Robolectric.setupService(PGBluetoothService.class);
        // connect returns false until initialize has run, and true afterwards.
        assertFalse(service.connect(ADDRESS));
        assertTrue(service.initialize());
        assertTrue(service.connect(ADDRESS));
        // Without discovered services there is no battery characteristic to read.
        assertFalse("no services before discovery", service.readBatteryLevel());

        List<BluetoothGatt> links = shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(ADDRESS)).getBluetoothGatts();
        BluetoothGatt gatt = links.get(0);
        // A non-success status ends the link even though the state says connected: the service
        // reports disconnected, closes the GATT and broadcasts ACTION_DEVICE_DISCONNECTED.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133,
                BluetoothProfile.STATE_CONNECTED);
        assertEquals(PGBluetoothService.STATE_DISCONNECTED, service.getConnectionState());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(PGBluetoothService.ACTION_DEVICE_DISCONNECTED,
                shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }

    /** A link from connect, its services discovered. */
    private static BluetoothGatt link(PGBluetoothService service, BluetoothGattService battery) {
        assertTrue(service.connect(ADDRESS));
        List<BluetoothGatt> links = shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(ADDRESS)).getBluetoothGatts();
        // Each connect opens a new GATT on the device, so the last one is the link just made.
        BluetoothGatt gatt = links.get(links.size() - 1);
        // The service becomes discoverable before the connected callback reports success, so it is
        // there when discovery runs.
        shadowOf(gatt).addDiscoverableService(battery);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    @Test
    public void refusedOrUnansweredReadsBlockNoLaterRead() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PGBluetoothService service = Robolectric.setupService(PGBluetoothService.class);
        assertTrue(service.initialize());
        // One battery service holding a readable level and a notify-only sensor value.
        BluetoothGattService battery = new BluetoothGattService(
                PGGattAttributes.UUID_BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(
                PGGattAttributes.UUID_BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        battery.addCharacteristic(level);
        BluetoothGattCharacteristic sensor = new BluetoothGattCharacteristic(
                PGGattAttributes.UUID_SENSOR, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        battery.addCharacteristic(sensor);

        BluetoothGatt gatt = link(service, battery);
        // A refused read must not leave the service waiting for an answer.
        assertFalse("the stack refuses to read a notify-only value",
                service.readCharacteristic(sensor));
        // the level has no value yet, so this read stays unanswered
        assertTrue("a refused read holds up no other", service.readBatteryLevel());
        // The earlier read is still pending, so a second one is turned down.
        assertFalse(service.readBatteryLevel());

        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        // Dropping the link must clear the pending read; the level now has a value, so the new
        // link's read can be answered.
        level.setValue(new byte[]{80});
        gatt = link(service, battery);
        assertTrue("a new link reads", service.readBatteryLevel());
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        // After the disconnect the service has no link to read through.
        assertFalse("no read through a closed link", service.readBatteryLevel());
    }
}
