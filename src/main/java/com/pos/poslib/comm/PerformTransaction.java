/*
 * Sends point-of-sale requests from the host app to a payment terminal and delivers the reply to a
 * TransactionListener. processTransaction wraps the caller's body in a JSON envelope and
 * XOR-encrypts it. It then hands the request to a bridge app through a bound service and
 * Messenger, or sends it over TCP/IP or Bluetooth, falling back once to the other link when
 * sending fails and the cache allows it. Routing and settings come from the EcrCache singleton;
 * error text, error code and retry count live in ActiveEcrCache, which notifyFailure reads. The
 * bridge path is asynchronous: the request, context and listener wait in fields until
 * onServiceConnected sends the request and ResponseHandler handles the reply.
 */
package com.pos.poslib.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.pos.poslib.cache.ActiveEcrCache;
import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.constants.Constants;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.exception.CoreException;
import com.pos.poslib.logger.Logger;
import com.pos.poslib.model.TransactionRequest;
import com.pos.poslib.model.TransactionResponse;
import com.pos.poslib.utils.JsonUtils;
import com.pos.poslib.utils.StringUtils;
import com.pos.poslib.xorcipher.XOREncryption;

import java.util.Timer;

public class PerformTransaction {
    public static final Logger logger = Logger.getNewLogger(PerformTransaction.class.getName());
    /**
     * Package of the bridge app bound in processAppToApp; the service class name inside that
     * package is fixed in that method.
     */
    public String bridgePackageName = "com.pos.posbridge";
    /**
     * Set by each processTransaction call and read later by fallback, notifyFailure, the
     * connection callback and ResponseHandler, so a second call on the same instance replaces the
     * listener of one still in flight.
     */
    public TransactionListener transactionListener;
    /**
     * Created in onServiceConnected only after the request has been handed to the bridge, and
     * cancelled by ResponseHandler when a reply with code 101 arrives.
     */
    public Timer timeoutTimer;
    /**
     * Holds the bridge service's Messenger between onServiceConnected and onServiceDisconnected.
     */
    public Messenger serviceMessenger = null;
    /**
     * Encrypted request kept between bindService and onServiceConnected, because the binding
     * callback arrives later and has no other way to reach it.
     */
    public String pendingRequest;
    /**
     * The context that performed the bind, kept so the connection callback and ResponseHandler can
     * unbind through the same context.
     */
    public Context appContext;

    /**
     * Checks the connection status of the specified communication type.
     *
     * @param commType The communication type, represented as an integer.
     * @return true if the connection status is successful, false otherwise.
     */
    public static boolean comTest(int commType) {
        logger.debug("Entering comTest()");
        boolean response = false;
        // Any commType other than TCP_IP or BT leaves response false, so the method reports no
        // connection.
        if (commType == Constants.TCP_IP) {
            SocketClient client = new SocketClient();
            logger.debug("Exiting comTest() after selecting TCP/IP");
            response = client.checkConnection();
        } else if (commType == Constants.BT) {
            response = BluetoothManager.getBtInstance().bluetoothComTest();
        }
        return response;
    }

