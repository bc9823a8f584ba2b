package com.pos.poslib.poslibmanager;

import android.content.Context;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.constants.Constants;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.logger.FileLogger;
import com.pos.poslib.logger.LogCleanupManager;
import com.pos.poslib.logger.Logger;
import com.pos.poslib.model.ConfigData;

import java.util.Optional;

/**
 * This class handles the saving and retrieval of configuration data
 * for communication and logging settings in the POS library.
 *
 */
public class SavaConfigData {
    // Logger instance
    public static final Logger logger = Logger.getNewLogger(SavaConfigData.class.getName());

    /**
     * Saves the configuration data in the cache.
     * Currently, supports saving TCP/IP settings, Bluetooth settings,
     * communication priority, and logging configuration.
     *
     * @param configData The configuration data to be saved.
     * @param context The application context.
     * @return 0 if successful, -1 if the library is not initialized.
     */
    public static int saveConfiguration(ConfigData configData, Context context){

        logger.debug("Entering saveConfiguration()");

        // Ensure library is initialized before proceeding
        if (!EcrCache.getInstance().isLibInitialized()) {

            logger.error(ErrorEnumeration.INIT_POSLIB.getErrorMessage(), ErrorEnumeration.INIT_POSLIB.getErrorCode());

            // Returns before any cache field is written and before configData is changed, so an
            // early call leaves both untouched.
            return -1; // Return error code if library is not initialized
        }

        // Get cache instance
        EcrCache ecrCache = EcrCache.getInstance();

        // Save TCP settings
        Optional.ofNullable(configData.getTcpIP()).ifPresent(ecrCache::setTcpIp);
        // Null fields are skipped, so a partial ConfigData only overwrites what it sets and the
        // cache keeps the rest.
        Optional.ofNullable(configData.getTcpPort()).ifPresent(ecrCache::setTcpPort);

        // Save COM Port settings
        Optional.ofNullable(configData.getCommPortNumber()).ifPresent(ecrCache::setDeviceComPort);
        Optional.ofNullable(configData.getBaudRate()).ifPresent(ecrCache::setDeviceBaudRate);

        // Save whether connectivity fallback is allowed
        ecrCache.setFallbackAllowed(configData.isConnectivityFallBackAllowed());

        // Save Bluetooth settings
        Optional.ofNullable(configData.getBtSSID()).ifPresent(ecrCache::setBTSsid);
        Optional.ofNullable(configData.getBtName()).ifPresent(ecrCache::setBTName);

        // Set communication priority using helper function
        int commPriority = configData.getCommP1();
        // Only codes 1 and 2 are recognised. Any other value, including 0, puts App first, so it
        // reads back later as code 3.
        setPriority(ecrCache, commPriority);

        // Save device information
        Optional.ofNullable(configData.getDeviceSlNo()).ifPresent(ecrCache::setDeviceSlno);
        Optional.ofNullable(configData.getDeviceId()).ifPresent(ecrCache::setDeviceId);

        // Save log configurations
        Optional.ofNullable(configData.getLogPath()).ifPresent(ecrCache::setLogPath); // Log folder path

        // Booleans and ints are written every time, unlike the nullable fields, so an unset flag
        // here switches the feature off.
        ecrCache.setLogEnabled(configData.isLogsEnabled()); // Enable or disable logging

        // Values of 3 or more fall back to 0 rather than being capped at 2; negative levels pass
        // unchanged. The caller's ConfigData is corrected in place too.
        if( configData.getLogLevel() >= Constants.INVALID_LOG_LEVEL ) { // Ensure log level is within a valid range
            configData.setLogLevel(Constants.DEFAULT_LOG_LEVEL);
        }
        ecrCache.setLogLevel(configData.getLogLevel());

        // This floor keeps initLog's days check from ever firing on this path.
        if( configData.getDayToRetainLogs() < Constants.MINIMUM_DAYS_TO_RETAIN_LOG ) { // Ensure retention days are within range
            configData.setDayToRetainLogs(Constants.MINIMUM_DAYS_TO_RETAIN_LOG);   // Ensure logs are retained for at least 1 day
        }
        ecrCache.setDayToRetainLogs(configData.getDayToRetainLogs()); // Log retention days


        // Example: a retry count of 0 is stored as 1.
        if( configData.getRetryCount() < Constants.MINIMUM_CONNECTION_RETRY_COUNT ) { // Ensure retry count is within range
            configData.setRetryCount(Constants.MINIMUM_CONNECTION_RETRY_COUNT);
        }
        ecrCache.setRetryCount(configData.getRetryCount()); // Number of retry attempts

        // Ensure connection timeout is at least 30
        if (configData.getConnectionTimeOut() < Constants.MINIMUM_CONNECTION_TIMEOUT) {
            // Example: a timeout of 10 is stored as 30. The same raised value is written back into
            // configData.
            configData.setConnectionTimeOut(Constants.MINIMUM_CONNECTION_TIMEOUT);
        }
        ecrCache.setConnectionTimeOut(configData.getConnectionTimeOut()); // Connection Timeout

        ecrCache.setDemoMode(configData.isDemoMode());

        Optional.ofNullable(configData.getCashierID()).ifPresent(ecrCache::setCashierId);
        Optional.ofNullable(configData.getCashierName()).ifPresent(ecrCache::setCashierName);

        // Runs after the corrections above, so initLog always gets days of at least 1 and a level
        // below 3.
        if (configData.isLogsEnabled()) {
            initLog(configData.getLogPath(),
                    configData.getDayToRetainLogs(),
                    configData.getLogLevel(),
                    context); // Initialize logging settings

            // Set even when initLog returned early on a null log path.
            FileLogger.setShouldLogToFile(true);

        } else {
            FileLogger.setShouldLogToFile(false);
        }

        logger.info("Configuration data saved successfully");

        logger.debug("Exiting saveConfiguration()");

        return 0; // Success
    }

