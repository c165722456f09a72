/*
 * Keeps the list of supported Bluetooth devices found by scanning and renders one row per device
 * for a ListView. Scan results go into updatePeripheralDevice, which adds new devices in
 * name-then-address order or refreshes known ones at most about twice a second. A periodic
 * checkStatus marks devices that have gone quiet as OFFLINE. Both methods return whether anything
 * changed, so the caller can decide whether to refresh the view. getView reads the same shared
 * list, so every change to it shows up on the next redraw.
 */
package com.galdelor.pg.adapters;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelor.pg.R;
import com.galdelor.pg.activities.PGMainActivity;
import com.galdelor.pg.model.PGPeripheralDevice;
import com.galdelor.pg.model.PGScanData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for holding devices found through scanning.
 */
public class PGLeDeviceListAdapter extends BaseAdapter {
    /**
     * Sorted by NameComparator after each insertion and capped at PGPeripheralDevice.MAX_SENSORS
     * entries; getLeDevices hands out this same list object.
     */
    private List<PGPeripheralDevice> mLeDevices = new ArrayList<>();
    private LayoutInflater mInflater;
    private int mOnlineColor;
    private int mOfflineColor;

    public PGLeDeviceListAdapter(Activity parentActivity) {
        mInflater = parentActivity.getLayoutInflater();
        // Both colours are resolved once here, so getView does no resource lookups per row.
        mOnlineColor = parentActivity.getResources().getColor(R.color.colorOnline);
        mOfflineColor = parentActivity.getResources().getColor(R.color.colorOffline);
    }

