/*
 * Exercises PGLeDeviceListAdapter on its own, fed directly with PGBottle's device and scan record,
 * with a plain Activity as its context and time moved by the main looper. It covers the 500 ms
 * throttle on repeated advertisements, the refusal of unnamed devices, and the offline check that
 * spares the device passed to checkStatus.
 */
package com.galdelor.pg.adapters;

import static com.galdelor.pg.PGApps.ADDRESS;
import static com.galdelor.pg.PGApps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galdelor.pg.bottle.PGBottle;
import com.galdelor.pg.model.PGPeripheralDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PGLeDeviceListAdapterTest {
    private final PGLeDeviceListAdapter mAdapter =
            new PGLeDeviceListAdapter(Robolectric.buildActivity(Activity.class).setup().get());
    private final PGBottle mBottle = new PGBottle(ADDRESS);

    @Test
    public void advertisementsWithin500msAreIgnored() {
        assertTrue(mAdapter.updatePeripheralDevice(mBottle.getDevice(), -60, mBottle.scanRecord()));
        idle(Duration.ofMillis(300));
        // 300 ms after the first, a second advertisement is refused and its -80 dBm dropped; at
        // 600 ms, past 500 ms, the same one is accepted and replaces the reading.
        assertFalse(mAdapter.updatePeripheralDevice(mBottle.getDevice(), -80, mBottle.scanRecord()));
        assertEquals(-60, mAdapter.getLeDevices().get(0).getDeviceRssiValues());
        idle(Duration.ofMillis(300));
        assertTrue(mAdapter.updatePeripheralDevice(mBottle.getDevice(), -80, mBottle.scanRecord()));
        assertEquals(-80, mAdapter.getLeDevices().get(0).getDeviceRssiValues());
    }

    @Test
    public void deviceWithoutNameIsNotListed() {
        shadowOf(mBottle.getDevice()).setName(null);
        // An unnamed device is refused outright, so the count stays 0.
        assertFalse(mAdapter.updatePeripheralDevice(mBottle.getDevice(), -60, mBottle.scanRecord()));
        assertEquals(0, mAdapter.getCount());
    }

    @Test
    public void statusCheckSparesTheCurrentDeviceAndReportsOfflineOnes() {
        mAdapter.updatePeripheralDevice(mBottle.getDevice(), -60, mBottle.scanRecord());
        PGPeripheralDevice current = mAdapter.getLeDevices().get(0);
        // 5001 ms is just past the five-second limit for going offline.
        idle(Duration.ofMillis(5001));
        // The device passed in is spared: false is returned and it stays ONLINE.
        assertFalse(mAdapter.checkStatus(current));
        assertEquals("ONLINE", current.getStatus());
        // With no device spared, the stale one is marked OFFLINE and true is returned, again on a
        // second call although it is already offline.
        assertTrue(mAdapter.checkStatus(null));
        assertTrue(mAdapter.checkStatus(null));
        assertEquals("OFFLINE", current.getStatus());
    }
}
