/*
 * Finds terminals on the local network. scanOnlineDevice broadcasts a JSON discovery request over
 * UDP once a second for about 30 seconds, carrying this device's Wi-Fi IPv4 address and TCP port.
 * Meanwhile run(), on its own thread, accepts TCP connections on that port and reads each
 * terminal's JSON reply into deviceList, one entry per IP. The broadcast socket is the shared
 * signal: once the scheduler closes it, the next accept timeout makes run() close its sockets and
 * report the collected list, or a no-device failure, to the listener.
 */
package com.pos.poslib.devicediscovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.ScanDeviceListener;
import com.pos.poslib.constants.Constants;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.enums.TransactionType;
import com.pos.poslib.logger.Logger;
import com.pos.poslib.model.DeviceDetails;
import com.pos.poslib.model.DeviceDiscoveryRequest;
import com.pos.poslib.model.DeviceDiscoveryResponse;
import com.pos.poslib.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UdpDiscovery implements Runnable{

    /**
     * Filled by run() with at most one entry per reply IP, and handed as this same list to
     * onSuccess.
     */
    public List<DeviceDetails> deviceList = new ArrayList<>();
    public ServerSocket serverSocket;
    /**
     * The most recent accepted connection, kept so the end-of-scan cleanup can close it if it is
     * still connected.
     */
    public Socket clientSocket;
    /**
     * Read from the listening thread: while this socket is open, accept timeouts are treated as
     * the scan still running.
     */
    public DatagramSocket broadcastSocket = null;
    public ScanDeviceListener listener;

    public static  Logger logger = Logger.getNewLogger(UdpDiscovery.class.getName());

    /**
     * Where the request is broadcast. A host that runs the terminals on this machine sets the
     * loopback broadcast 127.255.255.255.
     */
    public static String broadcastAddress = Constants.INET_ADDRESS;


    /**
     * The listener gets one result: onFailure here if setup fails, otherwise onSuccess or
     * onFailure from run() once accepting stops, or at once if the reply port cannot be bound.
     * The app is marked idle before each callback.
     */
    public void scanOnlineDevice(ScanDeviceListener listener,Context context) {

        this.listener = listener;
        logger.debug("Entering scanOnlineDevice()");
        try {
            // An unbound datagram socket on an ephemeral local port; sending to a broadcast
            // address needs the broadcast option set next.
            broadcastSocket = new DatagramSocket();
            broadcastSocket.setBroadcast(true);

            // A literal address needs no lookup; a malformed one throws UnknownHostException, an
            // IOException, which lands in the catch below.
            InetAddress inetAddress = InetAddress.getByName(broadcastAddress);

            String txnDetails = getDeviceDiscoveryRequest(context);

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] broadcastRequest = txnDetails.getBytes();
            DatagramPacket packet = new DatagramPacket(broadcastRequest, broadcastRequest.length, inetAddress, Constants.UDP_PORT);

            logger.debug("Entering tcpListen()");

            // TCP Listen in new thread
            Thread t = new Thread(this);
            // The listening thread binds port 6000 by itself; if that fails it reports onFailure
            // from its own thread while the broadcast below still runs.
            t.setPriority(Thread.NORM_PRIORITY);
            t.start();
            logger.info("TCP listening thread started");
            // One single-threaded scheduler runs both tasks, so the close and a send never
            // overlap; shutting it down inside the close task also cancels the periodic send.
            ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.schedule(() -> {
                broadcastSocket.close();
                scheduledExecutorService.shutdown();
            }, Constants.MINIMUM_CONNECTION_TIMEOUT, TimeUnit.SECONDS);

            // First send at once, then every second, so roughly 30 packets go out; a failed send
            // is only logged, and because the exception is caught the later sends still run.
            scheduledExecutorService.scheduleAtFixedRate(() -> {
                try {
                    broadcastSocket.send(packet);
                    logger.info("UDP packet sent successfully");
                } catch (IOException ioException) {
                    logger.severe("Error sending UDP packet: ", ioException);
                }
            }, 0L, 1L, TimeUnit.SECONDS);
        } catch (IOException e) {
            // Every IOException caught here comes from the steps before the thread starts, so in
            // this case only this onFailure is delivered.
            logger.severe("Error in UdpDiscovery: ", e);
            if (listener!=null)
            {
                EcrCache.getInstance().setAppIdle(true);
                listener.onFailure(ErrorEnumeration.IO_EXCEPTION.getErrorMessage(), ErrorEnumeration.IO_EXCEPTION.getErrorCode());
            }

            logger.severe("UdpDiscovery : IOException", e);
        }
    }

    /**
     * Runs on the thread started by scanOnlineDevice: binds the reply port, accepts one terminal
     * connection at a time, reads its reply, and returns after reporting once the scan ends.
     */
    @Override
    public void run() {
        DataInputStream dataInputStream;
        try {
            // Parses "6000". If binding fails, serverSocket stays null, the loop is skipped and
            // the listener is told of the failure.
            serverSocket = new ServerSocket(Integer.parseInt(Constants.TCP_PORT));
            // A timed-out accept throws SocketTimeoutException; the catch below goes on accepting
            // while the broadcast runs and ends the scan after it.
            serverSocket.setSoTimeout(Constants.UDP_SOCKET_TIMEOUT);
            logger.info("Server socket started and waiting for connections...");
        }
        catch (IOException e){
            logger.severe("failed to start server socket",e);
            if (listener != null) {
                EcrCache.getInstance().setAppIdle(true);
                listener.onFailure(ErrorEnumeration.IO_EXCEPTION.getErrorMessage(), ErrorEnumeration.IO_EXCEPTION.getErrorCode());
            }
        }

        while (serverSocket != null) {
            try {
                logger.info("waiting for connections..");
                // Blocks for at most UDP_SOCKET_TIMEOUT, 1000 ms, before throwing
                // SocketTimeoutException.
                Socket socket = serverSocket.accept();
                this.clientSocket=socket;
                if (socket != null) {
                    dataInputStream = new DataInputStream(clientSocket.getInputStream());
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // A reply is read in segments of at most 4024 bytes.
                    byte[] data = new byte[4024];
                    int nRead;
                    // The first read blocks until the terminal sends something; with a non-empty
                    // array it returns -1 only when the peer closed without data, and such a
                    // connection is dropped.
                    nRead = dataInputStream.read(data);
                    if (nRead <= 0) {
                        logger.info("No data received from connection");
                        socket.close();
                        continue;
                    }
                    buffer.write(data, 0, nRead);
                    // Decodes the bytes gathered so far with the default charset; it is decoded
                    // again after each segment so the parse below sees the whole text.
                    String recv= buffer.toString();
                    // A reply that arrives in several segments is read on until it parses; data
                    // that never does is dropped.
                    DeviceDiscoveryResponse reply;
                    while ((reply = JsonUtils.fromStringToJson(recv, DeviceDiscoveryResponse.class)) == null
                            && (nRead = dataInputStream.read(data)) > 0) {
                        buffer.write(data, 0, nRead);
                        recv = buffer.toString();
                    }
                    if (reply == null) {
                        logger.info("No reply in received data");
                        socket.close();
                        continue;
                    }
                    logger.info("received Data : " + recv);
                    boolean isScannedDevice = false;
                    // Duplicates are detected by comparing each stored device IP with the reply's
                    // posIP, so a terminal answering several broadcasts is listed once.
                    for (DeviceDetails deviceDetails : deviceList) {
                        if (deviceDetails.getDeviceIp().equals(reply.getPosIP())) {
                            isScannedDevice = true;
                            break;
                        }
                    }
                    if (!isScannedDevice) {
                        // addToDeviceList parses the same text again and builds a new
                        // DeviceDetails from it.
                        addToDeviceList(recv);
                    }
                    socket.close();


                }
            } catch (IOException e) {
                // Example: with a 30 s broadcast and 1 s accept timeout, timeouts before the close
                // loop back to accept, and the first timeout after it ends the scan, about 30 to
                // 31 s after the start. Any other IOException also ends the scan, even while
                // broadcasting.
                if (e instanceof SocketTimeoutException && !broadcastSocket.isClosed()) {
                    continue;
                }
                // This is the normal end of a scan, after the broadcast, as well as the error
                // path: both sockets are closed and the collected result is reported.
                logger.severe("failed to accept",e);
                logger.debug("Entering closeSocket()");
                try {
                    // The socket left over from the last connection has usually been closed
                    // already; closing it again has no effect.
                    if(clientSocket != null && clientSocket.isConnected()) {
                        clientSocket.close();
                        logger.info("Client socket closed");
                    }

                    serverSocket.close();
                    logger.debug("Exiting closeSocket() : Server socket closed");
                } catch (IOException ioe) {
                    logger.severe("Failed to close sockets", ioe);
                }
                if(listener != null) {
                    // An empty list reports TCP_NO_DEVICE_FOUND instead of onSuccess.
                    if (deviceList != null && !deviceList.isEmpty()) {
                        EcrCache.getInstance().setAppIdle(true);
                        listener.onSuccess(deviceList);
                    } else {
                        EcrCache.getInstance().setAppIdle(true);
                        listener.onFailure(ErrorEnumeration.TCP_NO_DEVICE_FOUND.getErrorMessage(), ErrorEnumeration.TCP_NO_DEVICE_FOUND.getErrorCode());
                    }
                }
                // The only exit from the loop once the socket is bound, so exactly one end-of-scan
                // result is reported per successful bind.
                return;
            }
        }

    }

    /**
     * Copies posIP, posPort, slNo and devId from a reply into a new entry and appends it; it does
     * no duplicate check of its own, run() does that first.
     */
    public final void addToDeviceList(String receiveBuf) {
        logger.debug("Entering addToDeviceList()");
        logger.info("in addToDeviceList receiveBuf: " + receiveBuf);
        DeviceDetails deviceDetails = new DeviceDetails();
        DeviceDiscoveryResponse deviceDiscoveryResponse = JsonUtils.fromStringToJson(receiveBuf, DeviceDiscoveryResponse.class);
        deviceDetails.setDeviceIp(deviceDiscoveryResponse.getPosIP());
        deviceDetails.setDevicePort(deviceDiscoveryResponse.getPosPort());
        deviceDetails.setDeviceSlNo(deviceDiscoveryResponse.getSlNo());
        deviceDetails.setDeviceId(deviceDiscoveryResponse.getDevId());
        logger.info("in addToDeviceList getPosIP: " + deviceDiscoveryResponse.getPosIP());
        logger.info("in addToDeviceList getPosPort: " + deviceDiscoveryResponse.getPosPort());
        logger.info("in addToDeviceList getDevId: " + deviceDiscoveryResponse.getDevId());
        logger.info("in addToDeviceList getSlNo: " + deviceDiscoveryResponse.getSlNo());

        deviceList.add(deviceDetails);
    }
    /**
     * Builds the JSON discovery request: the UDP_DISCOVERY transaction type, this device's Wi-Fi
     * IPv4 address, and TCP_PORT as the port terminals should connect back to.
     */
    public final String getDeviceDiscoveryRequest(Context context) {
        logger.debug("Entering getDeviceDiscoveryRequest()");

        DeviceDiscoveryRequest deviceDiscoveryRequest = new DeviceDiscoveryRequest();
        deviceDiscoveryRequest.setTxnType(TransactionType.UDP_DISCOVERY.getValue());

        logger.debug("Entering getIPAddress()");

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Sent as an empty string when there is no Wi-Fi service.
        String ipAddress = "";

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();

            // Locale.ROOT keeps plain ASCII digits whatever the device locale is.
            ipAddress = String.format(Locale.ROOT, "%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));

            logger.info("Obtained IP Address: " + ipAddress);
        }

        deviceDiscoveryRequest.setEcrIP(ipAddress);
        deviceDiscoveryRequest.setEcrPort(Constants.TCP_PORT);

        logger.debug("Exiting getDeviceDiscoveryRequest request : " + deviceDiscoveryRequest.jsonToString());
        return deviceDiscoveryRequest.jsonToString();
    }
}