    /**
     * Add or update this device in the list
     *
     * @return true if the list was changed
     */
    public boolean updatePeripheralDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Non-matching devices and devices found while the list is full leave this false and
        // change nothing.
        boolean listChanged = false;
        if (isSensorOnAir(device)) {
            PGPeripheralDevice ledevice = findPeripheral(device);
            if (ledevice == null) {
                // safety limit of devices handled
                if (mLeDevices.size() < PGPeripheralDevice.MAX_SENSORS) {
                    ledevice = new PGPeripheralDevice(device, rssi);
                    mLeDevices.add(ledevice);
                    ledevice.setDeviceRssiValues(rssi);
                    ledevice.setLastScanTime(System.currentTimeMillis());
                    ledevice.setStatus("ONLINE");
                    ledevice.decodeScanRecord(scanRecord);
                    // Sorting happens only on insertion, because names and addresses never change
                    // for a known device, so updates keep the order.
                    Collections.sort(mLeDevices, new NameComparator());
                    listChanged = true;
                }
            } else {
                // Throttles refreshes to one per more than 500 ms since the last accepted scan:
                // with scans at 0, 300 and 600 ms, the one at 300 is ignored and the one at 600 is
                // applied.
                if ((System.currentTimeMillis() - ledevice.getLastScanTime()) > 500) {
                    ledevice.setDeviceRssiValues(rssi);
                    ledevice.setLastScanTime(System.currentTimeMillis());
                    ledevice.setStatus("ONLINE");
                    ledevice.decodeScanRecord(scanRecord);
                    listChanged = true;
                }
            }
        }
        return listChanged;
    }

    /**
     * Accepts a device only when its advertised name exactly equals
     * PGMainActivity.SUPPORTED_DEVICE1; a null device or a null name yields false.
     */
    private boolean isSensorOnAir(BluetoothDevice device) {
        boolean onAir = false;
        if (device != null) {
            String deviceName = device.getName();
            if (deviceName != null) {
                if (deviceName.equals(PGMainActivity.SUPPORTED_DEVICE1)) {
                    onAir = true;
                }
            }
        }
        return onAir;
    }

    /**
     * Marks as OFFLINE every device other than currentDevice whose last accepted scan is more than
     * 5000 ms old. It returns true whenever such a device exists, even if it was already OFFLINE.
     */
    public boolean checkStatus(PGPeripheralDevice currentDevice) {
        boolean changed = false;
        for (PGPeripheralDevice led : mLeDevices) {
            long interval = System.currentTimeMillis() - led.getLastScanTime();
            if (!led.equals(currentDevice)) {
                if (interval > 5000) {
                    led.setStatus("OFFLINE");
                    changed = true;
                }
            }

        }
        return changed;
    }

    /**
     * Linear search matching on BluetoothDevice.equals; returns null when the device is not yet
     * listed.
     */
    private PGPeripheralDevice findPeripheral(BluetoothDevice device) {
        for (PGPeripheralDevice ledevice : mLeDevices) {
            if (ledevice.getBluetoothDevice().equals(device)) {
                return ledevice;
            }
        }
        return null;
    }

    public List<PGPeripheralDevice> getLeDevices() {
        return mLeDevices;
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids move when an insertion re-sorts the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General listView optimization code.
        PGPeripheralDevice ledevice = mLeDevices.get(i);
        final BluetoothDevice device = ledevice.getBluetoothDevice();
        // Inflates and caches the child views only for a new row. Recycled rows reuse the
        // ViewHolder stored in their tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.adapter_device_item, viewGroup, false);
            viewHolder.temperature = (TextView) view.findViewById(R.id.temperature);
            viewHolder.deviceAddress = (TextView) view.findViewById(R.id.address);
            viewHolder.deviceTime = (TextView) view.findViewById(R.id.time);
            viewHolder.rssi = (TextView) view.findViewById(R.id.rssi);
            viewHolder.status = (TextView) view.findViewById(R.id.status);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PGScanData sData = ledevice.getScanData();
        if (sData != null) {
            // The temperature is the only child view checked for null. With no scan data the text
            // is cleared, so a recycled row does not show another device's reading.
            if (viewHolder.temperature != null) {
                // Locale.ENGLISH keeps a dot as the decimal separator: 21.46 is shown as "21.5
                // °C".
                viewHolder.temperature.setText(String.format(Locale.ENGLISH, "%.1f \u00B0C", sData.temperature));
            }
        } else if (viewHolder.temperature != null) {
            viewHolder.temperature.setText("");
        }
        viewHolder.deviceAddress.setText(device.getAddress());
        // The cast keeps only the low 8 bits as a signed value: -60 stays -60, while 196 would
        // show as -60.
        byte rssi = (byte) ledevice.getDeviceRssiValues();
        viewHolder.rssi.setText(String.format("%s dBm", String.valueOf(rssi)));
        long timestamp = ledevice.getLastScanTime();
        Date date = new Date();
        date.setTime(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // Formats the last accepted scan time in the device's default time zone.
        viewHolder.deviceTime.setText(sdf.format(date));
        String status = ledevice.getStatus();
        // getStatus must not be null here. Only OFFLINE and FAILED get the offline colour; any
        // other status, such as ONLINE, gets the online colour.
        if (status.equals("OFFLINE") || status.equals("FAILED")) {
            viewHolder.status.setTextColor(mOfflineColor);
        } else {
            viewHolder.status.setTextColor(mOnlineColor);
        }
        viewHolder.status.setText(status);
        return view;
    }

    private class ViewHolder {
        TextView deviceAddress;
        TextView deviceTime;
        TextView temperature;
        TextView status;
        TextView rssi;
    }

    /**
     * Orders devices by name and then by address. If either device, its BluetoothDevice, a name or
     * an address is null, the pair compares as equal. Collections.sort is stable, so such pairs
     * keep their insertion order.
     */
    private class NameComparator implements Comparator<PGPeripheralDevice> {
        @Override
        public int compare(PGPeripheralDevice a, PGPeripheralDevice b) {
            if (a != null && a.getBluetoothDevice() != null && b != null && b.getBluetoothDevice() != null) {
                String name1 = a.getBluetoothDevice().getName();
                String name2 = b.getBluetoothDevice().getName();
                if (name1 != null && name2 != null) {
                    int nm = name1.compareTo(name2);
                    if (nm != 0) {
                        return nm;
                    }
                    String adr1 = a.getBluetoothDevice().getAddress();
                    String adr2 = b.getBluetoothDevice().getAddress();
                    if (adr1 != null && adr2 != null) {
                        return adr1.compareTo(adr2);
                    }
                }
            }
            return 0;
        }
    }
}
