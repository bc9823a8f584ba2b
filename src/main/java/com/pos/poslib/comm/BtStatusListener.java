package com.pos.poslib.comm;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.ComEventListener;
import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.constants.Constants;

/**
 * BtStatusListener implements TransactionListener to handle Bluetooth payment app
 * connection status responses. Each result restarts the BT timer of
 * ComStatusCheck and is reported to the event listener.
 *
 * Flow:
 * BT OK + BT app active   → event 2000
 * BT OK + BT app inactive → event 3000
 * Failure with code 7000  → event 3000
 * Other failure           → event 2001
 */
public class BtStatusListener implements TransactionListener {

    public final ComStatusCheck statusCheck;
    public final ComEventListener eventListener;

    public BtStatusListener(
            ComStatusCheck statusCheck,
            ComEventListener eventListener
    ) {
        this.statusCheck = statusCheck;
        this.eventListener = eventListener;
    }

    /**
     * Called on successful BT response.
     * Restarts the BT timer and reports an event based on the BT app active status:
     * - BT app active   → 2000
     * - BT app inactive → 3000
     */
    @Override
    public void onSuccess(String response) {
        // Restart BT timer immediately
        statusCheck.restartBtTimer();

        // Route based on BT app active status
        if (EcrCache.getInstance().isBTPaymentAppActive()) {
            // BT payment app active
            eventListener.onEvent(Constants.BT_UP);
        }else {
            // BT payment app inactive
            eventListener.onEvent(Constants.PAYMENT_APP_DOWN);
        }
    }

    /**
     * Called on BT failure (no response, exception, etc).
     * Error code 7000 is reported as event 3000; any other failure as event 2001.
     */
    @Override
    public void onFailure(String errorMessage, int errorCode) {
        // Restart BT timer
        statusCheck.restartBtTimer();

        if (errorCode == 7000) {
            eventListener.onEvent(Constants.PAYMENT_APP_DOWN);
        } else {
            eventListener.onEvent(Constants.BT_DOWN);
        }
    }

}
