/*
 * Base of every Robolectric test here. Before each test it clears the static singletons, so no
 * test sees another's cache, Bluetooth manager, log file or RFCOMM peer, and then initializes the
 * library with the fresh application. After each test it closes the terminal. Its helpers build a
 * configuration with one chosen first priority, turn a periodic status check into a single event
 * by moving the virtual clock, and turn a TransactionListener into a future with a bounded wait.
 */
package com.pos.poslib;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.callback.ComEventListener;
import com.pos.poslib.callback.TransactionListener;
import com.pos.poslib.comm.BluetoothManager;
import com.pos.poslib.logger.FileLogger;
import com.pos.poslib.model.ConfigData;
import com.pos.poslib.poslibmanager.PosLibManager;
import com.pos.poslib.servicemanager.PosLibServiceManager;
import com.pos.stubs.PaymentTerminalStandIn;
import com.pos.stubs.ShadowRfcommSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The host's part for the tests: a fresh app, the library initialized, a terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PosLibTestBase {

    protected Application app;
    protected PosLibServiceManager lib;
    /**
     * JUnit creates a new instance for each test, so every test gets its own terminal.
     */
    protected final PaymentTerminalStandIn terminal = new PaymentTerminalStandIn();

    @Before
    public void initialize() {
        // The statics are reset before posLibInitialize, so that initialization builds a new cache
        // instead of reusing an earlier test's.
        EcrCache.instance = null;
        BluetoothManager.instance = null;
        FileLogger.logFile = null;
        ShadowRfcommSocket.peer = null;
        app = RuntimeEnvironment.getApplication();
        lib = PosLibManager.getInstance();
        lib.posLibInitialize(app);
    }

    @After
    public void stopTerminal() {
        terminal.close();
    }

    /** A configuration with the given first priority (1 TCP, 2 BT, 3 App) and no fallback. */
    protected ConfigData config(int firstPriority, String ip, String port, String btSsid) {
        ConfigData config = new ConfigData();
        config.setCommP1(firstPriority);
        config.setTcpIP(ip);
        config.setTcpPort(port);
        config.setBtSSID(btSsid);
        config.setCashierID("cashier-7");
        // Retries 1 and timeout 30 are values that PosLibManagerTest shows are saved unchanged.
        config.setRetryCount(1);
        config.setConnectionTimeOut(30);
        return config;
    }

    /** Starts a status check, lets the clock pass its interval and returns its one event. */
    protected int firstEvent(Consumer<ComEventListener> startCheck, int intervalSeconds) throws Exception {
        BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
        startCheck.accept(events::add);
        // For an interval of 45, the virtual clock first moves 44 seconds with no event allowed,
        // then 2 more to 46 seconds. Poll waits up to 20 real seconds because the event may come
        // from another thread. A second poll of 500 ms proves there is only one event, and -1
        // means none arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(intervalSeconds - 1));
        assertTrue("no check before the interval", events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Integer event = events.poll(20, TimeUnit.SECONDS);
        assertNull("one event per check", events.poll(500, TimeUnit.MILLISECONDS));
        return event == null ? -1 : event;
    }

    /** Result of a transaction: "ok:<body>" or "fail:<code>". */
    protected static class Result extends CompletableFuture<String> implements TransactionListener {
        @Override
        public void onSuccess(String response) {
            // Only the first callback completes the future, because CompletableFuture ignores
            // later complete calls.
            complete("ok:" + response);
        }

        @Override
        public void onFailure(String errMsg, int errCode) {
            complete("fail:" + errCode);
        }

        public String await() throws Exception {
            // If neither callback comes within 20 seconds, get throws TimeoutException and the
            // test fails.
            return get(20, TimeUnit.SECONDS);
        }
    }
}