    /**
     * Processes a transaction by sending a request and handling the response.
     *
     * @param appContext           The application context.
     * @param request              The request to be sent.
     * @param transactionType      The type of transaction.
     * @param transactionListener The listener for transaction events.
     */
    public void processTransaction(Context appContext, String request, int transactionType, TransactionListener transactionListener) {
        logger.debug("Entering processTransaction()");
        this.transactionListener = transactionListener;
        // Without initialization nothing is sent: the app is marked idle and the listener gets the
        // failure synchronously before returning.
        if (!EcrCache.getInstance().isLibInitialized()) {
            EcrCache.getInstance().setAppIdle(true);
            transactionListener.onFailure(ErrorEnumeration.POSLIB_NOT_INITALIZED.getErrorMessage(), ErrorEnumeration.POSLIB_NOT_INITALIZED.getErrorCode());
            logger.info("in processTransaction " + ErrorEnumeration.INIT_POSLIB.getErrorMessage());
            return;
        }
        logger.info("in processTransaction :getFirstPriority : " + EcrCache.getInstance().getFirstPriority());
        // The envelope is built first and the whole JSON string is then encrypted, so every
        // transport carries the same encrypted text.
        request = packEcrJsonRequest(request, transactionType);
        logger.info("in processTransaction :request : " + request);
        request = XOREncryption.encryptDecrypt(request);
        logger.info("in processTransaction :Encrypted request : " + request);
        // Substring match: any priority value containing "App" picks the bridge; otherwise
        // sendReceiveData checks for "TCP".
        if (EcrCache.getInstance().getFirstPriority().contains("App")) {
            logger.info("in processTransaction :processAppToApp");
            processAppToApp(appContext, request);
        } else {
            logger.info("in processTransaction :sendReceiveData");
            sendReceiveData(appContext, request);
        }
    }

    /**
     * Initiates a TCP/IP payment application status check.
     *
     * @param appContext          The application context.
     * @param receivedEcrListener The listener to receive transaction status events.
     * @return The status code indicating the result of the check.
     */
    public int tcpPaymentAppStatus(Context appContext,
                                   TransactionListener receivedEcrListener) {
        logger.debug("Entering tcpPaymentAppStatus()");
        int statusCode = -1;
        // When not initialized this returns -1 without calling the listener, so the caller must
        // check the return value.
        if (!EcrCache.getInstance().isLibInitialized()) {
            EcrCache.getInstance().setAppIdle(true);
            return statusCode;
        }
        // Status checks send a null body and, unlike processTransaction, the packed JSON is not
        // passed through XOREncryption.
        String request = packEcrJsonRequest(null, Constants.CHECK_STATUS);
        logger.info("in tcpStatusCheck :request : " + request);
        SocketClient sendReceiveObj = new SocketClient();
        statusCode = processCheckStatusWithTcpIp(appContext, request, sendReceiveObj, receivedEcrListener);
        return statusCode;
    }

    /**
     * Initiates a Bluetooth payment application status check.
     *
     * @param received The listener to receive transaction status events.
     * @return The status code indicating the result of the check.
     */
    public int btPaymentAppStatus(TransactionListener received) {
        logger.debug("Entering btPaymentAppStatus()");
        int statusCode = -1;
        // Unlike the TCP variant, this reports the uninitialized state to the listener with code
        // 7001 as well as returning -1.
        if (!EcrCache.getInstance().isLibInitialized()) {
            EcrCache.getInstance().setAppIdle(true);
            received.onFailure("Lib Init failed", 7001);
            return statusCode;
        }
        String request = packEcrJsonRequest(null, Constants.CHECK_STATUS);
        logger.info("in btPaymentAppStatus :request : " + request);
        statusCode = processCheckStatusWithBT(request, received);
        return statusCode;
    }

    /**
     * Notifies the transaction listener of the failure.
     */
    public final void notifyFailure() {
        // Reports whatever message and code ActiveEcrCache holds at this moment, so the failing
        // step must have stored them first; processWithTcpIp stores only the exception text.
        EcrCache.getInstance().setAppIdle(true);
        transactionListener.onFailure(ActiveEcrCache.getInstance().getErrorMsg(),
                ActiveEcrCache.getInstance().getErrorCode());
    }

    /**
     * Packs the ECR JSON request for the given transaction.
     *
     * @param body            The request body.
     * @param transactionType The type of the transaction.
     * @return The packed ECR JSON request.
     */
    public final String packEcrJsonRequest(String body, int transactionType) {
        logger.debug("Entering packEcrJsonRequest()");
        TransactionRequest transactionRequest = new TransactionRequest();
        // The demo flag is set only for REGISTER requests; other types keep TransactionRequest's
        // default.
        if (transactionType == Constants.REGISTER) {
            logger.info("in packEcrJsonRequest :transactionType is REGISTER");
            transactionRequest.setDemoMode(EcrCache.getInstance().isDemoMode());
        }
        transactionRequest.setMsgType(transactionType);
        transactionRequest.setRequestBody(body);
        transactionRequest.setCashierId(EcrCache.getInstance().getCashierId());
        // PType is always 1 for every request built here.
        transactionRequest.setPType(1);
        logger.info("in packEcrJsonRequest :json request : " + transactionRequest.jsonToString());
        // Serializes the same object a second time rather than reusing the string built for the
        // log line.
        return transactionRequest.jsonToString();
    }

