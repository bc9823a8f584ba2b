/*
 * Holds one in-memory record of an ECR exchange: request and response text, error message and
 * code, and connection mode, timeout and retry count. Callers share it through getInstance, which
 * creates it lazily. Setters and getters only read and write fields, with no checks or
 * persistence. clean drops the instance, so the next getInstance starts over with null strings and
 * zero numbers.
 */
package com.pos.poslib.cache;

/**
 * This class is to cache the ECR data
 */

public class ActiveEcrCache {

    /**
     * Public, so it can be read or replaced directly without going through getInstance.
     */
    public static ActiveEcrCache instance;

    public String requestData;
    public String responseData;
    public String errorMsg;
    public int errorCode;
    public int currentConnectionMode;
    public int connectionTimeOut;
    public int connectionRetries;

    /**
     * Synchronized to create only one instance
     *
     * @return - instance value
     */
    public static synchronized ActiveEcrCache getInstance() {
        // Synchronizing on the class keeps two threads from both seeing null and building separate
        // instances.
        if (instance == null) {
            instance = new ActiveEcrCache();
        }
        return instance;
    }

    /**
     * Drop the cached instance
     */
    public static void clean() {
        // Callers that kept the old reference still see its values; only later getInstance calls
        // get a new object.
        instance = null;
    }

    public String getRequestData() {
        return requestData;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCurrentConnectionMode() {
        return currentConnectionMode;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public int getConnectionRetries() {
        return connectionRetries;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setCurrentConnectionMode(int currentConnectionMode) {
        this.currentConnectionMode = currentConnectionMode;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public void setConnectionRetries(int connectionRetries) {
        this.connectionRetries = connectionRetries;
    }
}
