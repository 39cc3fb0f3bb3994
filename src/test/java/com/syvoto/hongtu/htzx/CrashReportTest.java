/*
 * Robolectric test of crash reporting through the app channel. A postException call must answer 0
 * and lead to exactly one row in Bugly's t_cr table. The debug alert must show the message as its
 * title and the detail as its body. An unknown method must be reported as not implemented.
 */
package com.syvoto.hongtu.htzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Alone in its class: Bugly, started by the Application, works only in the first test of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Dart dart = new Dart();

    @Test
    public void postExceptionIsRecordedAndDebugAlertShowsAndUnknownIsNotImplemented() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, dart.call(main, "postException", "crash_message", "boom", "crash_detail", "at a.b(C.java:1)").reply());
        // The record is written in the background, so the database is polled up to 25 times at 200
        // ms intervals, about 5 s, until a row appears.
        int records = 0;
        File reports = main.getDatabasePath("bugly_db_");
        for (int i = 0; i < 25 && records == 0; i++) {
            Thread.sleep(200);
            // The database file may not exist yet on early polls.
            if (!reports.exists()) {
                continue;
            }
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(reports.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.rawQuery("select count(*) from t_cr", null)) {
                cursor.moveToFirst();
                records = cursor.getInt(0);
            }
        }
        assertEquals(1, records);

        dart.call(main, "showExceptionDebugAlert", "crash_message", "boom", "crash_detail", "stack");
        ShadowAlertDialog alert = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("boom", alert.getTitle());
        assertEquals("stack", alert.getMessage());

        assertTrue(dart.call(main, "noSuchMethod").notImplemented);
    }
}
