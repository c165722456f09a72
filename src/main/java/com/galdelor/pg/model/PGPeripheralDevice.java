/*
 * Holds one scanned Bluetooth LE peripheral and turns its raw advertisement into a PGScanData.
 * decodeScanRecord splits the record into data fields keyed by type. decodeManufactureSpecData
 * then reads the type 0xFF field at fixed offsets and uses the two address helpers to build the
 * serial and address strings. The stored RSSI is copied into the result, so set it before
 * decoding. Equality and hash use only the BluetoothDevice, and Gson stores that device as its
 * address string.
 */
package com.galdelor.pg.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class PGPeripheralDevice {

    public static final int MAX_SENSORS = 1000;

    private int deviceRssiValues;
    private long lastScanTime;
    private String status;
    @JsonAdapter(DeviceAddressAdapter.class)
    private BluetoothDevice bluetoothDevice;
    /**
     * Rebuilt on each decode and keyed by advertising type, so a repeated type keeps only its last
     * data.
     */
    private HashMap<Integer, byte[]> scanRecordMap;
    /**
     * Null until decodeScanRecord runs, and null again after a decode whose record has no type
     * 0xFF field.
     */
    private PGScanData scanData;

    public PGPeripheralDevice(BluetoothDevice device, int rssi) {
        this.bluetoothDevice = device;
        this.deviceRssiValues = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getDeviceRssiValues() {
        return deviceRssiValues;
    }

    public void setDeviceRssiValues(int deviceRssiValues) {
        this.deviceRssiValues = deviceRssiValues;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    public void setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Two entries for the same device are equal whatever their RSSI, time or status, so
     * collections can find and update an existing entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PGPeripheralDevice that = (PGPeripheralDevice) o;
        return bluetoothDevice != null ? bluetoothDevice.equals(that.bluetoothDevice): that.bluetoothDevice == null;
    }

    @Override
    public int hashCode() {
        return bluetoothDevice != null ? bluetoothDevice.hashCode() : 0;
    }

    public PGScanData getScanData() {
        return scanData;
    }

    @SuppressLint("UseSparseArrays")
    public void decodeScanRecord(byte[] scanRecord) {
        scanRecordMap = new HashMap<Integer, byte[]>();
        int len;
        for (int currentPos = 0; currentPos < scanRecord.length; currentPos += len + 1) {
            len = scanRecord[currentPos] & 0xFF;
            // Stop at padding or at a structure running past the end of the record
            if (len == 0 || currentPos + len >= scanRecord.length) break;

            // The length counts the type byte, so a length of 1 carries a type with no data and
            // stores nothing.
            int dataLen = (len - 1);
            if (dataLen > 0) {
                int type = scanRecord[currentPos + 1] & 0xFF;
                byte[] data = new byte[dataLen];
                System.arraycopy(scanRecord, currentPos + 2, data, 0, dataLen);
                scanRecordMap.put(type, data);
            }
        }
        scanData = decodeManufactureSpecData();
    }

    private PGScanData decodeManufactureSpecData() {

        if (scanRecordMap == null) {
            return null;
        }

        byte[] manufactureSpecData = scanRecordMap.get(0xFF);
        if (manufactureSpecData == null) {
            return null;
        }

        PGScanData scanData = new PGScanData();

        double temperature = 0.0d;
        int flags = 0;
        byte[] macAddress = new byte[6];

        if (manufactureSpecData.length >= 6) {
            // The byte is signed: 16 gives 16/2+20 = 28.0, and -16 gives 12.0.
            temperature = ((manufactureSpecData[4] / 2d) + 20.0);
            // The byte is sign-extended, so 0x80 stores -128.
            flags = manufactureSpecData[5];
        }
        if (manufactureSpecData.length >= 9) {
            scanData.x = manufactureSpecData[6];
            scanData.y = manufactureSpecData[7];
            scanData.z = manufactureSpecData[8];
        }
        // With fewer than 15 bytes the address stays all zero, which gives serial "0" and address
        // 00:00:00:00:00:00.
        if (manufactureSpecData.length >= 15) {
            macAddress = new byte[] {
                    manufactureSpecData[9],
                    manufactureSpecData[10],
                    manufactureSpecData[11],
                    manufactureSpecData[12],
                    manufactureSpecData[13],
                    manufactureSpecData[14]
            };
        }

        scanData.serial = decodeSerialFromAddress(macAddress);
        scanData.temperature = temperature;
        scanData.batteryLevel = 0xFF;
        scanData.signalStrength = deviceRssiValues;
        scanData.flags = flags;
        scanData.address = addressToString(macAddress);

        return scanData;
    }

    /**
     * Joins the last three bytes big-endian and prints them in decimal without padding: last bytes
     * 01 02 03 give 0x010203 = 66051.
     */
    private String decodeSerialFromAddress(byte[] address) {
        if (address == null) {
            return "000000";
        }
        if (address.length != 6) {
            return "000000";
        }

        int byte3 = (address[3] & 0xFF) << 16;
        int byte4 = (address[4] & 0xFF) << 8;
        int byte5 = (address[5] & 0xFF) << 0;
        int d = byte3 | byte4 | byte5;
        return String.format(Locale.ENGLISH, "%d", d & 0xFFFFFF);
    }

    private String addressToString(byte[] address) {
        if (address == null) {
            return "00:00:00:00:00:00";
        }
        if (address.length != 6) {
            return "00:00:00:00:00:00";
        }

        String result = "00:00:00:00:00:00";
        // Builds uppercase hex pairs with a colon after each pair but the last; %02X prints a
        // negative byte as its unsigned value, so -1 gives FF.
        for (int i = 0; i < address.length; i++) {
            if (i != address.length - 1) {
                if (i == 0) {
                    result = "";
                }
                result += String.format("%02X:", address[i]);
                continue;
            }
            result += String.format("%02X", address[i]);
        }

        return result;
    }

    /**
     * Gson writes the device as its address and reads it back as the adapter's device for that
     * address, since a BluetoothDevice itself does not go through JSON.
     */
    static class DeviceAddressAdapter extends TypeAdapter<BluetoothDevice> {
        @Override
        public void write(JsonWriter out, BluetoothDevice device) throws IOException {
            out.value(device.getAddress());
        }

        @Override
        public BluetoothDevice read(JsonReader in) throws IOException {
            // Needs a default Bluetooth adapter on the device; getRemoteDevice throws
            // IllegalArgumentException for a string that is not a valid address.
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(in.nextString());
        }
    }
}
