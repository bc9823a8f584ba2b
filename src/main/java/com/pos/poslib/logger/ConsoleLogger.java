package com.pos.poslib.logger;

import android.util.Log;

/**
 * The {@code ConsoleLogger} class is responsible for logging messages to the console using different log levels.
 * It extends the base {@link Logger} class, providing specific implementations of the log writing behavior.
 *
 */

public class ConsoleLogger extends Logger {

    public String tag;

    public ConsoleLogger(String className) {
        super(className);
        this.tag = className;
    }

    @Override
    public void init() {

    }

    /**
     * Writes log messages to the console with different log levels:
     * <ul>
     *   <li>Level 0: Debug (android.util.Log.d)</li>
     *   <li>Level 1: Info (android.util.Log.i)</li>
     *   <li>Level 2: Error (android.util.Log.e)</li>
     *   <li>Level 3: Warning (android.util.Log.w)</li>
     *   <li>Levels 4 and 5: Info or Verbose</li>
     * </ul>
     * @param level The log level for the message.
     * @param string The message to be logged.
     */

    @Override
    public void writeLog(int level, String string) {
        // Levels 1 and 4 both go to Log.i. Levels outside 0 to 5 are dropped without output.
        switch (level) {
            case 0:
                Log.d(tag, string);
                break;
            case 1:
                Log.i(tag, string);
                break;
            case 2:
                Log.e(tag, string);
                break;
            case 3:
                Log.w(tag, string);
                break;
            case 4:
                Log.i(tag, string);
                break;
            case 5:
                Log.v(tag, string);
                break;

        }
    }

    @Override
    public void close() {

    }

    /**
     * Creates a new instance of {@code ConsoleLogger} for a given class name.
     *
     * @param className The name of the class for which the logger is being created.
     * @return A new {@link ConsoleLogger} instance.
     */

    @Override
    public Logger newLogger(String className) {
        return new ConsoleLogger(className);
    }
}
