/*
 * Tests the TCP path against the terminal's TLS listener: transactions through both doTransaction
 * overloads, an empty body, a port nothing listens on, a dropped connection, a host that never
 * accepts, the com test and the status-check events 1000, 1002, 1003 and 3000. Each configuration
 * comes from PosLibTestBase.config with TCP first, and tcpTerminal starts the listener and passes
 * its port.
 */
package com.pos.poslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pos.poslib.comm.SocketClient;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.model.ConfigData;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TcpTransactionTest extends PosLibTestBase {

    private ConfigData tcpTerminal() throws Exception {
        return config(1, "127.0.0.1", String.valueOf(terminal.startTls()), null);
    }

    /**
     * Binding to port 0 gets a free port and closing the socket releases it, so connecting to the
     * returned port finds nothing listening.
     */
    static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    @Test
    public void transactionOverTlsReturnsTheTerminalsBody() throws Exception {
        lib.setConfiguration(tcpTerminal(), app);
        Result result = new Result();
        lib.doTransaction(app, "{\"amount\":1250}", 3, result);
        assertEquals("ok:APPROVED SN-0001 {\"amount\":1250}", result.await());

        Result ownTimeout = new Result();
        // The six-argument overload must reach the terminal just as the shorter one does.
        lib.doTransaction(app, "refund 300", 40, 2, 4, ownTimeout);
        assertEquals("ok:APPROVED SN-0001 refund 300", ownTimeout.await());
    }

    @Test
    public void replyWithoutBodyIsAParseError() throws Exception {
        lib.setConfiguration(tcpTerminal(), app);
        Result result = new Result();
        // An empty body comes back as RESPONSE_PARSE_ERROR rather than a success with no text.
        lib.doTransaction(app, "", 3, result);
        assertEquals("fail:" + ErrorEnumeration.RESPONSE_PARSE_ERROR.getErrorCode(), result.await());
    }

    @Test
    public void noTerminalListeningWithoutFallbackFailsToConnect() throws Exception {
        // A Bluetooth SSID is set, but config leaves fallback off, so the refused TCP connect is
        // reported as SOCKET_CONNECTION_FAILED.
        lib.setConfiguration(config(1, "127.0.0.1", closedPort(), "00:11:22:33:44:55"), app);
        Result result = new Result();
        lib.doTransaction(app, "sale 10", 3, result);
        assertEquals("fail:" + ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode(), result.await());
    }

    @Test
    public void connectFailsWhenTheTerminalIsGoneOrSilent() throws Exception {
        lib.setConfiguration(tcpTerminal(), app);
        SocketClient client = new SocketClient();
        // connect returns true while the terminal listens. After both that socket and the terminal
        // are closed, it returns false.
        assertTrue(client.connect(app));
        client.socket.close();
        terminal.close();
        assertFalse(client.connect(app));

        // a host whose backlog is full drops the connection request, as one that does not answer
        try (ServerSocket silentHost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> backlog = new ArrayList<>();
            try {
                // Connections pile up against a backlog of 1 until one times out after 500 ms, and
                // the finally block closes all of them.
                while (true) {
                    Socket socket = new Socket();
                    backlog.add(socket);
                    socket.connect(silentHost.getLocalSocketAddress(), 500);
                }
            } catch (SocketTimeoutException full) {
                lib.setConfiguration(config(1, "127.0.0.1", String.valueOf(silentHost.getLocalPort()), null), app);
                Result result = new Result();
                long start = System.nanoTime();
                // The failure must arrive within 10 seconds, which bounds how long the connect to
                // a host that never accepts may wait with these arguments.
                lib.doTransaction(app, "sale 10", 2, 0, 3, result);
                assertEquals("fail:" + ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode(), result.await());
                assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
            } finally {
                for (Socket socket : backlog) {
                    socket.close();
                }
            }
        }
    }

    @Test
    public void comTestAnswersForTheTerminalOnly() throws Exception {
        assertTrue(lib.testTCP("127.0.0.1", String.valueOf(terminal.startTls())));
        // A host name under .invalid cannot resolve, so the com test returns false.
        assertFalse(lib.testTCP("no-such-terminal.invalid", "6000"));
    }

    private int firstTcpEvent(ConfigData config) throws Exception {
        lib.setConfiguration(config, app);
        // The check is started with 5, and the clock is then advanced past 30 seconds before the
        // single event is read.
        return firstEvent(listener -> lib.checkTcpComStatus(listener, app, 5), 30);
    }

    @Test
    public void statusCheckReportsTheTerminalsPaymentApp() throws Exception {
        // An answering terminal gives 1000. A silent terminal, or one whose payment app is
        // inactive, gives 3000.
        assertEquals(1000, firstTcpEvent(tcpTerminal()));
        terminal.silent = true;
        assertEquals(3000, firstTcpEvent(tcpTerminal()));
        terminal.silent = false;
        terminal.payAppActive = false;
        assertEquals(3000, firstTcpEvent(tcpTerminal()));
    }

    @Test
    public void statusCheckReportsMissingAddressAndPort() throws Exception {
        // A missing IP gives 1002, and an empty port gives 1003.
        assertEquals(1002, firstTcpEvent(config(1, null, "6000", null)));
        assertEquals(1003, firstTcpEvent(config(1, "127.0.0.1", "", null)));
    }
}
