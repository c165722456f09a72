package com.galdelor.pg.bluetooth;

import static com.galdelor.pg.PGApps.ADDRESS;
import static com.galdelor.pg.PGApps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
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
        assertFalse(service.connect(ADDRESS));
        assertTrue(service.initialize());
        assertTrue(service.connect(ADDRESS));
        assertFalse("no services before discovery", service.readBatteryLevel());

        List<BluetoothGatt> links = shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(ADDRESS)).getBluetoothGatts();
        BluetoothGatt gatt = links.get(0);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133,
                BluetoothProfile.STATE_CONNECTED);
        assertEquals(PGBluetoothService.STATE_DISCONNECTED, service.getConnectionState());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(PGBluetoothService.ACTION_DEVICE_DISCONNECTED,
                shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }
}
