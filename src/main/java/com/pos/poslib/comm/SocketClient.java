package com.pos.poslib.comm;

import android.content.Context;
import android.content.res.AssetManager;

import com.pos.poslib.cache.ActiveEcrCache;
import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.constants.Constants;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.exception.CoreException;
import com.pos.poslib.logger.Logger;
import com.pos.poslib.model.StatusCheckResponse;
import com.pos.poslib.model.TransactionResponse;
import com.pos.poslib.utils.JsonUtils;
import com.pos.poslib.utils.StringUtils;
import com.pos.poslib.xorcipher.XOREncryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SocketClient provides functionality to establish and interact with a
 * secure TCP/IP socket connection over TLS. It handles SSL/TLS
 * configuration, request transmission, and response reception while
 * managing retries and timeouts.
 */
public class SocketClient implements NetworkListener {

    public static final String TAG = "SocketClient";
    public static final Logger logger = Logger.getNewLogger(SocketClient.class.getName());
    public static final int NUMBER_OF_PORTS = 1;
    public static final int RECEIVE_RETRY_COUNT = 1;
    public static final int SEND_RETRY_COUNT = 3;
    public SSLSocket socket;
    public OutputStream outputStream;
    public AssetManager assetManager = null;

    /**
     * Establishes a secure socket connection to the configured
     * TCP/IP endpoint.
     *
     * The method performs the following steps:
     * Validates the configured TCP port.
     * Creates a socket address using the configured IP and port.
     * Establishes a TLS-secured socket connection.
     * Retries the connection based on the configured retry count.
     * Returns {@code false} if the TCP port is not configured.
     *
     * @param context Android context required for reading assets and
     * certificates.
     * @return {@code true} if the socket connection is successfully
     * established; {@code false} otherwise.
     */
    @Override
    public boolean connect(Context context) {
        logger.debug("Entering connect()");
        boolean isConnected = false;
        for (int i = 0; i <= (ActiveEcrCache.getInstance().getConnectionRetries()); i++) {
            logger.info("in connect Port " + EcrCache.getInstance().getTcpPort());
            logger.info("in connect IP " + EcrCache.getInstance().getTcpIp());
            logger.info(
                    "in connect Timeout " + ActiveEcrCache.getInstance().getConnectionTimeOut() * 1000
            );
            logger.info(
                    "Attempt "
                            + i
                            + " of "
                            + ActiveEcrCache.getInstance().getConnectionRetries()
            );
            assetManager = context.getAssets();
            if (
                    EcrCache.getInstance().getTcpPort() == null ||
                            EcrCache.getInstance().getTcpPort().length() <= 0
            ) {
                logger.error(
                        ErrorEnumeration.TCPIP_INVALID_PORT.getErrorMessage(),
                        ErrorEnumeration.TCPIP_INVALID_PORT.getErrorCode()
                );
                StringUtils.setErrMesErrCode(
                        ErrorEnumeration.TCPIP_INVALID_PORT.getErrorMessage(),
                        ErrorEnumeration.TCPIP_INVALID_PORT.getErrorCode()
                );
                return false;
            }
            InetSocketAddress address = new InetSocketAddress(
                    EcrCache.getInstance().getTcpIp(),
                    Integer.parseInt(EcrCache.getInstance().getTcpPort())
            );
            try {
                socket = (SSLSocket) createSslSocketFactory().createSocket();
                socket.connect(address, Math.max(0, ActiveEcrCache.getInstance().getConnectionTimeOut()) * 1000);
            } catch (UnrecoverableKeyException | CertificateException | NoSuchAlgorithmException
                     | KeyStoreException | NoSuchProviderException | KeyManagementException
                     | IOException e) {
                socket = null;
                logger.severe("Socket connection failed: IOException", e);
                StringUtils.setErrMesErrCode(
                        ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorMessage(),
                        ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode()
                );
            }
            if (socket != null && socket.isConnected()) {
                logger.info("Socket connection successful");
                isConnected = true;
                break;
            } else {
                logger.info("Socket connection failed");
                if (i == ActiveEcrCache.getInstance().getConnectionRetries() * NUMBER_OF_PORTS) {
                    isConnected = false;
                    ActiveEcrCache.getInstance().setErrorMsg(
                            ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorMessage()
                    );
                }
            }
        }
        if (!isConnected) {
            logger.error(
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorMessage(),
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode()
            );
            StringUtils.setErrMesErrCode(
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorMessage(),
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode()
            );
        }
        return isConnected;
    }

