package com.pos.poslib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.logger.FileLogger;
import com.pos.poslib.logger.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Class: LogCleanupReceiver
 * @Description: A BroadcastReceiver class responsible for triggering the deletion of old log files
 * in the log folder based on the retention period specified in the intent.
 * The retention period is fetched from the intent or defaults to the value from the EcrCache.
 *
 */
public class LogCleanupReceiver extends BroadcastReceiver {

    // Logger instance for logging information and errors related to log cleanup operations
    public static final Logger logger = Logger.getNewLogger(LogCleanupReceiver.class.getName());

    /**
     * @method onReceive
     * @Description: This method is invoked when the broadcast is received. It triggers the deletion of
     * old log files based on the retention days specified in the intent (or fetched from EcrCache).
     *
     * @param context The context from which the receiver is being called
     * @param intent The intent containing the action and optional extras, such as the retention period
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        logger.debug("Entering onReceive()");

        // Fetch the retention days from the intent, or default to the value from EcrCache
        int retentionDays = intent.getIntExtra("RETENTION_DAYS", EcrCache.getInstance().getDayToRetainLogs());

        // Neither the extra nor the cached value is checked here, so 0 or a negative count reaches
        // deleteOldLogFiles as is.
        logger.info("Log Retention Days : " + retentionDays);

        // Delete old log files based on retention days
        deleteOldLogFiles(retentionDays);
    }

    /**
     * @method deleteOldLogFiles
     * @Description: This method deletes log files that are older than the specified retention days.
     * It iterates through the log folder and checks the last modified timestamp of each file to determine
     * if it should be deleted based on the retention period.
     *
     * @param retentionDays The number of days after which log files should be deleted
     */
    private void deleteOldLogFiles(int retentionDays) {

        logger.debug("Entering deleteOldLogFiles()");

        // Date format for logging and deleting old log files
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Access the log folder using the path and list all files in it
        if( FileLogger.getFolderPath() != null && !FileLogger.getFolderPath().isEmpty() ) {

            // Uses the folder known to FileLogger, which is set only after initLog succeeds.
            File logDir = new File(FileLogger.getFolderPath());

            // Check if the log directory exists and is a directory
            if (logDir.isDirectory()) {
                // listFiles returns null on an I/O error, so that case deletes nothing.
                File[] logFiles = logDir.listFiles();

                // Check if there are any log files in the directory
                if (logFiles != null) {
                    // Iterate through each log file and check if it's older than the retention period
                    for (File logFile : logFiles) {
                        // Every entry is checked, subdirectories included. File.delete fails on a
                        // non-empty directory, which ends in the warning below.
                        if (shouldDeleteLogFile(logFile, retentionDays, sdf)) {

                            // Delete the log file if it meets the condition for deletion
                            boolean deleted = logFile.delete();
                            if (deleted) {
                                logger.info("Deleted log file: " + logFile.getName());
                            } else {
                                logger.warn("Failed to delete log file: " + logFile.getName());
                            }
                        }
                    }
                }
            }
        } else {

            // With no folder path, nothing is deleted on this run.
            logger.error(ErrorEnumeration.EMPTY_FOLDERPATH.getErrorMessage(), ErrorEnumeration.EMPTY_FOLDERPATH.getErrorCode());
        }
    }

    /**
     * @method shouldDeleteLogFile
     * @Description: This method checks whether a given log file should be deleted based on the file's
     * last modified timestamp and the current date compared to the retention date.
     *
     * @param logFile The log file to be checked
     * @param retentionDays The number of days after which the log file should be deleted
     * @param sdf The date format used to compare dates by day
     * @return true if the file should be deleted, otherwise false
     */
    private boolean shouldDeleteLogFile(File logFile, int retentionDays, SimpleDateFormat sdf) {

        logger.debug("Entering shouldDeleteLogFile()");

        // Stays false for a null file or a parse failure, so those files are kept.
        boolean shouldDelete = false;

        if( logFile != null ) {

            // Create a Calendar instance to manipulate and calculate the retention date
            long logFileLastModifiedTimestamp = logFile.lastModified();
            // Calendar and the SimpleDateFormat both use the default time zone, so the day
            // boundaries agree.
            Calendar logFileLastModifiedCalendar = Calendar.getInstance();

            //retention date calculation
            logFileLastModifiedCalendar.setTimeInMillis(logFileLastModifiedTimestamp); //setting time to calendar of logFile creation date
            // Adding retentionDays - 1 means the file survives retentionDays calendar days.
            // Example: modified on day D with 3 days, the retention date is D+2 and the file is
            // deleted from D+3. With 1, it goes the day after it was written. With 0, the
            // retention date is D-1, so it is deleted the same day.
            logFileLastModifiedCalendar.add(Calendar.DAY_OF_YEAR, (retentionDays-1));// adding days to it
            // Log file creation date in logFileDate
            Date logFileDate = new Date(logFileLastModifiedTimestamp);
            // Current Date in logCurrentDate
            Date logCurrentDate = new Date();

            //formatting the dates to string...
            String logFileDateStr = sdf.format(logFileDate);
            // Formatting to yyyy-MM-dd and parsing back truncates both dates to midnight, so only
            // the calendar day is compared and the time of day is ignored.
            String logRetentionDateStr = sdf.format(logFileLastModifiedCalendar.getTime());
            String logCurrentDateStr = sdf.format(logCurrentDate);

            logger.info("logfile: "+logFile.getAbsoluteFile()+" : Creation date is : " + logFileDateStr);
            logger.info("logfile: "+logFile.getAbsoluteFile()+" : Retention date is : " + logRetentionDateStr);
            logger.info("current date is: " + logCurrentDateStr);

            try {
                // Parse the retention date string to a Date object
                Date retentionDate = sdf.parse(logRetentionDateStr);
                Date currentDate = sdf.parse(logCurrentDateStr); // Parse the current time

                // Check if the current date is after the retention date
                if( currentDate.after(retentionDate) ) {
                    // If so, mark the file for deletion
                    shouldDelete = true;
                    logger.debug("File was created before the retention date and retention date is after the current date.");
                } else {
                    logger.debug("File was created before the retention date but retention date is not after the current date.");
                }
            } catch (ParseException e) {
                // On a parse failure the file is kept.
                logger.severe("Error parsing date",e);
            }

        } else {
            logger.warn("Log File should not be null");
        }

        return shouldDelete;
    }
}
