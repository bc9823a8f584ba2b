package com.pos.poslib.callback;

/**
 * Receives a request's result: the response text, or an error message and code.
 */
public interface TransactionListener {

    // For response
    void onSuccess(String response);

    // For response error
    void onFailure(String errMsg, int errCode);
}
