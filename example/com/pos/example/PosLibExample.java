/*
 * Plays a cash-register app end to end: it starts a local TLS terminal, initializes the library
 * singleton with the Robolectric application, saves a TCP-first configuration that points at the
 * terminal's port, then sends one JSON sale and prints whichever listener callback fires. The
 * calls must come in this order, because PosLibManagerTest shows that setConfiguration and
 * doTransaction are refused before posLibInitialize has succeeded.
 */
package com.pos.example;

import android.app.Application;

import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.model.ConfigData;
import com.pos.poslib.poslibmanager.PosLibManager;
import com.pos.poslib.servicemanager.PosLibServiceManager;
import com.pos.stubs.PaymentTerminalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays a cash-register app under Robolectric (the host gives the context) and pays one sale over
 * TLS/TCP with the payment terminal stand-in on this machine.
 * Run: mvn -q test -Dtest=PosLibExample
 */
@RunWith(RobolectricTestRunner.class)
public class PosLibExample {

    @Test
    public void payOneSale() throws Exception {
        // The terminal is closed when this block ends, so everything the example does happens
        // inside it.
        try (PaymentTerminalStandIn terminal = new PaymentTerminalStandIn()) {
            // startTls returns the port the terminal listens on, and that port reaches the
            // configuration as a string.
            int port = terminal.startTls();
            Application app = RuntimeEnvironment.getApplication();

            PosLibServiceManager posLib = PosLibManager.getInstance();
            System.out.println("initialized: " + posLib.posLibInitialize(app));

            ConfigData config = new ConfigData();
            // A first priority of 1 puts TCP first, so the transaction goes to the address and
            // port set below.
            config.setCommP1(1);
            config.setTcpIP("127.0.0.1");
            config.setTcpPort(String.valueOf(port));
            config.setCashierID("cashier-1");
            System.out.println("configured: " + posLib.setConfiguration(config, app));

            posLib.doTransaction(app, "{\"amount\":1250,\"currency\":\"EUR\"}", 3, new TransactionListener() {
                @Override
                public void onSuccess(String response) {
                    System.out.println("terminal answered: " + response);
                }

                @Override
                public void onFailure(String errMsg, int errCode) {
                    System.out.println("failed: " + errCode + " " + errMsg);
                }
            });
        }
    }
}
