/*
 * Gives each error the library reports a fixed numeric code and a message, and listeners receive
 * that code through onFailure. The tests compare results against getErrorCode, so changing a
 * number changes what every caller sees. The codes are grouped by hundreds: 1xx is library state,
 * 2xx is TCP, network and discovery, 3xx is Bluetooth, 4xx is the bridge app and 5xx is logging.
 * LoggingTest also looks for INIT_POSLIB's message in the log file.
 */
package com.pos.poslib.enums;

/**
 * The library's errors, each with the code and the message that reach the listeners and the log.
 */
public enum ErrorEnumeration {
    INIT_POSLIB(101, "POS library initialization failed: no context given"),
    POSLIB_NOT_INITALIZED(102, "POS library is not initialized"),

    SOCKET_CONNECTION_FAILED(201, "Socket connection to the terminal failed"),
    TCPIP_INVALID_PORT(202, "TCP/IP port is not configured"),
    NULL_SOCKET(203, "Socket is not connected"),
    NETWORK_SEND_EXCEPTION(204, "Sending data to the terminal failed"),
    NETWORK_RECEIVE_EXCEPTION(205, "Receiving data from the terminal failed"),
    NETWORK_RECEIVED_CONNECTION_ABORTED_EXCEPTION(206, "Connection aborted while receiving data"),
    RESPONSE_PARSE_ERROR(207, "Response from the terminal could not be parsed"),
    TIMEOUT_ERROR(208, "Timed out waiting for the response"),
    PAYMENT_APP_INACTIVE(209, "Payment app on the terminal is inactive"),
    TCP_NO_DEVICE_FOUND(210, "No POS device found on the network"),
    IO_EXCEPTION(211, "I/O error during device discovery"),

    BT_SSID_NOT_CONFIG(301, "Bluetooth SSID is not configured"),
    INVALID_BT_SSID(302, "Bluetooth SSID is not a valid address"),
    BT_SOCKET_CONNECTION_FAILED(303, "Bluetooth connection to the terminal failed"),
    BT_NO_DEVICE_FOUND(304, "No paired Bluetooth device found"),
    BT_CONNECT_PERMISSION(305, "Bluetooth connect permission not granted"),

    POSBRIDGE_APP_BIND_FAILED(401, "Binding to the POS bridge app failed"),
    SEND_REQUEST_FAILED(402, "Sending the request to the POS bridge app failed"),
    INVALID_RESPONSE_ID(403, "Response has an unknown message id"),

    EMPTY_FOLDERPATH(501, "Log folder path is empty"),
    DAYS_TO_RETAIN(502, "Days to retain logs must be at least 1"),
    EXTERNAL_STORAGE_ISSUE(503, "Log folder could not be created on external storage"),
    FILE_UNAVAILABLE(504, "Log file could not be created"),
    STTORAGE_PERMISSION_ERROR(505, "Storage permission not granted");

    /**
     * Both fields are public and final, so reading a field directly gives the same value as its
     * getter.
     */
    public final int errorCode;
    public final String errorMessage;

    ErrorEnumeration(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
