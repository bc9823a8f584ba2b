/*
 * Exercises the Bluetooth path under Robolectric. Before each test, BLUETOOTH_CONNECT is granted,
 * the default adapter is enabled, and ShadowRfcommSocket routes RFCOMM sockets to the terminal,
 * which answers only on TERMINAL_MAC. The tests cover transactions including a long body, SSID
 * checks, fallback between TCP and Bluetooth in both orders, the com test, listing bonded devices,
 * status-check events 2000 to 2002 and 3000, and the GATT connection flag kept in EcrCache.
 */
package com.pos.poslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.ScanDeviceListener;
import com.pos.poslib.comm.BluetoothManager;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.model.ConfigData;
import com.pos.poslib.model.DeviceDetails;
import com.pos.stubs.ShadowRfcommSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BluetoothTest extends PosLibTestBase {

    /**
     * TERMINAL_MAC is the address the terminal answers on. OTHER_MAC is well formed, but nothing
     * answers on it, so it drives the negative and fallback cases.
     */
    private static final String TERMINAL_MAC = "00:11:22:33:44:55";
    private static final String OTHER_MAC = "66:77:88:99:AA:BB";

    private BluetoothAdapter adapter;

    @Before
    public void pairTerminal() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The terminal answers only on btMac, and ShadowRfcommSocket.peer is the terminal that
        // sockets reach. The base class clears peer before each test, so it is set again here.
        terminal.btMac = TERMINAL_MAC;
        ShadowRfcommSocket.peer = terminal;
    }

    private String transaction(ConfigData config) throws Exception {
        return transaction(config, "sale 42");
    }

    private String transaction(ConfigData config, String body) throws Exception {
        lib.setConfiguration(config, app);
        Result result = new Result();
        lib.doTransaction(app, body, 3, result);
        return result.await();
    }

    @Test
    public void transactionOverRfcommReturnsTheTerminalsBody() throws Exception {
        assertEquals("ok:APPROVED SN-0001 sale 42", transaction(config(2, null, null, TERMINAL_MAC)));
        // The basket is "item," (5 characters) repeated 400 times, or 2000 characters, and it must
        // come back whole after the serial number.
        String basket = "item,".repeat(400);
        assertEquals("ok:APPROVED SN-0001 " + basket, transaction(config(2, null, null, TERMINAL_MAC), basket));
    }

    @Test
    public void badOrMissingSsidFails() throws Exception {
        // A null SSID gives BT_SSID_NOT_CONFIG, while a string that is not a MAC gives
        // INVALID_BT_SSID.
        assertEquals("fail:" + ErrorEnumeration.BT_SSID_NOT_CONFIG.getErrorCode(), transaction(config(2, null, null, null)));
        assertEquals("fail:" + ErrorEnumeration.INVALID_BT_SSID.getErrorCode(), transaction(config(2, null, null, "not-a-mac")));
    }

    @Test
    public void failedFirstLinkFallsBackToTheOther() throws Exception {
        // TCP comes first here but aims at a port nothing listens on. With fallback allowed, the
        // sale still succeeds over Bluetooth to TERMINAL_MAC.
        ConfigData tcpFirst = config(1, "127.0.0.1", TcpTransactionTest.closedPort(), TERMINAL_MAC);
        tcpFirst.setConnectivityFallBackAllowed(true);
        assertEquals("ok:APPROVED SN-0001 sale 42", transaction(tcpFirst));

        // Bluetooth comes first but aims at OTHER_MAC, which no peer answers, so the fallback
        // reaches the terminal over TLS on the port startTls returned.
        ConfigData btFirst = config(2, "127.0.0.1", String.valueOf(terminal.startTls()), OTHER_MAC);
        btFirst.setConnectivityFallBackAllowed(true);
        assertEquals("ok:APPROVED SN-0001 sale 42", transaction(btFirst));
    }

    @Test
    public void comTestAnswersForTheTerminalOnly() {
        assertTrue(lib.testBT(TERMINAL_MAC));
        assertFalse(lib.testBT(OTHER_MAC));
    }

    @Test
    public void scanListsPairedDevicesOrNone() {
        // A LinkedHashSet keeps insertion order, and the expected list assumes the scan reports
        // the bonded devices in that order.
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        for (String mac : new String[] {TERMINAL_MAC, OTHER_MAC}) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            // Each name is "Terminal " plus the first two characters of the MAC, for example
            // "Terminal 00" for 00:11:22:33:44:55.
            shadowOf(device).setName("Terminal " + mac.substring(0, 2));
            paired.add(device);
        }
        shadowOf(adapter).setBondedDevices(paired);
        List<String> found = new ArrayList<>();
        ScanDeviceListener listener = new ScanDeviceListener() {
            @Override
            public void onSuccess(List<DeviceDetails> deviceList) {
                for (DeviceDetails device : deviceList) {
                    found.add(device.getBtDeviceName() + "/" + device.getBtDeviceSsid());
                }
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                found.add("fail:" + errCode);
            }
        };
        lib.scanBTDevice(listener, app);
        assertEquals(List.of("Terminal 00/" + TERMINAL_MAC, "Terminal 66/" + OTHER_MAC), found);

        found.clear();
        // Denying BLUETOOTH_CONNECT makes the scan report BT_CONNECT_PERMISSION. Further down,
        // permission is granted back and the adapter is disabled, which makes the scan report
        // BT_NO_DEVICE_FOUND instead.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        lib.scanBTDevice(listener, app);
        assertEquals(List.of("fail:" + ErrorEnumeration.BT_CONNECT_PERMISSION.getErrorCode()), found);

        found.clear();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(false);
        lib.scanBTDevice(listener, app);
        assertEquals(List.of("fail:" + ErrorEnumeration.BT_NO_DEVICE_FOUND.getErrorCode()), found);
    }

    private int firstBtEvent(String btSsid) throws Exception {
        lib.setConfiguration(config(2, null, null, btSsid), app);
        // The same 45 seconds goes to the check and to firstEvent, so the single event is expected
        // only after the virtual clock passes 45 seconds.
        return firstEvent(listener -> lib.checkBtComStatus(listener, app, 45), 45);
    }

    @Test
    public void statusCheckReportsThePaymentAppOverBluetooth() throws Exception {
        // An answering terminal with its payment app active gives 2000. The same terminal with
        // payAppActive false gives 3000.
        assertEquals(2000, firstBtEvent(TERMINAL_MAC));
        terminal.payAppActive = false;
        assertEquals(3000, firstBtEvent(TERMINAL_MAC));
    }

    @Test
    public void statusCheckReportsMissingOrAbsentPeer() throws Exception {
        // A missing SSID gives 2002, and an address no peer answers gives 2001.
        assertEquals(2002, firstBtEvent(null));
        assertEquals(2001, firstBtEvent(OTHER_MAC));
    }

    @Test
    public void statusCheckGivesUpOnASilentPeer() throws Exception {
        // A silent terminal is reported as 2001, the same event as an absent peer.
        terminal.silent = true;
        assertEquals(2001, firstBtEvent(TERMINAL_MAC));
    }

    @Test
    public void gattStateSetsBtConnected() {
        // Connecting twice must close the first GATT client. The simulated state changes then set
        // isBTConnected to true on connect and false on disconnect.
        BluetoothManager.getBtInstance().btConnectGatt(TERMINAL_MAC, app);
        BluetoothManager.getBtInstance().btConnectGatt(TERMINAL_MAC, app);
        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(TERMINAL_MAC));
        assertTrue("an earlier GATT client is closed", shadowOf(device.getBluetoothGatts().get(0)).isClosed());
        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(EcrCache.getInstance().isBTConnected());
        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(EcrCache.getInstance().isBTConnected());
    }
}
