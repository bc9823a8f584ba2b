/*
 * Holds a transaction reply. It uses the same cashier id, message type, pType and demo flag keys
 * as TransactionRequest and adds a response body, response code and response message, all under
 * Gson SerializedName keys. jsonToString gives the object's string form through JsonUtils, and the
 * getters and setters only read and write the public fields.
 */
package com.pos.poslib.model;

import com.google.gson.annotations.SerializedName;
import com.pos.poslib.utils.JsonUtils;

public class TransactionResponse {

    @SerializedName("cashierId")
    public String cashierId;

    @SerializedName("msgType")
    public int msgType;

    @SerializedName("pType")
    public int pType;

    @SerializedName("isDemoMode")
    public boolean isDemoMode;

    @SerializedName("responseBody")
    public String responseBody;

    /**
     * The response code is a String, unlike the int msgType, so callers compare it as text.
     */
    @SerializedName("responseCode")
    public String responseCode;

    @SerializedName("responseMessage")
    public String responseMessage;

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

    public String getResponseBody() {
        return responseBody;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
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

    /**
     * Writes the isDemoMode field, which Gson maps to the isDemoMode key.
     */
    public void setDemoMode(boolean demoMode) {
        isDemoMode = demoMode;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
