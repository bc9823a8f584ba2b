/*
 * Shared constants for the library: connection-mode ids and names, channel status and result
 * codes, logging and retry minimums, and the ports, address and timeouts used by device discovery.
 */
package com.pos.poslib.constants;

public final class Constants {

   public static final int TCP_IP = 1;
    public static final int BT = 2;
    public static final int CHECK_STATUS_TIME_INTERVAL = 30;
    public static final int PING_TIMEOUT = 2;
    public static final int INVALID_LOG_LEVEL = 3;
    public static final int DEFAULT_LOG_LEVEL = 0;
    public static final int MINIMUM_CONNECTION_RETRY_COUNT = 1;
    public static final int MINIMUM_DAYS_TO_RETAIN_LOG = 1;
    /**
     * UdpDiscovery also uses this as the number of seconds its discovery broadcast runs before the
     * broadcast socket is closed.
     */
    public static final int MINIMUM_CONNECTION_TIMEOUT = 30;
    public static final int CHECK_STATUS = 7;
    /**
     * Status codes by channel: TCP in the 1000s, Bluetooth in the 2000s, the payment app at 3000.
     */
    public static final int TCP_UP = 1000;
    public static final int TCP_DOWN = 1001;
    public static final int TCP_IP_NOT_CONFIGURED = 1002;
    public static final int TCP_PORT_NOT_CONFIGURED = 1003;
    public static final int PAYMENT_APP_DOWN = 3000;
    public static final int BT_UP = 2000;
    public static final int BT_DOWN = 2001;
    public static final int BT_SSID_NOT_CONFIGURED = 2002;
    public static final int APPTOAPP = 3;
    public static final int SERIAL = 3;


    /*Device Discovery*/
    public static final String TCP_PORT = "6000";
    /**
     * Destination port of the discovery broadcast; terminals answer over TCP on TCP_PORT, which is
     * a string because it is sent inside the request and parsed to bind the listening socket.
     */
    public static final int UDP_PORT = 8888;

    /**
     * Milliseconds. UdpDiscovery uses it as the TCP accept timeout, not a UDP timeout; accepting
     * goes on until the broadcast ends.
     */
    public static final int UDP_SOCKET_TIMEOUT = 1000;

    public static final String INET_ADDRESS = "255.255.255.255";
    public static final int REGISTER = 3;


    //connection modes
    public static final String TCP_IP_STR = "TCPIP";
    public static final String BT_STR= "BT";
    public static final String ATA_STR ="App";

    public static final int SUCCESS = 0;
    public static final int SENDING_FAILED = -1001;
    public static final int RECEIVE_FAILED = -1002;

    public static final String IO_EXCEPTION = "IOException";

    public static final String EXTERNAL_STORAGE_ERR_MSG = "External storage not available";


    public static final String KEY_STORE_KEY = "KEY_STORE_PASSWORD_PLACEHOLDER";
    public static final String SERVER_CERTIFICATE = "server_certificate.bks";

}
