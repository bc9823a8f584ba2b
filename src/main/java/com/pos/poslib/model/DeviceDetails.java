/*
 * Holds the identity and connection details of one POS device: a flag marking it as Bluetooth, its
 * serial number and id, an IP and port, and a Bluetooth SSID and name. Every field is public and
 * has a plain getter and setter, so callers may write the fields directly or through the setters.
 */
package com.pos.poslib.model;

public class DeviceDetails {

    /**
     * Nothing here links this flag to which address fields are filled; the flag and the other
     * fields are read and written independently.
     */
    public boolean btDevice;

    public String deviceSlNo;

    public String deviceId;

    public String deviceIp;

    /**
     * The port is kept as a String, like deviceIp, so assigning it does no range or number check.
     */
    public String devicePort;

    public String btDeviceSsid;

    public String btDeviceName;

    public boolean isBtDevice() {
        return btDevice;
    }

    public String getDeviceSlNo() {
        return deviceSlNo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDevicePort() {
        return devicePort;
    }

    public String getBtDeviceSsid() {
        return btDeviceSsid;
    }

    public String getBtDeviceName() {
        return btDeviceName;
    }

    public void setBtDevice(boolean btDevice) {
        this.btDevice = btDevice;
    }

    public void setDeviceSlNo(String deviceSlNo) {
        this.deviceSlNo = deviceSlNo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDevicePort(String devicePort) {
        this.devicePort = devicePort;
    }

    public void setBtDeviceSsid(String btDeviceSsid) {
        this.btDeviceSsid = btDeviceSsid;
    }

    public void setBtDeviceName(String btDeviceName) {
        this.btDeviceName = btDeviceName;
    }
}
