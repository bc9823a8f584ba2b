/*
 * Reports a device scan result: a list of devices, or an error message and code.
 */
package com.pos.poslib.callback;

import com.pos.poslib.model.DeviceDetails;

import java.util.List;

public interface ScanDeviceListener {

    void onSuccess(List<DeviceDetails> deviceList);

    void onFailure(String errMsg, int errCode);

}
