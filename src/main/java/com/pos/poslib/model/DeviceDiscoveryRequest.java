/*
 * Carries the fields of a device discovery request. Gson SerializedName annotations fix each
 * field's JSON key, and jsonToString passes the object to JsonUtils to get its string form.
 */
package com.pos.poslib.model;

import com.google.gson.annotations.SerializedName;
import com.pos.poslib.utils.JsonUtils;

public class DeviceDiscoveryRequest {

        @SerializedName("posControllerId")
        public String posControllerId;

        @SerializedName("ecrIP")
        public String ecrIP;

        @SerializedName("ecrPort")
        public String ecrPort;

        /**
         * Stored as an int, so a request whose type is never set carries 0.
         */
        @SerializedName("txnType")
        public int txnType;

        /**
         * Returns whatever JsonUtils.fromJsonToString yields for this instance; no field is
         * checked before the call.
         */
        public String jsonToString(){
            return JsonUtils.fromJsonToString(this);
        }

    public String getPosControllerId() {
        return posControllerId;
    }

    public String getEcrIP() {
        return ecrIP;
    }

    public String getEcrPort() {
        return ecrPort;
    }

    public int getTxnType() {
        return txnType;
    }

    public void setPosControllerId(String posControllerId) {
        this.posControllerId = posControllerId;
    }

    public void setEcrIP(String ecrIP) {
        this.ecrIP = ecrIP;
    }

    public void setEcrPort(String ecrPort) {
        this.ecrPort = ecrPort;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }
}
