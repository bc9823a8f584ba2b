package com.pos.poslib.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is to cache the ECR data
 */

public class EcrCache {

    /**
     * Both stay null until init runs. Getters other than isLibInitialized, getRetryCount and
     * getConnectionTimeOut read prefs unchecked, and setters lacking an editor check write through
     * it directly, so init must come first.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * Created lazily with no lock. A new instance has null prefs and editor until init is called
     * on it.
     */
    public static EcrCache instance;

    /**
     * Initialize SharedPreferences
     *
     * @param context - take the context
     */
    public void init(Context context) {
        // Every value lives in the private "ecr_data" file. Calling init again swaps in a new
        // editor; since each setter commits at once, no pending edit is dropped.
        prefs = context.getSharedPreferences("ecr_data", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Returns the single shared instance
     *
     * @return - instance value
     */
    public static EcrCache getInstance() {
        if (instance == null) {
            instance = new EcrCache();
        }
        return instance;
    }

    /**
     * To check whether POS Library is initialized or not
     *
     * @return - initialized or not
     */
    public boolean isLibInitialized() {
        // This is the only getter that works before init, and it answers false then.
        return prefs != null ? prefs.getBoolean("lib_initialized", false) : false;
    }

    /**
     * To update whether POS Library is initialized or not
     *
     * @param libInitialized - initialized or not
     */
    public void setLibInitialized(boolean libInitialized) {
        if (editor != null) {
            editor.putBoolean("lib_initialized", libInitialized);
            // commit writes synchronously and its success flag is ignored. Every setter reuses
            // this one shared editor.
            editor.commit();
        }
    }

    /**
     * To get terminal Ip address
     *
     * @return - ip address
     */
    public String getTcpIp() {
        return prefs.getString("tcp_ip", "");
    }

    /**
     * To set terminal Ip address
     *
     * @param tcpIp - ip address
     */
    public void setTcpIp(String tcpIp) {
        if (editor != null) {
            editor.putString("tcp_ip", tcpIp);
            editor.commit();
        }
    }

    /**
     * To get terminal port number
     *
     * @return - port number
     */
    public String getTcpPort() {
        // Getter and setter share the key "tcp_pot". Changing it in only one place leaves stored
        // ports unreadable. The port is kept as text.
        return prefs.getString("tcp_pot", "");
    }

    /**
     * To set terminal port number
     *
     * @param tcpPort - port number
     */
    public void setTcpPort(String tcpPort) {
        if (editor != null) {
            editor.putString("tcp_pot", tcpPort);
            editor.commit();
        }
    }

    /**
     * To get terminal Com port
     *
     * @return - device com port
     */
    public String getDeviceComPort() {
        return prefs.getString("device_com_port", "");
    }

    /**
     * To set terminal com port
     *
     * @param deviceComPort - com port
     */
    public void setDeviceComPort(String deviceComPort) {
        // There is no editor check here, so init must have run. The same holds for the baud rate
        // and the three connection flags below.
        editor.putString("device_com_port", deviceComPort);
        editor.commit();
    }

    /**
     * To get device baud rate
     *
     * @return - device baud rate
     */
    public String getDeviceBaudRate() {
        return prefs.getString("device_baud_rate", "");
    }

    /**
     * To set device baud rate
     *
     * @param deviceBaudRate - baud rate
     */
    public void setDeviceBaudRate(String deviceBaudRate) {
        editor.putString("device_baud_rate", deviceBaudRate);
        editor.commit();
    }

    /**
     * To know whether fallback is allowed or not
     *
     * @return - allowed or not
     */
    public boolean isFallbackAllowed() {
        // Defaults to true when never set, as do log_enabled and app_idle.
        return prefs.getBoolean("fallback_allowed", true);
    }

    /**
     * To update whether fallback is allowed or not
     *
     * @param fallbackAllowed - allowed or not
     */
    public void setFallbackAllowed(boolean fallbackAllowed) {
        if (editor != null) {
            editor.putBoolean("fallback_allowed", fallbackAllowed);
            editor.commit();
        }
    }

    /**
     * To get Bluetooth SSID
     *
     * @return - bt ssid
     */
    public String getBTSsid() {
        // Defaults to null, not the empty string the other text getters use, so callers must
        // handle null.
        return prefs.getString("bt_ssid", null);
    }

    /**
     * To set Bluetooth SSID
     *
     * @param btSsid - bt ssid
     */
    public void setBTSsid(String btSsid) {
        if (editor != null) {
            editor.putString("bt_ssid", btSsid);
            editor.commit();
        }
    }

    /**
     * To get Bluetooth Name
     *
     * @return - bt name
     */
    public String getBTName() {
        return prefs.getString("bt_name", "");
    }

    /**
     * To set Bluetooth Name
     *
     * @param btName - bt name
     */
    public void setBTName(String btName) {
        if (editor != null) {
            editor.putString("bt_name", btName);
            editor.commit();
        }
    }

    /**
     * To get first priority of connection mode
     *
     * @return - priority
     */
    public String getFirstPriority() {
        // With nothing stored, the connection order is TCPIP, then BT, then App.
        return prefs.getString("first_priority", "TCPIP");
    }

    /**
     * To set first priority of connection mode
     *
     * @param firstPriority - priority
     */
    public void setFirstPriority(String firstPriority) {
        if (editor != null) {
            editor.putString("first_priority", firstPriority);
            editor.commit();
        }
    }

    /**
     * To get second priority of connection mode
     *
     * @return - priority
     */
    public String getSecondPriority() {
        return prefs.getString("second_priority", "BT");
    }

    /**
     * To set second priority of connection mode
     *
     * @param secondPriority - priority
     */
    public void setSecondPriority(String secondPriority) {
        if (editor != null) {
            editor.putString("second_priority", secondPriority);
            editor.commit();
        }
    }

    /**
     * To get third priority of connection mode
     *
     * @return - priority
     */
    public String getThirdPriority() {
        return prefs.getString("third_priority", "App");
    }

    /**
     * To set third priority of connection mode
     *
     * @param thirdPriority - priority
     */
    public void setThirdPriority(String thirdPriority) {
        if (editor != null) {
            editor.putString("third_priority", thirdPriority);
            editor.commit();
        }
    }

    /**
     * To get path of the log
     *
     * @return - path
     */
    public String getLogPath() {
        return prefs.getString("log_path", "logs/PosLib/log");
    }

    /**
     * To set path of the log
     *
     * @param logPath - path
     */
    public void setLogPath(String logPath) {
        if (editor != null) {
            editor.putString("log_path", logPath);
            editor.commit();
        }
    }

    /**
     * To know whether log enabled or not
     *
     * @return - enabled or not
     */
    public boolean isLogEnabled() {
        return prefs.getBoolean("log_enabled", true);
    }

    /**
     * To update whether log enabled or not
     *
     * @param logEnabled - enabled or not
     */
    public void setLogEnabled(boolean logEnabled) {
        if (editor != null) {
            editor.putBoolean("log_enabled", logEnabled);
            editor.commit();
        }
    }

    /**
     * To get log level
     *
     * @return - log level
     */
    public int getLogLevel() {
        return prefs.getInt("log_level", 0);
    }

    /**
     * To update log level
     *
     * @param logLevel - log level
     */
    public void setLogLevel(int logLevel) {
        if (editor != null) {
            editor.putInt("log_level", logLevel);
            editor.commit();
        }
    }

    /**
     * To get number of days to retain log
     *
     * @return - number of days
     */
    public int getDayToRetainLogs() {
        return prefs.getInt("day_to_retain_logs", 2);
    }

    /**
     * To set number of days to retain log
     *
     * @param dayToRetainLogs - number of days
     */
    public void setDayToRetainLogs(int dayToRetainLogs) {
        if (editor != null) {
            editor.putInt("day_to_retain_logs", dayToRetainLogs);
            editor.commit();
        }
    }

    /**
     * To get connection retry count
     *
     * @return - retry
     */
    public int getRetryCount() {
        // Unset values fall back to 3 retries, a 120 timeout and 2 days of log retention.
        return prefs != null ? prefs.getInt("connection_retry", 3) : 3;
    }

    /**
     * To set connection retry count
     *
     * @param connectionRetry - retry
     */
    public void setRetryCount(int connectionRetry) {
        if (editor != null) {
            editor.putInt("connection_retry", connectionRetry);
            editor.commit();
        }
    }

    /**
     * To get connection time out
     *
     * @return - time out
     */
    public int getConnectionTimeOut() {
        return prefs != null ? prefs.getInt("connection_timeout", 120) : 120;
    }

    /**
     * To set connection time out
     *
     * @param connectionTimeOut - time out
     */
    public void setConnectionTimeOut(int connectionTimeOut) {
        if (editor != null) {
            editor.putInt("connection_timeout", connectionTimeOut);
            editor.commit();
        }
    }

    /**
     * To update Transaction Id
     *
     * @param transId - transaction Id
     */
    public void setTransactionId(String transId) {
        if (editor != null) {
            // Stores the successor of the given id, not the id itself. Input that is not a decimal
            // integer throws NumberFormatException and nothing is written.
            int number = Integer.parseInt(transId) + 1;
            // Wraps before reaching 65535, so stored values run from 0 to 65534. For example
            // "065534" gives 65535 % 65535 = 0 and is saved as "000000".
            number = number % 65535;
            // Zero-padded to six digits, e.g. 42 is saved as "000042". The largest value, 65534,
            // needs only five, so the first digit is always 0.
            editor.putString("trans_id", String.format("%06d", number));
            editor.commit();
        }
    }

    /**
     * To get Transaction Id
     *
     * @return - Transaction Id
     */
    public String getTransactionId() {
        // Reading advances the counter first, so every call consumes an id. With nothing stored,
        // the first call returns "000001", and the second returns "000002".
        setTransactionId(prefs.getString("trans_id", "000000"));
        return prefs.getString("trans_id", "000000");
    }

    /**
     * To know whether demo mode enabled or not
     *
     * @return - demo mode enabled or not
     */
    public boolean isDemoMode() {
        return prefs.getBoolean("demo_mode", false);
    }

    /**
     * To update demo mode enabled or not
     *
     * @param demoMode - demo mode enabled or not
     */
    public void setDemoMode(boolean demoMode) {
        if (editor != null) {
            editor.putBoolean("demo_mode", demoMode);
            editor.commit();
        }
    }

    /**
     * To get the cashier id
     *
     * @return - cashier id
     */
    public String getCashierId() {
        return prefs.getString("cashier_id", "");
    }

    /**
     * To set the cashier id
     *
     * @param cashierId - cashier id
     */
    public void setCashierId(String cashierId) {
        if (editor != null) {
            editor.putString("cashier_id", cashierId);
            editor.commit();
        }
    }

    /**
     * To get the cashier name
     *
     * @return - cashier name
     */
    public String getCashierName() {
        return prefs.getString("cashier_name", "");
    }

    /**
     * To set the cashier name
     *
     * @param cashierName - cashier name
     */
    public void setCashierName(String cashierName) {
        if (editor != null) {
            editor.putString("cashier_name", cashierName);
            editor.commit();
        }
    }


    /**
     * To get the Device Serial No
     *
     * @return - device slNo
     */
    public String getDeviceSlno() {
        return prefs.getString("device_slno", "");
    }

    /**
     * To set the Device Serial No
     *
     * @param deviceSlno - device slNo
     */
    public void setDeviceSlno(String deviceSlno) {
        if (editor != null) {
            editor.putString("device_slno", deviceSlno);
            editor.commit();
        }
    }

    /**
     * To get the Device id
     *
     * @return - device id
     */
    public String getDeviceId() {
        return prefs.getString("device_id", "");
    }

    /**
     * To set the Device Id
     *
     * @param deviceId - device id
     */
    public void setDeviceId(String deviceId) {
        if (editor != null) {
            editor.putString("device_id", deviceId);
            editor.commit();
        }
    }

    /**
     * To know whether app is idle or not
     *
     * @return - is idle or not
     */
    public boolean isAppIdle() {
        return prefs.getBoolean("app_idle", true);
    }

    /**
     * To update whether app is idle or not
     *
     * @param appIdle - idle or not
     */
    public void setAppIdle(boolean appIdle) {
        if (editor != null) {
            editor.putBoolean("app_idle", appIdle);
            editor.commit();
        }
    }

    public boolean isBTConnected() {
        return prefs.getBoolean("btConnected", false);
    }

    public void setBTConnected(boolean btConnected) {
        editor.putBoolean("btConnected", btConnected);
        editor.commit();
    }

    public boolean isBTPaymentAppActive() {
        return prefs.getBoolean("btPayAppActive", false);
    }

    public void setBTPaymentAppActive(boolean paymentAppActive) {
        editor.putBoolean("btPayAppActive", paymentAppActive);
        editor.commit();
    }

    public boolean isTcpPaymentAppActive() {
        return prefs.getBoolean("tcpPayAppActive", false);
    }

    public void setTcpPaymentAppActive(boolean paymentAppActive) {
        editor.putBoolean("tcpPayAppActive", paymentAppActive);
        editor.commit();
    }

    public String getEk() {
        return prefs.getString("txn_ek", "REPLACE_WITH_TXN_EK");
    }


    /**
     * Exposes the shared preferences and editor. Both are null before init, and anything written
     * through the editor persists only once committed or applied.
     */
    public SharedPreferences getMPrefs() {
        return prefs;
    }

    public SharedPreferences.Editor getMEditor() {
        return editor;
    }
}
