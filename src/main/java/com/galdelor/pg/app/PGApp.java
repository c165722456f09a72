/*
 * Application subclass that turns on ACRA crash reporting for the whole process. The annotation
 * configures it to ask the user through a dialog before sending, and limits each report to
 * version, build, package, report id and stack trace.
 */
package com.galdelor.pg.app;

import android.app.Application;
import android.content.Context;

import com.galdelor.pg.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        mailTo = "crashlog@reports.example",
        mode = ReportingInteractionMode.DIALOG,
        resDialogText = R.string.crash_dialog_text,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogIcon = 0,
        resDialogTheme = R.style.AppTheme_Dialog,
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME,
                ReportField.REPORT_ID,
                ReportField.BUILD,
                ReportField.STACK_TRACE,
        })
public class PGApp extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, because ACRA needs the base context, and before any
        // other component starts, so early crashes are still caught.
        ACRA.init(this);
    }
}