    /**
     * Sends request data to payment application and receives response.
     *
     * The method performs the following steps:
     * Establishes a socket connection.
     * Sends the request data over the socket.
     * Waits for the response based on configured retry and timeout
     * values.
     * Retrieves response data from the socket and passes it to the
     * provided listener.
     * Handles and logs communication failures or exceptions.
     *
     * @param context Android context required for establishing the
     * socket connection.
     * @param reqData Request data to be sent to the payment terminal.
     * @param transactionListener Listener used to handle successful
     * and failed transaction responses.
     * @return An integer status code indicating the result of the
     * communication process.
     */
    @Override
    public int sendReceiveData(
            Context context,
            String reqData,
            TransactionListener transactionListener
    ) throws CoreException {
        logger.debug("Entering sendReceiveData()");
        if (!connect(context)) {
            logger.error(
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorMessage(),
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode()
            );
            StringUtils.setErrMesErrCode(
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorMessage(),
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode()
            );
            return Constants.SENDING_FAILED;
        }
        logger.info("sendReceiveData: Socket connection established successfully");

        if (!sendRequest(reqData)) {
            logger.error(
                    "sendReceiveData: " +
                            ErrorEnumeration.NETWORK_SEND_EXCEPTION.getErrorMessage(),
                    ErrorEnumeration.NETWORK_SEND_EXCEPTION.getErrorCode()
            );
            return Constants.SENDING_FAILED;
        }
        logger.info("sendReceiveData: Data sent successfully");
        //receive the response

        logger.debug("Entering socketCommRecv()");
        logger.info("Receiving..... IP: " +
                EcrCache.getInstance().getTcpIp() +
                "[" +
                EcrCache.getInstance().getTcpPort() +
                "]"
        );
        byte[] readInputRawBytes = new byte[2048];
        boolean flag = false;
        int timeout = 180;
        //default timeout in seconds
        int nofretries = RECEIVE_RETRY_COUNT;
        try {
            int readLength = 0;
            logger.info(
                    ">>> Receive Response getRetryCount : " +
                            ActiveEcrCache.getInstance().getConnectionRetries()
            );
            if (ActiveEcrCache.getInstance().getConnectionTimeOut() > 0) {
                timeout = ActiveEcrCache.getInstance().getConnectionTimeOut();
            }
            do {
                socket.setSoTimeout(timeout * 1000);
                try (
                        InputStream in = socket.getInputStream()
                ) {
                    readLength = in.read(readInputRawBytes);
                }
                logger.info("read len : " + readLength);
                if (readLength <= 0 && nofretries > 0) {
                    logger.info("read data len:" + readLength);
                    nofretries--;
                    flag = true;
                } else {
                    disconnect();
                    flag = false;
                }
            } while (flag);
            String encryptedData = new String(
                    Arrays.copyOf(readInputRawBytes, readLength)
            );
            logger.info("socketCommRecv: Received Encrypted Data " + encryptedData);
            String decryptedData = XOREncryption.encryptDecrypt(encryptedData);
            logger.info("PerformTransaction:onNext:Decrypted Data " + decryptedData);
            TransactionResponse transactionResponse =
                    JsonUtils.fromStringToJson(
                            decryptedData,
                            TransactionResponse.class
                    );
            if (
                    transactionResponse != null &&
                            transactionResponse.getResponseBody() != null
            ) {
                logger.info(
                        "PerformTransaction:onNext:Response Body: " +
                                transactionResponse.getResponseBody()
                );
                EcrCache.getInstance().setAppIdle(true);
                transactionListener.onSuccess(transactionResponse.getResponseBody());
                flag = true;
            } else {
                StringUtils.setErrMesErrCode(
                        ErrorEnumeration.RESPONSE_PARSE_ERROR.getErrorMessage(),
                        ErrorEnumeration.RESPONSE_PARSE_ERROR.getErrorCode()
                );
                flag = false;
            }
        } catch (SocketException e) {
            logger.severe("socketCommRecv : Exception While receving Data", e);
            StringUtils.setErrMesErrCode(
                    ErrorEnumeration.NETWORK_RECEIVED_CONNECTION_ABORTED_EXCEPTION.getErrorMessage(),
                    ErrorEnumeration.NETWORK_RECEIVED_CONNECTION_ABORTED_EXCEPTION.getErrorCode()
            );
            flag = false;
        } catch (IOException e) {
            logger.severe("socketCommRecv : IOException While receving Data", e);
            StringUtils.setErrMesErrCode(
                    ErrorEnumeration.NETWORK_RECEIVE_EXCEPTION.getErrorMessage(),
                    ErrorEnumeration.NETWORK_RECEIVE_EXCEPTION.getErrorCode()
            );
            flag = false;
        }
        if (!flag) {
            logger.error(
                    "sendReceiveData: " +
                            ErrorEnumeration.NETWORK_RECEIVED_CONNECTION_ABORTED_EXCEPTION.getErrorMessage(),
                    ErrorEnumeration.NETWORK_RECEIVED_CONNECTION_ABORTED_EXCEPTION.getErrorCode()
            );
            disconnect();
            return Constants.RECEIVE_FAILED;
        }
        logger.info("sendReceiveData: Data received successfully");
        disconnect();
        logger.debug(
                "Exiting sendReceiveData(): Data exchange process completed successfully");
        return Constants.SUCCESS;
    }

