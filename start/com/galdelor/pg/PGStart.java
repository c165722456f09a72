/*
 * The start: runs PG in Robolectric, its host here, as Android would. PGApp is created from the
 * manifest, the phone has Bluetooth LE and it is on, PGMainActivity comes from the launcher intent, and two bottle
 * stand-ins advertise; it prints what the list screen shows. Run it with: mvn -q -Pstart test
 */
package com.galdelor.pg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelor.pg.bottle.PGBottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PGStart {

    @Test
    public void start() throws Exception {
        // Robolectric's clock starts at 1970; the phone's shows the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galdelor.pg");
        Activity list = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();

        PGBottle first = new PGBottle("00:11:22:33:44:55");
        first.setTemperature(24.5);
        first.advertise();
        new PGBottle("00:11:22:33:44:01").advertise();

        ListView rows = list.findViewById(R.id.devices_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        System.out.println(((TextView) list.findViewById(R.id.sensors_number)).getText());
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(text(rows.getChildAt(i)).trim());
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "  ";
        }
        StringBuilder row = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            row.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return row.toString();
    }
}
