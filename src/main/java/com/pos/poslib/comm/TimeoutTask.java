package com.pos.poslib.comm;

import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.enums.ErrorEnumeration;

import java.util.TimerTask;

/**
 * A TimerTask implementation used to trigger a timeout error when transaction does not completes within the expected time.
 */
public class  TimeoutTask extends TimerTask {

    public final PerformTransactionState listenerHolder;

    public TimeoutTask(PerformTransactionState listenerHolder) {
        this.listenerHolder = listenerHolder;
    }

    /**
     * Executes when timeout occurs.
     *
     * Logs timeout, unbinds the bridge app and notifies failure to transaction listener.
     */
    @Override
    public void run() {
        PerformTransaction.logger.warn("Timeout waiting for response");
        listenerHolder.transaction.appContext.unbindService(listenerHolder);
        TransactionListener transactionListener = listenerHolder.transaction.transactionListener;
        transactionListener.onFailure(
                ErrorEnumeration.TIMEOUT_ERROR.getErrorMessage(),
                ErrorEnumeration.TIMEOUT_ERROR.getErrorCode()
        );
    }
}
