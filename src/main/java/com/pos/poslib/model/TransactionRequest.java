/*
 * Carries a transaction request for a POS device: cashier id, message type, pType, a demo flag and
 * the request body as one string. Each field is bound to a JSON key by SerializedName, and
 * jsonToString hands the object to JsonUtils.
 */
package com.pos.poslib.model;

import com.google.gson.annotations.SerializedName;
import com.pos.poslib.utils.JsonUtils;

public class TransactionRequest {

    @SerializedName("cashierId")
    public String cashierId;

    @SerializedName("msgType")
    public int msgType;

    @SerializedName("pType")
    public int pType;

    @SerializedName("isDemoMode")
    public boolean isDemoMode;

    /**
     * Typed as String, so Gson writes it as a single JSON string value; any structure inside it is
     * left to the caller.
     */
    @SerializedName("requestBody")
    public String requestBody;

    public String jsonToString(){
        return JsonUtils.fromJsonToString(this);
    }

    public String getCashierId() {
        return cashierId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getPType() {
        return pType;
    }

    public boolean isDemoMode() {
        return isDemoMode;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setCashierId(String cashierId) {
        this.cashierId = cashierId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPType(int pType) {
        this.pType = pType;
    }

    public void setDemoMode(boolean demoMode) {
        isDemoMode = demoMode;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }
}
