package com.pos.poslib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pos.poslib.callback.ScanDeviceListener;
import com.pos.poslib.constants.Constants;
import com.pos.poslib.devicediscovery.UdpDiscovery;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.model.DeviceDetails;
import com.pos.stubs.PaymentTerminalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class DiscoveryTest extends PosLibTestBase {

    private final PaymentTerminalStandIn second = new PaymentTerminalStandIn();
    private final CompletableFuture<Object> scan = new CompletableFuture<>();
    private final ScanDeviceListener listener = new ScanDeviceListener() {
        @Override
        public void onSuccess(List<DeviceDetails> deviceList) {
            scan.complete(deviceList);
        }

        @Override
        public void onFailure(String errMsg, int errCode) {
            scan.complete(errCode);
        }
    };

    @Before
    public void onLoopbackWifi() throws Exception {
        UdpDiscovery.broadcastAddress = "127.255.255.255";
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    @After
    public void stopSecond() {
        second.close();
    }

    @Test
    public void scanListsEachAnsweringTerminalOnce() throws Exception {
        terminal.posIP = "127.0.0.21";
        terminal.posPort = "7001";
        second.posIP = "127.0.0.22";
        second.posPort = "7002";
        second.serialNumber = "SN-0002";
        second.deviceId = "DEV-0002";
        terminal.startDiscoveryResponder(Constants.UDP_PORT);
        second.startDiscoveryResponder(Constants.UDP_PORT);

        lib.scanOnlinePOSDevice(listener, app);

        @SuppressWarnings("unchecked")
        List<DeviceDetails> devices = (List<DeviceDetails>) scan.get(45, TimeUnit.SECONDS);
        TreeMap<String, String> found = new TreeMap<>();
        for (DeviceDetails device : devices) {
            found.put(device.getDeviceIp(), device.getDevicePort() + " " + device.getDeviceSlNo() + " " + device.getDeviceId());
        }
        assertEquals(2, devices.size());
        assertEquals("{127.0.0.21=7001 SN-0001 DEV-0001, 127.0.0.22=7002 SN-0002 DEV-0002}", found.toString());
    }

    @Test
    public void scanWithNoTerminalFindsNoDevice() throws Exception {
        lib.scanOnlinePOSDevice(listener, app);
        assertEquals(ErrorEnumeration.TCP_NO_DEVICE_FOUND.getErrorCode(), scan.get(45, TimeUnit.SECONDS));
    }
}
