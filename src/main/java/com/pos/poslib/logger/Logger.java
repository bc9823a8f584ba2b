package com.pos.poslib.logger;

/**
 * Base of the library's loggers. Every class gets its logger from getNewLogger; the level and the
 * log path are shared by all of them.
 */
public abstract class Logger {

    // Level of the lines that reach the log file: 0 debug, 1 info, 2 error
    public static int level = 0;

    // Folder, under the app's external files directory, that holds the log files
    public static String logPath;

    public final String cName;

    public Logger(String className) {
        this.cName = className;
    }

    /**
     * Hands out a FileLogger, so that each class's lines reach the console and, once logs are
     * enabled, the log file.
     */
    public static Logger getNewLogger(String className) {
        return new FileLogger(className);
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void setPath(String path) {
        logPath = path;
    }

    /**
     * Called before the current log file is dropped. FileLogger opens and closes the file for
     * each line, so no writer is left open.
     */
    public static void closeLog() {
    }

    public void debug(String message) {
        writeLog(0, message);
    }

    public void info(String message) {
        writeLog(1, message);
    }

    public void warn(String message) {
        writeLog(3, message);
    }

    public void error(String message, int errorCode) {
        writeLog(2, message + " : " + errorCode);
    }

    public void severe(String message, Throwable throwable) {
        writeLog(2, message + " " + throwable);
    }

    public abstract void init();

    public abstract void writeLog(int level, String message);

    public abstract void close();

    public abstract Logger newLogger(String className);
}
