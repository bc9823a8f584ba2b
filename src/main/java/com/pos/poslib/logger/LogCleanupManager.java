package com.pos.poslib.logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pos.poslib.services.LogCleanupReceiver;

public class LogCleanupManager {
    public static final Logger LOGGER = Logger.getNewLogger(LogCleanupManager.class.getName());


    // Method to set up the repeating alarm for log cleanup
    public static void scheduleLogCleanup(Context context, int retentionDays) {
        LOGGER.debug("Entering scheduleLogCleanup()");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LogCleanupReceiver.class);
        intent.putExtra("RETENTION_DAYS", retentionDays);
        // Extras do not distinguish PendingIntents. FLAG_UPDATE_CURRENT puts a later call's
        // retentionDays into the existing intent. FLAG_IMMUTABLE is required when targeting API 31
        // and above.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        // Set the alarm to start after one minute, then repeat every minute
        long triggerAtMillis = SystemClock.elapsedRealtime() + 60000; // Start after one minute
        long interval = 60000; // Repeat every minute

        // Use setRepeating to schedule the alarm
        if (alarmManager != null) {
            // Replaces any alarm with the same PendingIntent, so repeated calls do not stack. The
            // alarm wakes the device, and since API 19 the one-minute repeat is inexact.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, interval, pendingIntent);

        }
        LOGGER.info("Log cleanup scheduled with retention days: "+retentionDays);
        LOGGER.debug("Exiting scheduleLogCleanup()");

    }
}
