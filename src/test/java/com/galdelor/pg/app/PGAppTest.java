/*
 * Follows a crash report through ACRA from the exception to the mail intent. The application must
 * be PGApp; handling an exception starts ACRA's CrashReportDialog, confirming it starts
 * SenderService, and running that service starts a mailto intent carrying the report. Robolectric
 * only records started activities and services, so the test builds each one from its recorded
 * intent, idling the looper between steps.
 */
package com.galdelor.pg.app;

import static com.galdelor.pg.PGApps.app;
import static com.galdelor.pg.PGApps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelor.pg.R;

import org.acra.ACRA;
import org.acra.dialog.CrashReportDialog;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** ACRA keeps its state per JVM, so this class runs in one of its own (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class PGAppTest {

    @Test
    public void crashIsReportedByMailOnceConfirmed() {
        // The report chain below depends on PGApp being the application Robolectric created.
        assertTrue(app() instanceof PGApp);
        ACRA.getErrorReporter().handleException(new IllegalStateException("bottle crash"));
        // Idling lets ACRA's posted work start the dialog activity.
        idle(Duration.ofSeconds(1));

        Intent dialogIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(CrashReportDialog.class.getName(), dialogIntent.getComponent().getClassName());
        Robolectric.buildActivity(CrashReportDialog.class, dialogIntent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.crash_dialog_title),
                shadowOf(dialog).getTitle().toString());
        // The message is the first child of the first child of the dialog's custom view.
        ViewGroup content = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(app().getString(R.string.crash_dialog_text),
                ((TextView) content.getChildAt(0)).getText().toString());
        // Confirming the dialog is what starts the sender service.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofSeconds(1));

        // Android's part: the sender service runs the intent it was started with
        Intent send = shadowOf(app()).getNextStartedService();
        assertEquals(SenderService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildIntentService(SenderService.class, send).create().handleIntent();

        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("crashlog@reports.example", mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body carries the report fields, among them the app version and the exception
        // message.
        assertTrue(body, body.contains("APP_VERSION_NAME=1.0"));
        assertTrue(body, body.contains("bottle crash"));
    }
}
