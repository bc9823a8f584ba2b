package com.pos.poslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.model.ConfigData;

import org.junit.Test;

import java.net.ServerSocket;

public class TcpTransactionTest extends PosLibTestBase {

    private ConfigData tcpTerminal() throws Exception {
        return config(1, "127.0.0.1", String.valueOf(terminal.startTls()), null);
    }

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
        lib.doTransaction(app, "refund 300", 40, 2, 4, ownTimeout);
        assertEquals("ok:APPROVED SN-0001 refund 300", ownTimeout.await());
    }

    @Test
    public void replyWithoutBodyIsAParseError() throws Exception {
        lib.setConfiguration(tcpTerminal(), app);
        Result result = new Result();
        lib.doTransaction(app, "", 3, result);
        assertEquals("fail:" + ErrorEnumeration.RESPONSE_PARSE_ERROR.getErrorCode(), result.await());
    }

    @Test
    public void noTerminalListeningWithoutFallbackFailsToConnect() throws Exception {
        lib.setConfiguration(config(1, "127.0.0.1", closedPort(), "00:11:22:33:44:55"), app);
        Result result = new Result();
        lib.doTransaction(app, "sale 10", 3, result);
        assertEquals("fail:" + ErrorEnumeration.SOCKET_CONNECTION_FAILED.getErrorCode(), result.await());
    }

    @Test
    public void comTestAnswersForTheTerminalOnly() throws Exception {
        assertTrue(lib.testTCP("127.0.0.1", String.valueOf(terminal.startTls())));
        assertFalse(lib.testTCP("no-such-terminal.invalid", "6000"));
    }

    private int firstTcpEvent(ConfigData config) throws Exception {
        lib.setConfiguration(config, app);
        return firstEvent(listener -> lib.checkTcpComStatus(listener, app, 5), 30);
    }

    @Test
    public void statusCheckReportsTheTerminalsPaymentApp() throws Exception {
        assertEquals(1000, firstTcpEvent(tcpTerminal()));
        terminal.payAppActive = false;
        assertEquals(3000, firstTcpEvent(tcpTerminal()));
    }

    @Test
    public void statusCheckReportsMissingAddressAndPort() throws Exception {
        assertEquals(1002, firstTcpEvent(config(1, null, "6000", null)));
        assertEquals(1003, firstTcpEvent(config(1, "127.0.0.1", "", null)));
    }
}
