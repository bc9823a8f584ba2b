package com.pos.poslib.logger;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pos.poslib.enums.ErrorEnumeration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FileLogger class extends Logger to provide file-based logging functionality.
 * It logs messages to a file and also logs to the console (using Android's Log).
 * This class is designed to support logging to a file in the external storage.
 *
 */
public class FileLogger extends Logger {

    // Logger instance for the class
    public static final Logger LOGGER = Logger.getNewLogger(FileLogger.class.getName());

    // Static file and folder references for logging
    public static File logFile;
    /**
     * These fields are static, so all FileLogger instances write to one file and share one date.
     */
    public static String folderPath;

    // Flag to control whether logging to file should occur
    public static boolean shouldLogToFile = true;

    /**
     * prepareLogFile needs this, so initContext must run first. Otherwise the call throws, and the
     * error is only logged by its catch.
     */
    public static Context context;

    public static String currentDate;


    public FileLogger(String className) {
        super(className);
    }

    public FileLogger(String className,Context context) {
        super(className);
        initContext(context);

    }

    /**
     * Returns the current date as a string in the format yyyy-MM-dd.
     *
     * @return The current date.
     */
    public static String getCurrentDate() {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe. Default locale
        // and time zone apply, so the day changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Initializes the context for file operations.
     *
     * @param applicationContext The application context to be used for file operations.
     */

    public static void initContext(Context applicationContext) {
        // Keeps the application context so that this static field does not hold an Activity.
        context = applicationContext.getApplicationContext();
    }

    /**
     * Sets whether logging to file should occur.
     *
     * @param log Boolean flag to enable or disable file logging.
     */
    public static void setShouldLogToFile(boolean log) {
        shouldLogToFile = log;
    }

    /**
     * Prepares the log file for writing by checking the storage state,
     * creating the necessary directories, and setting up the log file.
     */
    public static void prepareLogFile() {
        try{
            String state = Environment.getExternalStorageState();
            // A read-only mount passes this check too; creating the directory or the file then
            // fails and is logged.
            if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                Log.e("FileLogger", "External storage not available");
                return;
            }
            // Ensure logPath is set
            // logPath names the subfolder under the app's external files directory. If it is
            // unset, no file is opened and writeLog only reaches the console.
            if (logPath != null && !logPath.isEmpty()) {
                // Check for permissions on API levels 23 to 32; from 33 on the permission is never
                // granted, and the app's own folder needs none
                if(Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    LOGGER.error(ErrorEnumeration.STTORAGE_PERMISSION_ERROR.getErrorMessage(),ErrorEnumeration.STTORAGE_PERMISSION_ERROR.getErrorCode());
                }else{
                    // Create the directory for logs if it doesn't exist
                    folderPath = String.valueOf(context.getExternalFilesDir(logPath));
                    File file = new File(folderPath);
                    if(!file.exists()){
                        if (!file.mkdirs()) {
                            LOGGER.error(ErrorEnumeration.EXTERNAL_STORAGE_ISSUE.getErrorMessage(), ErrorEnumeration.EXTERNAL_STORAGE_ISSUE.getErrorCode());
                            return;
                        }else{
                            LOGGER.info("Log directory created: " + file.getAbsolutePath());

                        }
                    }

                    // Initialize or update log file if date has changed
                    String logFileName = "log" + getCurrentDate() + ".txt";
                    // A file whose name carries an older date is dropped so that a file for today
                    // is created below.
                    if (logFile != null && !logFileName.equals(logFile.getName())) {
                        closeLog();
                        logFile = null;
                    }
                    //initialize this only one time
                    if (logFile == null) {
                        logFile = new File(file,logFileName);
                        createLogFile(logFile);
                    }
                }

            }else{
                Log.e("FileLogger", "External storage not available");
            }
        }catch (Exception e){
            LOGGER.severe("Unable to open File I/O connection",e);
        }
    }
    /**
     * Creates the log file if it doesn't already exist.
     *
     * @param logFile The log file to be created.
     */
    public static void createLogFile(File logFile){
        try {
            if (logFile.exists()) {
                LOGGER.info("File Already Exists: " + logFile.getName());
            } else {
                boolean isCreated = logFile.createNewFile();
                if(isCreated) {
                    LOGGER.info("File Created at: "+logFile.getAbsolutePath());
                }else{
                    LOGGER.error(ErrorEnumeration.FILE_UNAVAILABLE.getErrorMessage(),ErrorEnumeration.FILE_UNAVAILABLE.getErrorCode());
                }
            }
        }catch (IOException e){
            LOGGER.severe("Exception while Creating File" ,e);
        }
        LOGGER.debug("Exiting createLogFile");

    }



    /**
     * Returns the current folder path where logs are stored.
     *
     * @return The folder path where logs are saved.
     */
    public static String getFolderPath() {
        return folderPath;
    }


    @Override
    public Logger newLogger(String className) {
        return new FileLogger(className);
    }

    /**
     * Initializes the logger by preparing the log file and setting the current date.
     */
    @Override
    public void init() {
         // Sets currentDate after the file is prepared, so the first write of the day does not
         // prepare it again.
         prepareLogFile();
        currentDate = getCurrentDate();
    }
    /**
     * Writes a log message to the log file and also logs it to the console (via Android's Log).
     *
     * @param level The log level (DEBUG, INFO, ERROR).
     * @param log The message to log.
     */
    @Override
    public void writeLog(int level, String log) {
        // Console output happens regardless of file settings. Only levels 0 to 2 reach the console
        // here.
        switch (level) {
            case 0:
                android.util.Log.d(cName, log);
                break;
            case 1:
                android.util.Log.i(cName, log);
                break;
            case 2:
                android.util.Log.e(cName, log);
                break;
        }

        // Only log to the file if the flag is set and the file exists

        if (!shouldLogToFile || logFile == null) {
            return;
        }

        // Log based on the logger's current level setting

        switch (Logger.level) {
            case 0: // DEBUG level
            case 1: // INFO level
                if (level >= Logger.level) {
                    writeToFile(log);
                }
                break;
            case 2: // ERROR level
                if (level == 2) {
                    writeToFile(log);
                }
                break;
        }
    }



    /**
     * Writes the log message to the log file.
     * If the log file date has changed, it creates a new file.
     *
     * @param log The message to log.
     */
    public final void writeToFile(String log) {

        //Create new file if date changes
        String date = getCurrentDate();
        // The date is checked on every write so that the file rolls over at midnight. currentDate
        // is updated even if preparing the new file failed.
        if(!date.equals(currentDate) ){
            prepareLogFile();
            currentDate = date;
        }


        // Opened in append mode and closed for each line, so no writer stays open between calls.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true))) {
            bufferedWriter.append(log);
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (IOException e) {
            LOGGER.severe("Exception on Writing On file",e);
        } finally {
            close();
        }

    }

    @Override
    public void close() {

    }


}