    /**
     * Establishes a socket connection to check the status of the payment application.

     *
     * The method performs the following steps:
     *
     * Establishes a socket connection using {@link #connect(Context)}.
     * Sends a status check request using {@link #sendRequest(String)}.
     * Waits for the socket response with a limited timeout.
     * Parses and interprets the received response to determine payment app availability.
     * Notifies the result using {@link TransactionListener}.
     * Closes the socket connection after the status check is completed.
     *
     * @param context Android context required for socket connection.
     * @param statusReq Status request payload to be sent to the payment application.
     * @param transactionListener Listener used to return success or failure results.
     * @return -1001 if connecting or sending fails; 0 otherwise.
     */
    public int sendReceiveCheckStatus(
            Context context,
            String statusReq,
            TransactionListener transactionListener
    ) {
        if (!connect(context)) {
            transactionListener.onFailure(
                    "Socket connect Failed",
                    5001
            );
            logger.error(
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorMessage(),
                    ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode()
            );
            return Constants.SENDING_FAILED;
        }
        if (!sendRequest(statusReq)) {
            transactionListener.onFailure(
                    "Socket Send Failed",
                    5002
            );
            logger.error(
                    ErrorEnumeration.NETWORK_SEND_EXCEPTION.getErrorMessage(),
                    ErrorEnumeration.NETWORK_SEND_EXCEPTION.getErrorCode()
            );
            return Constants.SENDING_FAILED;
        }
        //receive the response

        logger.debug("Entering socketCommStatusRecv()");
        logger.info("socketCommStatusRecv..... IP: " +
                EcrCache.getInstance().getTcpIp() +
                "[" +
                EcrCache.getInstance().getTcpPort() +
                "]"
        );
        byte[] readInputRawBytes = new byte[2048];
        boolean flag = false;
        int nofretries = RECEIVE_RETRY_COUNT;
        int statusTimeout = 3000 ;
        try {
            int readLength = 0;
            logger.info(">>> socketCommStatusRecv Response");
            do {
                socket.setSoTimeout(statusTimeout );
                try (
                        InputStream in = socket.getInputStream()
                ) {
                    readLength = in.read(readInputRawBytes);
                }
                logger.info("socket read len : " + readLength);
                if (readLength <= 0 && nofretries > 0) {
                    logger.info("read data len:" + readLength);
                    nofretries--;
                    flag = true;
                } else {
                    disconnect();
                    flag = false;
                }
            } while (flag);
            String encryptedData = new String(
                    Arrays.copyOf(readInputRawBytes, readLength)
            );
            logger.info("socketCommRecv: Received Encrypted Data " + encryptedData);
            StatusCheckResponse response =
                    JsonUtils.fromStringToJson(
                            encryptedData,
                            StatusCheckResponse.class
                    );
            if (response != null) {
                if(!response.isPayAppActive()){
                    EcrCache.getInstance().setTcpPaymentAppActive(false);
                    logger.error(
                            ErrorEnumeration.PAYMENT_APP_INACTIVE.getErrorMessage(),
                            ErrorEnumeration.PAYMENT_APP_INACTIVE.getErrorCode()
                    );
                    transactionListener.onFailure(
                            ErrorEnumeration.PAYMENT_APP_INACTIVE.getErrorMessage(),
                            ErrorEnumeration.PAYMENT_APP_INACTIVE.getErrorCode()
                    );
                    disconnect();
                    logger.info("Received response from the socket");
                    return 0;
                }
                EcrCache.getInstance().setTcpPaymentAppActive(true);
                logger.info("Payment App Successfully Connected");
                transactionListener.onSuccess("Payment app connected");
            }else{
                transactionListener.onSuccess("Payment app connected");
                logger.debug("Exiting socketCommStatusRecv() : Payment App Successfullt Connected");

            }
            return 0;

        } catch (SocketException e) {
            // socket errors are not logged; the socket is closed below
        } catch (IOException e) {
            logger.severe("SocketClient", e);
        }
        disconnect();
        transactionListener.onFailure("Received Failed Socket Connected",
                ErrorEnumeration.NETWORK_RECEIVE_EXCEPTION.getErrorCode());
        logger.info("Received response from the socket");
        return 0;
    }


