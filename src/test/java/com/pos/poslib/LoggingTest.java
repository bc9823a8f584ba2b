/*
 * Checks file logging through the public configuration. Saving a configuration with logs enabled,
 * folder "poslib-logs", level 1 and a retention count writes every class's lines into a daily file
 * named log plus the date plus .txt under the app's external files folder. The same save schedules
 * an alarm that, when fired, deletes log files older than the retention days.
 */
package com.pos.poslib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Environment;
import android.os.Looper;

import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.model.ConfigData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoggingTest extends PosLibTestBase {

    private File todaysLog;

    private void enableLogs(int days) {
        // The TCP values only need to be valid enough for the configuration to save, because the
        // logging fields are what this test uses.
        ConfigData config = config(1, "127.0.0.1", "6000", null);
        config.setLogsEnabled(true);
        config.setLogPath("poslib-logs");
        config.setLogLevel(1);
        config.setDayToRetainLogs(days);
        lib.setConfiguration(config, app);
    }

    @Before
    public void enableLogs() {
        // External storage must report as mounted so that the log folder can be created there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        enableLogs(30);
        todaysLog = new File(app.getExternalFilesDir("poslib-logs"), "log" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
    }

    @Test
    public void linesOfEveryClassReachTodaysFileByLevel() throws Exception {
        // getConfiguration writes a debug line and posLibInitialize(null) writes the INIT_POSLIB
        // error. At level 1 the error must reach the file while the debug line is filtered out.
        lib.getConfiguration(new ConfigData());
        lib.posLibInitialize(null);
        String text = new String(Files.readAllBytes(todaysLog.toPath()));
        assertTrue(text, text.contains("Configuration data saved successfully"));
        assertTrue(text, text.contains(ErrorEnumeration.INIT_POSLIB.getErrorMessage()));
        assertFalse(text, text.contains("Entering getConfiguration()"));
    }

    @Test
    public void alarmDeletesLogsOlderThanTheRetentionDays() throws Exception {
        File old = new File(todaysLog.getParentFile(), "log2020-01-01.txt");
        File recent = new File(todaysLog.getParentFile(), "log-yesterday.txt");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // The old file is 10 days old and the recent one 1 day old, so with 3 retention days only
        // the old file is past the limit.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10));
        recent.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        // Saving again with 3 days schedules the alarm that is fired next.
        enableLogs(3);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper lets the fired alarm's work run before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(todaysLog.exists());
    }
}
