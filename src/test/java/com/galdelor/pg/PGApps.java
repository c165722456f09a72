package com.galdelor.pg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelor.pg.activities.PGDataActivity;
import com.galdelor.pg.activities.PGMainActivity;
import com.galdelor.pg.bluetooth.PGBluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app's screens in Robolectric as Android would, and reads them. */
public final class PGApps {
    public static final String ADDRESS = "00:11:22:33:44:55";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with Bluetooth LE, Bluetooth on or off, that starts PG from the launcher. */
    public static ActivityController<PGMainActivity> launch(boolean bluetoothOn) {
        shadowOf(app().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(PGMainActivity.class, launch).setup();
    }

    public static PGMainActivity startList() {
        return launch(true).get();
    }

    /** The bottle list laid out, so that its rows exist. */
    public static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.devices_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the first row and starts the data screen from the intent the list sent, doing
     * Android's part: PGBluetoothService is created and its binder handed to bindService.
     */
    public static ActivityController<PGDataActivity> openFirstRow(PGMainActivity list) {
        ListView rows = list(list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        PGBluetoothService service = Robolectric.setupService(PGBluetoothService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app(), PGBluetoothService.class),
                new ComponentName(app(), PGBluetoothService.class), service.onBind(null));
        ActivityController<PGDataActivity> data =
                Robolectric.buildActivity(PGDataActivity.class, intent).setup();
        idle(Duration.ofMillis(300));
        return data;
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private PGApps() {
    }
}
