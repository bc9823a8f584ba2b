package com.pos.poslib.callback;

/**
 * Receives the events of the communication status checks: 1000 to 1003 for TCP, 2000 to 2002 for
 * Bluetooth, 3000 for an inactive payment app.
 */
public interface ComEventListener {

    void onEvent(int event);
}
