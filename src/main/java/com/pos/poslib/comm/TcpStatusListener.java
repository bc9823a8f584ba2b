package com.pos.poslib.comm;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.ComEventListener;
import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.constants.Constants;

/**
 * TcpStatusListener implements TransactionListener to handle TCP payment app
 * connection status responses. Each result restarts the TCP timer of
 * ComStatusCheck and is reported to the event listener.
 *
 * Flow:
 * TCP OK + TCP app active   → event 1000
 * TCP OK + TCP app inactive → event 3000
 * TCP failure               → event 3000
 */
public class TcpStatusListener implements TransactionListener {

    public final ComStatusCheck statusCheck;
    public final ComEventListener eventListener;

    public TcpStatusListener(
            ComStatusCheck statusCheck,
            ComEventListener eventListener
    ) {
        this.statusCheck = statusCheck;
        this.eventListener = eventListener;
    }

    /**
     * Called on successful TCP response.
     * Restarts the TCP timer and reports an event based on the TCP app active status:
     * - TCP app active   → 1000
     * - TCP app inactive → 3000
     */
    @Override
    public void onSuccess(String response) {
        // Restart TCP timer immediately
        statusCheck.restartTcpTimer();

        if (EcrCache.getInstance().isTcpPaymentAppActive()) {
            // TCP payment app active
            eventListener.onEvent(Constants.TCP_UP);
        }else {
            // TCP payment app inactive
            eventListener.onEvent(Constants.PAYMENT_APP_DOWN);
        }
    }

    /**
     * Called on TCP failure (no response, error code, etc).
     * Restarts the TCP timer and reports event 3000.
     */
    @Override
    public void onFailure(String errorMessage, int errorCode) {
        // Restart TCP timer
        statusCheck.restartTcpTimer();

        // TCP not available
        eventListener.onEvent(Constants.PAYMENT_APP_DOWN);
    }

}
