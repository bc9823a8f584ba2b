/*
 * Talks to the payment terminal over classic Bluetooth RFCOMM and watches its reachability over
 * BLE GATT. A request cycle runs in this order: connectToBluetoothServer opens a socket to the
 * address held in EcrCache, sendBluetoothData writes the request, and then receiveBluetoothData or
 * receiveBluetoothCheckStatusData polls the socket under a Timer-driven deadline, closes the
 * socket and hands the decoded result to the caller's TransactionListener. Every method shares the
 * adapter field, which initBluetoothAdapter sets and connectToBluetoothServer does not, so
 * initBluetoothAdapter must have run first. listPairedDevices and btConnectGatt report through
 * ScanDeviceListener and through flags written into EcrCache.
 */
package com.pos.poslib.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.pos.poslib.cache.ActiveEcrCache;
import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.ScanDeviceListener;
import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.logger.Logger;
import com.pos.poslib.model.DeviceDetails;
import com.pos.poslib.model.StatusCheckResponse;
import com.pos.poslib.model.TransactionResponse;
import com.pos.poslib.utils.JsonUtils;
import com.pos.poslib.utils.StringUtils;
import com.pos.poslib.xorcipher.XOREncryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothManager extends BluetoothService {

    public static final Logger logger = Logger.getNewLogger(BluetoothManager.class.getName());
    /**
     * Set lazily by initBluetoothAdapter; it stays null on a device without Bluetooth, and every
     * method that uses it then skips its work.
     */
    public BluetoothAdapter adapter;
    /**
     * Reused across calls to listPairedDevices: it is cleared and refilled each time, and the same
     * list object is handed to the listener.
     */
    public List<DeviceDetails> deviceList = new ArrayList<>();
    /**
     * Loop flag for receiveBluetoothData, cleared either by the loop itself or by the Timer's
     * background thread, which is why it is volatile.
     */
    public volatile boolean receiving = true;
    /**
     * Same role for receiveBluetoothCheckStatusData, cleared by that method's own timer or loop.
     */
    public volatile boolean statusReceiving = true;
    // Constants
    public static final UUID sppUuid = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
    /**
     * Used only by receiveBluetoothCheckStatusData; receiveBluetoothData declares a local of the
     * same name that hides it.
     */
    public int bytesRead = 0;
    /**
     * Created on first use by getBtInstance and shared by all callers.
     */
    public static BluetoothService instance = null;
    /**
     * Holds the most recent GATT client opened by btConnectGatt, so that the next call can close
     * it.
     */
    public BluetoothGatt bluetoothGatt;


    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static BluetoothService getBtInstance() {
        if (instance == null) {
            logger.debug("Creating a new instance of PosLibManager");
            instance = new BluetoothManager();
        }
        return instance;
    }

    @Override
    public void initBluetoothAdapter() {
        // Fetches the default adapter only once, but sleeps 200 ms on every call, including when
        // the adapter is already set.
        logger.debug("Entering initBluetoothAdapter");
        if (adapter == null) {
            logger.debug("BluetoothAdapter null getDefaultAdapter");
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        pause(200);
    }

    @Override
    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * BLuetooth connect status
     */
    @Override
    public synchronized boolean bluetoothComTest() {
        logger.debug("Entering bluetoothComTest");
        // Probes the terminal by opening and then closing an RFCOMM socket; the result only says
        // whether connect() succeeded, and no data is exchanged.
        boolean isBtConnected = false;
        BluetoothSocket btSocket = null;
        try {
            initBluetoothAdapter();
            BluetoothDevice btDevice;
            if (adapter != null) {
                btDevice = adapter.getRemoteDevice(EcrCache.getInstance().getBTSsid());
                btSocket = btDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
                btSocket.connect();
                isBtConnected = btSocket.isConnected();
            }
        } catch (IOException e) {
            // A failed connect lands here and leaves the result false.
            logger.severe("bluetoothComTest ::Connect Exception :", e);
        } finally {
            // The finally block closes the probe socket on success and on failure alike, so no
            // socket outlives this call.
            if (btSocket != null) {
                try {
                    btSocket.close();
                } catch (IOException e) {
                    logger.severe("bluetoothComTest ::Close Exception :", e);
                }
            }
        }
        logger.info("Exit bluetoothComTest isBtConnected : " + isBtConnected);
        return isBtConnected;
    }

    /**
     * To connect to bluetooth server
     */
    @Override
    public synchronized BluetoothSocket connectToBluetoothServer() {
        logger.debug("Entering connectToBluetoothServer");
        // Null is returned in two cases: the adapter is not yet set, or connect threw. Otherwise
        // the socket stays open and the caller owns it until a receive method closes it.
        BluetoothSocket btSocket = null;
        try {
            if (adapter != null) {
                BluetoothDevice btDevice = adapter.getRemoteDevice(EcrCache.getInstance().getBTSsid());
                btSocket = btDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
                btSocket.connect();
                logger.info("connectToBluetoothServer isConnected : " + btSocket.isConnected());
            }
        } catch (IOException e) {
            logger.severe("connectToBluetoothServer ::Connect Exception :", e);
            if (btSocket != null) {
                try {
                    btSocket.close();
                } catch (IOException ex) {
                    logger.severe("connectToBluetoothServer ::Close Exception :", ex);
                }
            }
            // Null tells the caller the connection failed; the half-opened socket was already
            // closed above.
            btSocket = null;
        }
        return btSocket;
    }

    /**
     * To send data over bluetooth
     *
     * @param data - request data
     * @return - true or false as per result
     */
    @Override
    public boolean sendBluetoothData(byte[] data, BluetoothSocket btSocket) {
        logger.debug("Enter sendBluetoothData");
        // The socket is not closed on success, because the receive methods read the reply from the
        // same socket; on an IOException it is closed and false is returned, so it cannot be
        // reused.
        boolean isSent = false;
        OutputStream outputStream;
        try {
            logger.debug("sendBluetoothData sendData : " + (new String(data)));
            outputStream = btSocket.getOutputStream();
            if (outputStream != null) {
                outputStream.write(data);
            }
            // Waits 200 ms after the write before reporting success.
            pause(200);
            logger.debug("sendBluetoothData success");
            isSent = true;
        } catch (IOException e) {
            logger.severe("Bt socket send data IOException", e);
            try {
                btSocket.close();
            } catch (IOException ex) {
                logger.severe("sendBluetoothData btSocket close IOException", ex);
            }
        }
        return isSent;
    }

    /**
     * To receive data from bluetooth
     *
     * @return - true or false as per result
     */
    @Override
    public synchronized boolean receiveBluetoothData(TransactionListener transactionListener, BluetoothSocket btSocket) {
        logger.debug("Entering receiveBluetoothData");
        InputStream inputStream;
        // This local hides the field of the same name; it holds the number of bytes gathered so
        // far and is the write offset into receivedData.
        int bytesRead = 0;
        boolean isDataRead = false;
        //Add approximate buffer Size
        byte[] receivedData = new byte[50000];
        String dataRead;

        try {
            inputStream = btSocket.getInputStream();
            // Reset before the timer starts, so that a flag left false by an earlier call does not
            // end this loop at once.
            receiving = true;
            // The deadline is the configured connection timeout in seconds, so 30 gives 30000 ms.
            // It only bounds the wait for the first bytes, because the first successful read
            // cancels it.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    receiving = false;
                    timer.cancel();
                    logger.debug("receiveBluetoothData read timeout");
                }
            }, ActiveEcrCache.getInstance().getConnectionTimeOut() * 1000L);
            // A larger response comes in several chunks: read on until none arrives within a pause
            while (receiving) {
                if (inputStream != null) {
                    if (inputStream.available() > 0 && bytesRead < receivedData.length) {
                        // Reads into the free tail of the buffer and adds the count. For example,
                        // 300 bytes on one poll and 200 on the next give bytesRead 500, and the
                        // following empty 200 ms poll ends the loop.
                        bytesRead += inputStream.read(receivedData, bytesRead, receivedData.length - bytesRead);
                        timer.cancel();
                    } else if (bytesRead > 0) {
                        // Reached only once some data has arrived, so silence before the first
                        // byte keeps the loop waiting until the timer fires.
                        receiving = false;
                    }
                }
                pause(200);
            }
        } catch (IOException e) {
            logger.severe("Bt Read IOException : ", e);
        }
        // The socket is closed whether or not anything was read, which ends the request cycle.
        try {
            btSocket.close();
        } catch (IOException e) {
            logger.severe("receiveBluetoothData btSocket close IOException", e);
        }
        logger.info("receiveBluetoothData bytesRead : " + bytesRead);
        if (bytesRead > 0) {
            byte[] result = new byte[bytesRead];
            System.arraycopy(receivedData, 0, result, 0, bytesRead);
            dataRead = new String(result);
            logger.info("receiveBluetoothData: Received Encrypted Data: " + dataRead);
            // Convert Encrypted Response to real response
            dataRead = XOREncryption.encryptDecrypt(dataRead);//calling decryption method
            logger.info("receiveBluetoothData Decrypted Data: " + dataRead);
            // A reply that fails to parse, or whose body is null, is reported through StringUtils'
            // error fields rather than through the listener, and false is returned.
            TransactionResponse response = JsonUtils.fromStringToJson(dataRead, TransactionResponse.class);
            if (response != null && response.getResponseBody() != null) {
                logger.info("receiveBluetoothData Response Body: " + response.getResponseBody());
                // Marks the app idle before notifying, which lets the periodic checks in
                // ComStatusCheck run again.
                EcrCache.getInstance().setAppIdle(true);
                transactionListener.onSuccess(response.getResponseBody());
                isDataRead = true;
            } else {
                ErrorEnumeration errorEnumeration = ErrorEnumeration.RESPONSE_PARSE_ERROR;
                logger.error(errorEnumeration.getErrorMessage(), errorEnumeration.getErrorCode());
                StringUtils.setErrMesErrCode(errorEnumeration.getErrorMessage(), errorEnumeration.getErrorCode());
                logger.debug("Exiting receiveBluetoothData Response parse error");
            }
        } else {
            logger.debug("receiveBluetoothData bytesRead failed");
            // On a timeout or a read failure only the error is recorded here; the listener is not
            // called.
            ErrorEnumeration errorEnumeration = ErrorEnumeration.NETWORK_RECEIVE_EXCEPTION;
            StringUtils.setErrMesErrCode(errorEnumeration.getErrorMessage(), errorEnumeration.getErrorCode());
        }
        return isDataRead;
    }

    /**
     * To receive status data from bluetooth
     *
     * @return - true or false as per result
     */
    @Override
    public boolean receiveBluetoothCheckStatusData(TransactionListener transactionListener, BluetoothSocket btSocket) {
        logger.debug("in receiveBluetoothCheckStatusData");
        boolean isBtStatusReceived = false;
        InputStream inputStream;

        // Resets the shared field. Each read overwrites it instead of adding to it, so only the
        // first non-empty read is kept, up to 5000 bytes.
        bytesRead = 0;
        byte[] receivedData = new byte[5000];
        String dataRead;
        try {
            inputStream = btSocket.getInputStream();
            statusReceiving = true;
            Timer timer = new Timer();
            // A fixed 10-second deadline, independent of the configured connection timeout.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    statusReceiving = false;
                    timer.cancel();
                    logger.info("receiveBluetoothCheckStatusData read timeout");
                }
            }, 10000);

            while (statusReceiving) {
                if (inputStream != null) {
                    // read only what has arrived, so that the timer can end a wait for a silent peer
                    if (inputStream.available() > 0) {
                        bytesRead = inputStream.read(receivedData, 0, receivedData.length);
                    }
                    // Any data ends the wait at once; unlike receiveBluetoothData, this loop does
                    // not wait for further chunks.
                    if (bytesRead > 0) {
                        timer.cancel();
                        statusReceiving = false;
                    }
                    pause(500);
                } else {
                    // A null stream stops the loop with nothing read, which makes the method
                    // return false below.
                    statusReceiving = false;
                }
            }
        } catch (IOException e) {
            logger.severe("receiveBluetoothCheckStatusData getInputStream IOException", e);
        }
        try {
            btSocket.close();
        } catch (IOException e) {
            logger.severe("receiveBluetoothCheckStatusData btSocket close IOException", e);
        }
        logger.info("receiveBluetoothCheckStatusData noOfBytesRead : " + bytesRead);
        if (bytesRead > 0) {
            byte[] result = new byte[bytesRead];
            System.arraycopy(receivedData, 0, result, 0, bytesRead);
            dataRead = new String(result);
            logger.info("receiveBluetoothCheckStatusData: Received Data "+dataRead);
            // Unlike receiveBluetoothData, the reply is parsed as it arrives, without the XOR
            // step.
            StatusCheckResponse statusCheckResponse = JsonUtils.fromStringToJson(dataRead, StatusCheckResponse.class);
            if (statusCheckResponse != null) {
                isBtStatusReceived = true;
                // An inactive payment app is recorded in EcrCache and reported as failure code
                // 7000; the method still returns true because a reply arrived.
                if (!statusCheckResponse.isPayAppActive()) {
                    EcrCache.getInstance().setBTPaymentAppActive(false);
                    transactionListener.onFailure("Payment App Inactive", 7000);
                } else {
                    EcrCache.getInstance().setBTPaymentAppActive(true);
                    transactionListener.onSuccess("Payment app connected");
                }
            } else {
                logger.debug("Exiting receiveBluetoothCheckStatusData");
                // A reply that cannot be parsed is still treated as the payment app being
                // connected.
                isBtStatusReceived = true;
                transactionListener.onSuccess("Payment app connected");
            }
        } else {
            logger.info("receiveBluetoothCheckStatusData noOfBytesRead failed");
            // No reply arrived within the deadline, and the listener is not called.
            isBtStatusReceived = false;
        }
        return isBtStatusReceived;
    }

    @Override
    public boolean checkBluetoothPermission() {
        // Returns false without checking anything; the paired-device and GATT paths use
        // checkPermission instead.
        return false;
    }

    @Override
    public void listPairedDevices(ScanDeviceListener scanDeviceListener, Context context) {
        // Reports every outcome through scanDeviceListener, and marks the app idle on every
        // outcome except a missing permission.
        logger.debug("Entering listPairedDevices");
        initBluetoothAdapter();
        if (!checkPermission(context)) {
            logger.debug("listPairedDevices Bt check permission failed");
            ErrorEnumeration errorEnumeration = ErrorEnumeration.BT_CONNECT_PERMISSION;
            scanDeviceListener.onFailure(errorEnumeration.getErrorMessage(), errorEnumeration.getErrorCode());
            return;
        }
        if (adapter != null && adapter.isEnabled()) {
            // Only bonded devices are listed. No discovery scan is started, so an unpaired
            // terminal never appears.
            Set<BluetoothDevice> btDevices = adapter.getBondedDevices();
            deviceList.clear();
            for (BluetoothDevice device : btDevices) {
                DeviceDetails deviceDetails = new DeviceDetails();
                logger.info("in listPairedDevices getName : " + device.getName());
                logger.info("in listPairedDevices getAddress : " + device.getAddress());
                deviceDetails.setBtDeviceName(device.getName());
                deviceDetails.setBtDeviceSsid(device.getAddress());
                deviceDetails.setBtDevice(true);
                deviceList.add(deviceDetails);
            }
            if (!deviceList.isEmpty()) {
                logger.debug("Paired devices found");
                EcrCache.getInstance().setAppIdle(true);
                scanDeviceListener.onSuccess(deviceList);
            } else {
                logger.debug("No paired devices found");
                EcrCache.getInstance().setAppIdle(true);
                ErrorEnumeration errorEnumeration = ErrorEnumeration.BT_NO_DEVICE_FOUND;
                scanDeviceListener.onFailure(errorEnumeration.getErrorMessage(), errorEnumeration.getErrorCode());
            }
        } else {
            logger.debug("listPairedDevices BT disabled");
            // A disabled or absent adapter is reported with the same no-device error as an empty
            // pairing list.
            ErrorEnumeration errorEnumeration = ErrorEnumeration.BT_NO_DEVICE_FOUND;
            logger.error(errorEnumeration.getErrorMessage(), errorEnumeration.getErrorCode());
            EcrCache.getInstance().setAppIdle(true);
            scanDeviceListener.onFailure(errorEnumeration.getErrorMessage(), errorEnumeration.getErrorCode());
        }
    }

    public boolean checkPermission(Context context) {
        logger.debug("in checkPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A runtime permission from Android 12 on
            return ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
        }
        // Versions below S return true without consulting the context.
        return true;
    }

    /**
     * To connect to bluetooth server
     */
    @Override
    public void btConnectGatt(String macAddress, Context context) {
        // This only starts a connection attempt. The outcome arrives later through gattCallback,
        // which records it in EcrCache, so callers read EcrCache's BT-connected flag rather than a
        // return value.
        initBluetoothAdapter();
        if (adapter != null) {
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            // Without the connect permission it returns silently, leaving the previous GATT client
            // and the cached flag unchanged.
            if (!checkPermission(context)) {
                return;
            }
            logger.debug("in btConnectGatt");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                logger.debug( "btConnectGatt connectGatt");
                // only the newest client stays open, so repeated checks do not use up GATT slots
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                // With autoConnect false this is a direct attempt that ends in a reported state
                // change, rather than a background wait for the device to appear.
                bluetoothGatt = device.connectGatt(context, false, gattCallback);

            }
        }
    }

    /**
     * Turns GATT link changes into EcrCache's BT-connected flag. Intermediate states such as
     * connecting are ignored, so the flag keeps its last value until a connect or a disconnect is
     * reported.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt,
                                            int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            logger.info( "in onConnectionStateChange newState " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                logger.debug( "in onConnectionStateChange BT device is reachable");
                EcrCache.getInstance().setBTConnected(true);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                logger.info( "in onConnectionStateChange BT device is not reachable");
                EcrCache.getInstance().setBTConnected(false);
            }
        }
    };


    /**
     * Sleeps the calling thread. On an interrupt it returns early and sets the interrupt flag
     * again, so callers further up can still see it.
     */
    public final void pause(long milliSecs) {
        try {
            Thread.sleep(milliSecs);
        } catch (InterruptedException e) {
            logger.severe("sleep InterruptedException Exception:", e);
            Thread.currentThread().interrupt();
        }
    }
}