    /**
     * Interface to set values in the cache.
     * @param <T> Type of value to set.
     */
    public interface ValueSetter<T> {
        void accept(T value);
    }

    /**
     * Helper method to set communication priorities based on configuration.
     * @param ecrCache Instance of EcrCache.
     * @param priorityCode Priority code determining communication order.
     */
    private static void setPriority(EcrCache ecrCache, int priorityCode) {

        logger.debug("Entering setPriority()");

        logger.info("Setting communication priorities based on priority code: " + priorityCode);

        // These strings are matched by contains("TCP") and contains("BT") in the String overload
        // below. Renaming them changes how getConfiguration reads the priority back.
        switch (priorityCode) {

            case Constants.TCP_IP -> { // TCP/IP is the first priority
                ecrCache.setFirstPriority("TCPIP");
                ecrCache.setSecondPriority("BT");
                ecrCache.setThirdPriority("App");
            }
            case Constants.BT -> { // Bluetooth is the first priority
                ecrCache.setFirstPriority("BT");
                ecrCache.setSecondPriority("TCPIP");
                ecrCache.setThirdPriority("App");
            }
            default -> { // Application is the first priority
                ecrCache.setFirstPriority("App");
                ecrCache.setSecondPriority("TCPIP");
                ecrCache.setThirdPriority("BT");
            }
        }

        logger.info("Communication priorities set successfully");

        logger.debug("Exiting setPriority()");
    }

    /**
     * Initializes logging settings based on provided configuration.
     *
     * @param folderPath The directory where logs will be stored.
     * @param days Number of days to retain logs.
     * @param logLevel Logging level.
     * @param context The application context.
     */
    public static void initLog(String folderPath, int days, int logLevel, Context context){

        // Applied before the checks below, so the level takes effect even when the path or days
        // are rejected.
        Logger.setLevel(logLevel); // Set log level

        // Only null is rejected here.
        if (folderPath == null) { // Validate folder path before proceeding

            logger.error(ErrorEnumeration.EMPTY_FOLDERPATH.getErrorMessage(), ErrorEnumeration.EMPTY_FOLDERPATH.getErrorCode());

            return;
        }

        // Only direct callers can reach this with 0 or less; saveConfiguration raises days to at
        // least 1 first.
        if (days <= 0) { // Validate days before scheduling log cleanup

            logger.error(ErrorEnumeration.DAYS_TO_RETAIN.getErrorMessage(), ErrorEnumeration.DAYS_TO_RETAIN.getErrorCode());

            return;
        }

        Logger.setPath(folderPath); // Set log file path

        // Initialize file-based logging
        FileLogger fileLogger = new FileLogger("PosLibLogger", context);
        fileLogger.init();

        // Schedule cleanup for old log files
        LogCleanupManager.scheduleLogCleanup(context, days);
    }