    private void processAppToApp(Context appContext, String request) {
        logger.debug("Entering processAppToApp()");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(bridgePackageName, "com.pos.posbridge.services.ConnectivityService"));

        // Both fields must be set before bindService, because onServiceConnected and
        // ResponseHandler read them later.
        pendingRequest = request;
        this.appContext = appContext;

        // A false return fails the call at once; true only means binding has started, and the
        // request is sent later from onServiceConnected. BIND_AUTO_CREATE starts the bridge
        // service if it is not already running.
        if (!appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            logger.info("processAppToApp bindService failed ");
            transactionListener.onFailure(ErrorEnumeration.POSBRIDGE_APP_BIND_FAILED.getErrorMessage(), ErrorEnumeration.POSBRIDGE_APP_BIND_FAILED.getErrorCode());

        } else {
            logger.info("in processAppToApp :bindService successful");
        }
    }

    /**
     * Anonymous subclass of PerformTransactionState, built with this instance and used as the
     * ServiceConnection for both binding and unbinding.
     */
    public ServiceConnection serviceConnection = new PerformTransactionState(this) {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.info("onServiceConnected");
            serviceMessenger = new Messenger(service);
            logger.debug("Entering sendMessage()");
            if (serviceMessenger != null) {

                // The message code is 101 with both arguments zero; ResponseHandler accepts only
                // replies carrying the same code.
                Message msg = Message.obtain(null, 101, 0, 0);

                Bundle data = new Bundle();
                // The encrypted string goes as bytes in the platform default charset under the key
                // "request".
                data.putByteArray("request", pendingRequest.getBytes());
                msg.setData(data);
                // replyTo tells the bridge where to answer; a new ResponseHandler is created for
                // each connection.
                msg.replyTo = new Messenger(new ResponseHandler());
                try {
                    serviceMessenger.send(msg);
                    // give up waiting for the bridge app's reply after three minutes
                    timeoutTimer = new Timer();
                    // The timer starts only after send returns without throwing; TimeoutTask
                    // receives this connection object, not the outer PerformTransaction.
                    timeoutTimer.schedule(new TimeoutTask(this), 180 * 1000);

                } catch (Exception e) {
                    // Inside the anonymous class, this is the ServiceConnection, so this unbinds
                    // the binding made in processAppToApp before reporting the send failure.
                    appContext.unbindService(this);
                    transactionListener.onFailure(ErrorEnumeration.SEND_REQUEST_FAILED.getErrorMessage(), ErrorEnumeration.SEND_REQUEST_FAILED.getErrorCode());
                    logger.severe("serviceMessenger Exception ", e);
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.info("onServiceDisconnected");
            // Only the Messenger is cleared here; the listener is not notified.
            serviceMessenger = null;
        }
    };

    /**
     * Sends and receives data based on the first priority setting.
     *
     * @param appContext The application context.
     * @param request    The request to be sent.
     */
    private void sendReceiveData(Context appContext, String request) {
        logger.debug("Entering sendReceiveData()");
        // Any priority value without "TCP", including one naming neither link, goes to Bluetooth.
        if (EcrCache.getInstance().getFirstPriority().contains("TCP")) {
            sendReceiveWithTCP(appContext, request);
        } else {
            sendReceiveWithBT(appContext, request);
        }
        logger.debug("Exiting processTransaction()");
    }

    private void sendReceiveWithTCP(Context appContext, String request) {
        logger.debug("Entering sendReceiveWithTCP()");
        int statusCode = processWithTcpIp(appContext, request, transactionListener);
        // Example: TCP returns SENDING_FAILED with fallback allowed, so Bluetooth is tried; if
        // Bluetooth returns RECEIVE_FAILED, notifyFailure reports the stored error. Fallback
        // happens at most once and a Bluetooth failure is not retried over TCP.
        if (statusCode == Constants.SENDING_FAILED && EcrCache.getInstance().isFallbackAllowed()) {
            logger.info("in sendReceiveWithTCP :TCP sending failed, fallback allowed");
            statusCode = processWithBt(request, transactionListener);
            if (statusCode != Constants.SUCCESS) {
                logger.info("in sendReceiveWithTCP :BT process failed");
                notifyFailure();
            }
        } else if (statusCode == Constants.RECEIVE_FAILED || statusCode == Constants.SENDING_FAILED) { // receive or send failed
            logger.info("in sendReceiveWithTCP :TCP receive/send failed");
            notifyFailure();
        }
    }

    private void sendReceiveWithBT(Context appContext, String request) {
        logger.debug("Entering sendReceiveWithBT()");
        int statusCode = processWithBt(request, transactionListener);
        // Mirror of sendReceiveWithTCP with the links swapped: only a Bluetooth send failure with
        // fallback allowed moves to TCP, once.
        if (statusCode == Constants.SENDING_FAILED && EcrCache.getInstance().isFallbackAllowed()) {
            logger.info("in sendReceiveWithBT :BT sending failed, fallback allowed");
            statusCode = processWithTcpIp(appContext, request, transactionListener);
            if (statusCode != Constants.SUCCESS) {
                logger.info("in sendReceiveWithBT :TCP process failed");
                notifyFailure();
            }
        } else if (statusCode == Constants.RECEIVE_FAILED || statusCode == Constants.SENDING_FAILED) { // receive or send failed
            logger.info("in sendReceiveWithBT :BT receive/send failed");
            notifyFailure();
        }
    }

    /**
     * Processes the request using TCP/IP.
     *
     * @param appContext           The application context.
     * @param request              The request to be sent.
     * @param transactionListener The listener for transaction events.
     * @return The status code indicating the result of the request.
     */
    public final int processWithTcpIp(Context appContext, String request, TransactionListener transactionListener) {
        logger.debug("Entering processWithTcpIp()");
        int statusCode = Constants.SENDING_FAILED;
        // The app is marked busy before connecting; in this class idle is restored by
        // notifyFailure, ResponseHandler or the uninitialized checks.
        EcrCache.getInstance().setAppIdle(false);
        try {

            SocketClient sendReceiveObj = new SocketClient();

            logger.info("processWithTcpIp sending request : " + request);

            // SocketClient's status code is returned unchanged, so callers compare it against the
            // same Constants values.
            return sendReceiveObj.sendReceiveData(appContext, request, transactionListener);

        } catch (CoreException e) {
            // Only the message is stored; the error code in ActiveEcrCache keeps its previous
            // value.
            ActiveEcrCache.getInstance().setErrorMsg(e.toString());
            logger.severe("processWithTcpIp sending request failed", e);
        }
        return statusCode;
    }

    /**
     * Processes the request using Bluetooth.
     *
     * @param request              The request to be sent.
     * @param transactionListener The listener for transaction events.
     * @return The status code indicating the result of the request.
     */
    public final int processWithBt(String request, TransactionListener transactionListener) {
        logger.debug("Entering processWithBT()");
        boolean isReceived = false;
        boolean isConnected = true;
        BluetoothSocket bluetoothSocket = null;
        EcrCache.getInstance().setAppIdle(false);
        // A null or empty address sets the error and returns SENDING_FAILED, which lets the caller
        // fall back to TCP.
        if (EcrCache.getInstance().getBTSsid() == null || EcrCache.getInstance().getBTSsid().isEmpty()) {
            logger.info("processWithBT BT ssid not configured");
            StringUtils.setErrMesErrCode(ErrorEnumeration.BT_SSID_NOT_CONFIG.getErrorMessage(),
                    ErrorEnumeration.BT_SSID_NOT_CONFIG.getErrorCode());
            return Constants.SENDING_FAILED;
        } else {
            logger.info("in processWithBT request : " + request);
            // The adapter is initialized before the address is validated and before any connection
            // attempt.
            BluetoothManager.getBtInstance().initBluetoothAdapter();
            // checkBluetoothAddress accepts only a MAC in the form of six colon-separated pairs of
            // uppercase hex digits.
            if (!BluetoothAdapter.checkBluetoothAddress(EcrCache.getInstance().getBTSsid())) {
                logger.info("processWithBT BT invalid BT address");
                StringUtils.setErrMesErrCode(ErrorEnumeration.INVALID_BT_SSID.getErrorMessage(),
                        ErrorEnumeration.INVALID_BT_SSID.getErrorCode());
                return Constants.SENDING_FAILED;
            }
            // The bound is inclusive, so the count is retries plus one: with retries set to 2 the
            // loop tries with retryCount 0, 1 and 2, three attempts, stopping at the first
            // non-null socket.
            for (int retryCount = 0; retryCount <= ActiveEcrCache.getInstance().getConnectionRetries(); retryCount++) {
                logger.info("Retry Count : " + retryCount);
                bluetoothSocket =
                        BluetoothManager.getBtInstance().connectToBluetoothServer();
                if (bluetoothSocket != null) {
                    isConnected = true;
                    break;
                }
                isConnected = false;
            }
            if (isConnected) {
                boolean isSent =
                        BluetoothManager.getBtInstance().sendBluetoothData(request.getBytes(), bluetoothSocket);
                // A send failure returns SENDING_FAILED, which permits fallback; a receive failure
                // returns RECEIVE_FAILED, which does not.
                if (!isSent) {
                    return Constants.SENDING_FAILED;
                }
                isReceived =
                        BluetoothManager.getBtInstance().receiveBluetoothData(transactionListener, bluetoothSocket);
                if (!isReceived) {
                    return Constants.RECEIVE_FAILED;
                }
            } else {
                logger.debug("Exiting processWithBT() after unsuccessfull connection");
                StringUtils.setErrMesErrCode(ErrorEnumeration.BT_SOCKET_CONNECTION_FAILED.getErrorMessage(),
                        ErrorEnumeration.BT_SOCKET_CONNECTION_FAILED.getErrorCode());
                return Constants.SENDING_FAILED;
            }
        }
        // SUCCESS only after both send and receive return true; the listener's success callback
        // comes from receiveBluetoothData.
        return Constants.SUCCESS;
    }

    /**
     * Processes the check status request using TCP/IP.
     *
     * @param appContext           The application context.
     * @param request              The request to be sent.
     * @param sendReceiveObj       The socket client object.
     * @param transactionListener The listener for transaction events.
     * @return The status code returned by the socket client.
     */
    private int processCheckStatusWithTcpIp(Context appContext, String request,
                                            SocketClient sendReceiveObj, TransactionListener transactionListener) {
        logger.debug("Entering processCheckStatusWithTcpIp()");
        logger.info("processCheckStatusWithTcpIp sending request : " + request);
        // Writes 1 into the shared cache; processWithBt reads the same value for its retry loop,
        // so after a status check it makes two connection attempts until the value is changed.
        ActiveEcrCache.getInstance().setConnectionRetries(1);
        return sendReceiveObj.sendReceiveCheckStatus(appContext, request, transactionListener);
    }

    private int processCheckStatusWithBT(String request, TransactionListener received) {
        logger.debug("Entering processCheckStatusWithBT()");
        boolean isReceived = false;
        // Each failure in this method goes straight to the listener with code 7002 and also
        // returns a status, instead of storing the error in ActiveEcrCache as processWithBt does.
        if (EcrCache.getInstance().getBTSsid() == null || EcrCache.getInstance().getBTSsid().isEmpty()) {
            received.onFailure("processCheckStatusWithBT BT ssid not configured",
                    7002);
            return Constants.SENDING_FAILED;
        } else {
            logger.info("in processCheckStatusWithBT request : " + request);
            BluetoothManager.getBtInstance().initBluetoothAdapter();
            if (!BluetoothAdapter.checkBluetoothAddress(EcrCache.getInstance().getBTSsid())) {
                received.onFailure("processCheckStatusWithBT BT invalid BT address",
                        7002);
                return Constants.SENDING_FAILED;
            }
            // A single connection attempt; status checks over Bluetooth have no retry loop.
            BluetoothSocket bluetoothSocket =
                    BluetoothManager.getBtInstance().connectToBluetoothServer();

            if (bluetoothSocket == null) {
                logger.info("in processCheckStatusWithBT getBTSsid : " +
                        EcrCache.getInstance().getBTSsid());
                received.onFailure("Bluetooth Send Failed null Socket",
                        7002);
                return Constants.SENDING_FAILED;
            }
            boolean isSent = BluetoothManager.getBtInstance().sendBluetoothData(request.getBytes(),
                    bluetoothSocket);
            if (!isSent) {
                received.onFailure("Bluetooth Send Failed",
                        7002);
                return Constants.SENDING_FAILED;
            }
            isReceived = BluetoothManager.getBtInstance().receiveBluetoothCheckStatusData(received, bluetoothSocket);
            if (!isReceived) {
                received.onFailure("Bluetooth Socket connected But Received Failed",
                        7002);
                return Constants.RECEIVE_FAILED;
            }
            // On SUCCESS this method calls no listener itself; the result is left to
            // receiveBluetoothCheckStatusData.
            return Constants.SUCCESS;
        }

    }

    /**
     * A Handler built with no arguments uses the Looper of the creating thread; it is created in
     * onServiceConnected, which Android calls on the main thread, so replies are handled there.
     */
    public class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            logger.debug("Entering handleMessage()");
            // Only replies with code 101, the same code used for the request, are treated as
            // responses.
            if (msg.what == 101) {
                Bundle data = msg.getData();
                // The reply bytes under "response" are turned into a string with the default
                // charset and decrypted with the same XOR routine applied to the request.
                byte[] responseBytes = data.getByteArray("response");
                logger.info("Received response from service: " + responseBytes);
                String encryptedData = new String(responseBytes);
                logger.info("socketCommRecv: Received Encrypted Data " + encryptedData);
                encryptedData = XOREncryption.encryptDecrypt(encryptedData);
                logger.info("PerformTransaction:onNext:Decrypted Data " + encryptedData);
                TransactionResponse model = JsonUtils.fromStringToJson(encryptedData, TransactionResponse.class);
                // The timer is cancelled, the service unbound and the app marked idle before the
                // listener runs, so a listener that starts a new transaction finds the previous
                // one fully released.
                timeoutTimer.cancel();
                appContext.unbindService(serviceConnection);
                EcrCache.getInstance().setAppIdle(true);
                // A reply that does not parse, or parses without a response body, is reported as
                // RESPONSE_PARSE_ERROR.
                if (model != null && model.getResponseBody() != null) {
                    logger.info("PerformTransaction:onNext:Response Body: " + model.getResponseBody());
                    transactionListener.onSuccess(model.getResponseBody());
                } else {
                    transactionListener.onFailure(ErrorEnumeration.RESPONSE_PARSE_ERROR.getErrorMessage(), ErrorEnumeration.RESPONSE_PARSE_ERROR.getErrorCode());
                }
            } else {
                // Any other message code is reported as INVALID_RESPONSE_ID and then passed to the
                // base Handler.
                transactionListener.onFailure(ErrorEnumeration.INVALID_RESPONSE_ID.getErrorMessage(), ErrorEnumeration.INVALID_RESPONSE_ID.getErrorCode());
                super.handleMessage(msg);
            }
        }
    }
}
