/*
 * Holds the fields read from a device discovery response: a result, a transaction type, the POS
 * device's IP and port, and its serial number and device id. The SerializedName keys let Gson map
 * JSON members onto these fields, and the getters and setters only read and write them.
 */
package com.pos.poslib.model;

import com.google.gson.annotations.SerializedName;

/**
 * This POJO holds the json data of a device discovery response
 */

public class DeviceDiscoveryResponse {

    @SerializedName("result")
    public String result;

    @SerializedName("txnType")
    public int txnType;

    /**
     * The IP and port arrive as strings; a JSON member missing from the input leaves its field
     * null, since none of these fields has an initializer.
     */
    @SerializedName("posIP")
    public String posIP;

    @SerializedName("posPort")
    public String posPort;

    @SerializedName("slNo")
    public String slNo;

    @SerializedName("devId")
    public String devId;

    public String getResult() {
        return result;
    }

    public int getTxnType() {
        return txnType;
    }

    public String getPosIP() {
        return posIP;
    }

    public String getPosPort() {
        return posPort;
    }

    public String getSlNo() {
        return slNo;
    }

    public String getDevId() {
        return devId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public void setPosIP(String posIP) {
        this.posIP = posIP;
    }

    public void setPosPort(String posPort) {
        this.posPort = posPort;
    }

    public void setSlNo(String slNo) {
        this.slNo = slNo;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }
}