    /**
     * Retrieves the saved configuration data from the cache.
     *
     * @param configData The ConfigData instance to store retrieved settings.
     * @return 0 if successful, -1 if the library is not initialized.
     */
    public static int getConfiguration(ConfigData configData){

        logger.debug("Entering getConfiguration()");

        // Ensure library is initialized before proceeding
        if (!EcrCache.getInstance().isLibInitialized()) {
           // Fails without logging, unlike saveConfiguration; configData is left unchanged.
           return -1; // Return error code if library is not initialized
        }

        EcrCache ecrCache = EcrCache.getInstance();

        // Retrieve and save TCP settings
        transferIfNonNull(ecrCache::getTcpIp, configData::setTcpIP);
        transferIfNonNull(ecrCache::getTcpPort, configData::setTcpPort);

        // Retrieve and save COM Port settings
        transferIfNonNull(ecrCache::getDeviceComPort, configData::setCommPortNumber);
        transferIfNonNull(ecrCache::getDeviceBaudRate, configData::setBaudRate);

        // Retrieve and save whether connectivity fallback is allowed
        configData.setConnectivityFallBackAllowed(ecrCache.isFallbackAllowed());

        // Retrieve and save Bluetooth settings
        transferIfNonNull(ecrCache::getBTSsid, configData::setBtSSID);
        transferIfNonNull(ecrCache::getBTName, configData::setBtName);

        // Retrieve communication priority
        String communicationPriority = ecrCache.getFirstPriority();
        // Only the first priority is stored in the cache. The second and third codes are derived
        // from it here.
        setPriority(configData, communicationPriority);

        // Retrieve and save device information
        transferIfNonNull(ecrCache::getDeviceId, configData::setDeviceId);
        transferIfNonNull(ecrCache::getDeviceSlno, configData::setDeviceSlNo);

        // Retrieve and save log settings
        transferIfNonNull(ecrCache::getLogPath, configData::setLogPath);

        configData.setLogsEnabled(ecrCache.isLogEnabled());  // Enable or disable logging

        // These read back the corrected values, not what the caller first passed to
        // saveConfiguration.
        configData.setLogLevel(ecrCache.getLogLevel());  // Logging level

        configData.setRetryCount(ecrCache.getRetryCount());  // Number of retry attempts

        configData.setDayToRetainLogs(ecrCache.getDayToRetainLogs()); // Log retention days

        configData.setConnectionTimeOut(ecrCache.getConnectionTimeOut()); // Connection Timeout

        configData.setDemoMode(ecrCache.isDemoMode());

        // Unlike the transfers above, the cashier fields are copied even when null, which clears
        // anything configData already held.
        configData.setCashierID(ecrCache.getCashierId());
        configData.setCashierName(ecrCache.getCashierName());

        logger.debug("Exiting getConfiguration()");

        return 0;
    }

    /**
     * Helper function to transfer non-null values from a source to a target.
     *
     * @param sourceGetter Function to retrieve a value from the source.
     * @param targetSetter Function to set the retrieved value in the target.
     * @param <T> Type of value being transferred.
     */
    public static <T> void transferIfNonNull(Supplier<T> sourceGetter, Consumer<T> targetSetter) {
        // A null from the getter never reaches the setter, so the target keeps its previous value.
        Optional.ofNullable(sourceGetter.get()).ifPresent(targetSetter::accept);
    }

    /**
     * Sets the priority of communication channels based on a string indicator.
     *
     * @param configData Configuration data instance.
     * @param firstPriority Indicates which communication method has the highest priority.
     */
    private static void setPriority(ConfigData configData, String firstPriority) {

        logger.debug("Entering setPriority()");

        // TCP is tested before BT, so a string holding both maps to TCP first. Codes: 1 = TCP, 2 =
        // BT, 3 = App, listed in priority order across commP1 to commP3.
        if (firstPriority.contains("TCP")) {

            configData.setCommP1(Constants.TCP_IP); // TCP is the highest priority
            configData.setCommP2(Constants.BT); // BT is the second priority
            configData.setCommP3(Constants.APPTOAPP); // App takes third priority

        } else if (firstPriority.contains("BT")) {

            configData.setCommP1(Constants.BT); // BT is the highest priority
            configData.setCommP2(Constants.TCP_IP); // TCP is the second priority
            configData.setCommP3(Constants.APPTOAPP); // App takes third priority

        } else {

            configData.setCommP1(Constants.APPTOAPP); // App is the highest priority
            configData.setCommP2(Constants.TCP_IP); // TCP is the second priority
            configData.setCommP3(Constants.BT); // BT takes third priority

        }
        logger.debug("Exiting setPriority()");
    }
}
