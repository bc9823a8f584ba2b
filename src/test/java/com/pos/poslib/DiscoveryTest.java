package com.pos.poslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class DiscoveryTest extends PosLibTestBase {

    /**
     * This second terminal has its own serial number and device id, and it is closed after each
     * test; the base class closes the first terminal.
     */
    private final PaymentTerminalStandIn second = new PaymentTerminalStandIn();

    @Before
    public void onLoopbackWifi() throws Exception {
        // broadcastAddress is static, so it is set before every test rather than once.
        UdpDiscovery.broadcastAddress = "127.255.255.255";
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    @After
    public void stopSecond() {
        second.close();
    }

    /** Starts a scan; the future gets the device list or the error code. */
    private CompletableFuture<Object> scan() {
        // The future holds a List on success or an Integer code on failure, so each caller casts
        // or compares according to which it expects.
        CompletableFuture<Object> scan = new CompletableFuture<>();
        lib.scanOnlinePOSDevice(new ScanDeviceListener() {
            @Override
            public void onSuccess(List<DeviceDetails> deviceList) {
                scan.complete(deviceList);
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                scan.complete(errCode);
            }
        }, app);
        return scan;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, String> found(CompletableFuture<Object> scan) throws Exception {
        // The TreeMap sorts entries by IP, and merge joins values that share an IP with ", ". A
        // terminal listed twice would therefore show two values under one key, so the expected
        // string proves each IP appears once.
        TreeMap<String, String> found = new TreeMap<>();
        for (DeviceDetails device : (List<DeviceDetails>) scan.get(45, TimeUnit.SECONDS)) {
            found.merge(device.getDeviceIp(), device.getDevicePort() + " " + device.getDeviceSlNo() + " " + device.getDeviceId(), (a, b) -> a + ", " + b);
        }
        return found;
    }

    @Test
    public void scanListsEachAnsweringTerminalOnce() throws Exception {
        terminal.posIP = "127.0.0.21";
        terminal.posPort = "7001";
        second.posIP = "127.0.0.22";
        second.posPort = "7002";
        second.serialNumber = "SN-0002";
        second.deviceId = "DEV-0002";
        CompletableFuture<Object> scan = scan();
        // The pause gives the scan time to start before the responders begin listening on
        // UDP_PORT.
        Thread.sleep(1500);
        terminal.startDiscoveryResponder(Constants.UDP_PORT);
        second.startDiscoveryResponder(Constants.UDP_PORT);

        assertEquals("{127.0.0.21=7001 SN-0001 DEV-0001, 127.0.0.22=7002 SN-0002 DEV-0002}", found(scan).toString());
    }

    /** Connects to the scan's reply port, as a terminal does, and sends the parts with a pause between. */
    private static void connectBack(String... parts) throws Exception {
        // connectBack retries every 100 ms until the scan accepts the connection. After the
        // attempt numbered 50 (51 tries, about 5 seconds) it rethrows the last IOException.
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(Constants.TCP_PORT))) {
                OutputStream out = socket.getOutputStream();
                for (String part : parts) {
                    out.write(part.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // The 200 ms pause after each flush makes each part arrive as a separate
                    // write, which tests that the scan joins the parts of one reply.
                    Thread.sleep(200);
                }
                return;
            } catch (IOException notListeningYet) {
                if (attempt == 50) {
                    throw notListeningYet;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void scanSkipsJunkAndJoinsAReplySentInSegments() throws Exception {
        CompletableFuture<Object> scan = scan();
        // "hello" is not JSON and must be skipped. The second reply is split inside the port
        // value, so "70" and "03" must join into 7003.
        connectBack("hello");
        connectBack("{\"posIP\":\"127.0.0.23\",\"posPort\":\"70", "03\",\"slNo\":\"SN-0003\",\"devId\":\"DEV-0003\"}");
        assertEquals("{127.0.0.23=7003 SN-0003 DEV-0003}", found(scan).toString());
    }

    @Test
    public void scanWithNoTerminalOrNoReplyPortFails() throws Exception {
        // Holding TCP_PORT makes the scan fail with IO_EXCEPTION within 10 seconds. Once the port
        // is released and nobody replies, the scan ends with TCP_NO_DEVICE_FOUND within 45
        // seconds.
        try (ServerSocket taken = new ServerSocket(Integer.parseInt(Constants.TCP_PORT))) {
            assertEquals(ErrorEnumeration.IO_EXCEPTION.getErrorCode(), scan().get(10, TimeUnit.SECONDS));
        }
        assertEquals(ErrorEnumeration.TCP_NO_DEVICE_FOUND.getErrorCode(), scan().get(45, TimeUnit.SECONDS));
    }

    @Test
    public void requestCarriesTheIpInLatinDigitsInAnyLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            String request = new UdpDiscovery().getDeviceDiscoveryRequest(app);
            assertTrue(request, request.contains("\"ecrIP\":\"127.0.0.1\""));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
