/*
 * Holds a status check reply: the message type, the serial number and whether the pay app is
 * active. Each field sits under a Gson SerializedName key, and jsonToString gets the object's
 * string form through JsonUtils.
 */
package com.pos.poslib.model;

import com.google.gson.annotations.SerializedName;
import com.pos.poslib.utils.JsonUtils;

public class StatusCheckResponse {

    @SerializedName("msgType")
    public int msgType;

    @SerializedName("slNo")
    public String slNo;

    /**
     * The JSON key is isPayAppActive while the setter is setPayAppActive; both touch this one
     * field.
     */
    @SerializedName("isPayAppActive")
    public boolean isPayAppActive;

    public String jsonToString(){
        return JsonUtils.fromJsonToString(this);
    }

    public int getMsgType() {
        return msgType;
    }

    public String getSlNo() {
        return slNo;
    }

    public boolean isPayAppActive() {
        return isPayAppActive;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSlNo(String slNo) {
        this.slNo = slNo;
    }

    public void setPayAppActive(boolean payAppActive) {
        isPayAppActive = payAppActive;
    }
}
