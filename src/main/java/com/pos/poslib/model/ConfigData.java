package com.pos.poslib.model;

/**
 * This POJO holds the configuration data that is passed in the setConfiguration and get Configuration API
 */

public class ConfigData {

    //Ip address of the server pos device
    public String tcpIP;

    //Port Number of the server device socket
    public String tcpPort;

    //Serial port of the server  device
    public String commPortNumber;

    //Baud rate of the server port
    public String baudRate;

    //Flag to allow connectivity fallback
    public boolean connectivityFallBackAllowed;

    //Parameters used for bluetooth connectivity
    public String btSSID;

    /**
     * A String field that is never set reads as null; nothing in this class supplies a default.
     */
    public String btName;

    /**
     * commP1 to commP3 are plain ints with no range check here, and an unset one reads as 0.
     */
    public int commP1;

    public int commP2;

    public int commP3;


    //Connection mode
    public String connectionMode;

    //Demo mode flag
    public boolean demoMode;

    //Cashier name
    public String cashierName;

    //Cashier Id
    public String cashierID;

    /**
     * deviceId and deviceSlNo use the same field names as DeviceDetails.
     */
    public String deviceId;

    public String deviceSlNo;

    //Log path where the POS library logs are to be stored
    public String logPath;

    //Flag to enable or disable POS library logs
    public boolean logsEnabled;

    //Log level
    public int logLevel;

    //Day to retain or delete the POS lib logs
    public int dayToRetainLogs;

    //Retry count of POSLIB lib
    public int retryCount;

    //Connection time out of POSLib
    public int connectionTimeOut;

    /**
     * Getters and setters only read or write the public fields, with no checks or copies, so
     * direct field access gives the same values.
     */
    public String getTcpIP() {
        return tcpIP;
    }

    public String getTcpPort() {
        return tcpPort;
    }

    public String getCommPortNumber() {
        return commPortNumber;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public boolean isConnectivityFallBackAllowed() {
        return connectivityFallBackAllowed;
    }

    public String getBtSSID() {
        return btSSID;
    }

    public String getBtName() {
        return btName;
    }

    public int getCommP1() {
        return commP1;
    }

    public int getCommP2() {
        return commP2;
    }

    public int getCommP3() {
        return commP3;
    }

    public String getConnectionMode() {
        return connectionMode;
    }

    public String getLogPath() {
        return logPath;
    }

    public boolean isLogsEnabled() {
        return logsEnabled;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getDayToRetainLogs() {
        return dayToRetainLogs;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public String getCashierID() {
        return cashierID;
    }

    public String getCashierName() {
        return cashierName;
    }

    public String getDeviceSlNo() {
        return deviceSlNo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * tcpIP and tcpPort are stored exactly as given, including null or empty strings.
     */
    public void setTcpIP(String tcpIP) {
        this.tcpIP = tcpIP;
    }

    public void setTcpPort(String tcpPort) {
        this.tcpPort = tcpPort;
    }

    public void setCommPortNumber(String commPortNumber) {
        this.commPortNumber = commPortNumber;
    }

    /**
     * baudRate is held as a String, like tcpPort, so nothing here checks that it is numeric.
     */
    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }

    public void setConnectivityFallBackAllowed(boolean connectivityFallBackAllowed) {
        this.connectivityFallBackAllowed = connectivityFallBackAllowed;
    }

    public void setBtSSID(String btSSID) {
        this.btSSID = btSSID;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setCommP1(int commP1) {
        this.commP1 = commP1;
    }

    public void setCommP2(int commP2) {
        this.commP2 = commP2;
    }

    public void setCommP3(int commP3) {
        this.commP3 = commP3;
    }

    public void setConnectionMode(String connectionMode) {
        this.connectionMode = connectionMode;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setLogsEnabled(boolean logsEnabled) {
        this.logsEnabled = logsEnabled;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Stored as given; zero or negative day counts are not rejected here.
     */
    public void setDayToRetainLogs(int dayToRetainLogs) {
        this.dayToRetainLogs = dayToRetainLogs;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Timeout and retry count are stored as given, with no lower or upper bound enforced.
     */
    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    public void setCashierID(String cashierID) {
        this.cashierID = cashierID;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public void setDeviceSlNo(String deviceSlNo) {
        this.deviceSlNo = deviceSlNo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
