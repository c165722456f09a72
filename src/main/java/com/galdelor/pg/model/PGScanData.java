/*
 * Carries the values decoded from one advertisement, filled field by field by PGPeripheralDevice;
 * toString prints every field except x, y and z.
 */
package com.galdelor.pg.model;

public class PGScanData {
    private static final String TAG = "PGScanData";

    public int batteryLevel;
    public int signalStrength;
    public int flags;
    public double temperature;
    public String serial;
    public String address;

    public byte x, y, z;

    /**
     * Maps A through F to 100 down to 50 in steps of 10; any other string gives 0, and a null
     * string throws NullPointerException.
     */
    private static int decodeBatteryString(String str) {
        int result = 0;
        switch (str) {
            case "A": result = 100; break;
            case "B": result =  90; break;
            case "C": result =  80; break;
            case "D": result =  70; break;
            case "E": result =  60; break;
            case "F": result =  50; break;
        }

        return result;
    }

    @Override
    public String toString() {
        return "PGScanData{" +
                "address='" + address + '\'' +
                ", batteryLevel=" + batteryLevel +
                ", signalStrength=" + signalStrength +
                ", flags=" + flags +
                ", temperature=" + temperature +
                ", serial='" + serial + '\'' +
                '}';
    }
}
