/*
 * Feeds hand-built advertisement records through PGPeripheralDevice.decodeScanRecord and checks
 * the PGScanData it yields. A full manufacturer structure yields decoded fields, a short one
 * leaves the defaults, and a structure that runs past the record yields no data.
 */
package com.galdelor.pg.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PGPeripheralDeviceTest {

    private static PGScanData decode(int... values) {
        byte[] record = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            record[i] = (byte) values[i];
        }
        // The signal strength given here, -70, is expected back in the scan data.
        PGPeripheralDevice device = new PGPeripheralDevice(null, -70);
        device.decodeScanRecord(record);
        return device.getScanData();
    }

    @Test
    public void decodesManufacturerData() {
        PGScanData data = decode(2, 0x01, 0x06, 16, 0xFF, 0, 0, 0, 0, -4, 1, 5, -6, 7,
                0xAA, 0xBB, 0xCC, 0, 1, 2, 0, 0);
        // Byte 4 of the manufacturer payload, -4, counts half degrees above 20: 20 + (-4 / 2) =
        // 18.
        assertEquals(18.0, data.temperature, 0);
        assertEquals(1, data.flags);
        assertEquals(5, data.x);
        assertEquals(-6, data.y);
        assertEquals(7, data.z);
        // Expected from the last two id bytes, 1 and 2, read together as 0x0102 = 258.
        assertEquals("258", data.serial);
        assertEquals("AA:BB:CC:00:01:02", data.address);
        assertEquals(-70, data.signalStrength);
    }

    @Test
    public void shortManufacturerDataKeepsDefaults() {
        PGScanData data = decode(7, 0xFF, 0, 0, 0, 0, 10, 0);
        assertEquals(25.0, data.temperature, 0);
        assertEquals(0, data.x);
        assertEquals("0", data.serial);
        assertEquals("00:00:00:00:00:00", data.address);
    }

    @Test
    public void structureRunningPastTheEndIsDropped() {
        assertNull(decode(3, 0x09, 'A', 'D', 16, 0xFF, 0, 0, 0, 0, 10));
        assertNull(decode(3, 0x09, 'A', 'D'));
    }
}