    /**
     * Closes the currently active socket connection and its associated
     * output stream.
     *
     * The method performs the following steps:
     * Closes the active socket connection.
     * Closes the output stream associated with the socket.
     * Logs disconnection status or closure errors.
     *
     * @return {@code true} after the disconnect operation is attempted.
     */
    @Override
    public boolean disconnect() {
        logger.debug("Entering disconnect()");
        try {
            socket.close();
            outputStream.close();
            logger.info("Socket is disconnected");
        } catch (IOException e) {
            logger.severe("IOException", e);
        }
        return true;
    }

    /**
     * Checks whether the configured TCP/IP device is reachable.
     *
     * The method logs the configured IP, port and timeout, then
     * executes a reachability check on the configured IP.
     *
     * @return {@code true} if the device is reachable;
     * {@code false} otherwise.
     */
    public boolean checkConnection() {
        logger.debug("Entering checkConnection()");
        logger.info("in connect Port " + EcrCache.getInstance().getTcpPort());
        logger.info("in connect IP " + EcrCache.getInstance().getTcpIp());
        logger.info(
                "in connect Timeout " + ActiveEcrCache.getInstance().getConnectionTimeOut() * 1000
        );

        boolean isConnected = false;
        String ip = EcrCache.getInstance().getTcpIp();
        logger.info("in isDeviceReachable");
        try {
            if (
                    InetAddress.getByName(ip).isReachable(Constants.PING_TIMEOUT * 1000)
            ) {
                logger.info("in isDeviceReachable Device is up and reachable");
                isConnected = true;
            } else {
                logger.info("in isDeviceReachable Device is not reachable");
                isConnected = false;
            }
        } catch (IOException e) {
            logger.severe("isDeviceReachable IOException : ", e);
            isConnected = false;
        }
        if (isConnected) {
            logger.info("Socket Connected");
            return true;
        }
        logger.info("Socket not Connected");
        return false;
    }

    /**
     * Sends request data through the connected socket.
     *
     * The method opens an output stream on the active socket connection,
     * writes the request data in byte format, and flushes the stream
     * to ensure complete delivery.
     *
     * @param message Request data to be sent over the socket.
     * @return {@code true} if the request is successfully sent;
     * {@code false} otherwise.
     */
    public final boolean sendRequest(String message) {
        logger.debug("Entering socketCommSend()");
        if (socket == null) {
            logger.info("Socket is null");
            StringUtils.setErrMesErrCode(
                    ErrorEnumeration.NULL_SOCKET.getErrorMessage(),
                    ErrorEnumeration.NULL_SOCKET.getErrorCode()
            );
            return false;
        } else {
            try {
                logger.info(">>> Sending Request");
                outputStream = socket.getOutputStream();
                outputStream.write(message.getBytes());
                outputStream.flush();
                logger.info("--> Request sent :" + message);
            } catch (Exception e) {
                logger.severe("Exception While Sending the data", e);
                StringUtils.setErrMesErrCode(
                        ErrorEnumeration.NETWORK_SEND_EXCEPTION.getErrorMessage(),
                        ErrorEnumeration.NETWORK_SEND_EXCEPTION.getErrorCode()
                );
                return false;
            }
        }
        return true;
    }

    /**
     * Creates an SSL socket factory configured with the application's
     * trusted server certificate.
     *
     * The method loads a BKS keystore from application assets,
     * initializes a trust manager using the loaded certificate,
     * configures an SSL context with TLSv1.2, and returns the
     * generated SSL socket factory.
     *
     * @return Configured {@link SSLSocketFactory} instance used for
     * secure socket communication.
     * @throws IOException if the keystore cannot be read.
     * @throws NoSuchAlgorithmException if a required algorithm is
     * unavailable.
     * @throws KeyManagementException if SSL context initialization
     * fails.
     * @throws KeyStoreException if the keystore type is unsupported.
     * @throws CertificateException if certificates cannot be loaded.
     * @throws UnrecoverableKeyException if key access fails.
     * @throws NoSuchProviderException if the TLS provider is unavailable.
     */
    public final SSLSocketFactory createSslSocketFactory()
            throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, CertificateException, UnrecoverableKeyException, NoSuchProviderException {
        KeyStore trusted = KeyStore.getInstance("BKS");
        trusted.load(assetManager.open(Constants.SERVER_CERTIFICATE), "<KEYSTORE_PASSWORD>".toCharArray());
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
        );
        trustFactory.init(trusted);
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, trustFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

}
