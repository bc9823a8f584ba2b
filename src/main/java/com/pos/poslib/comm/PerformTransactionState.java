package com.pos.poslib.comm;

import android.content.ServiceConnection;

/**
 * The connection to the bridge app, holding the transaction it serves so that TimeoutTask can
 * reach that transaction's listener.
 */
public abstract class PerformTransactionState implements ServiceConnection {

    public final PerformTransaction transaction;

    public PerformTransactionState(PerformTransaction transaction) {
        this.transaction = transaction;
    }
}
