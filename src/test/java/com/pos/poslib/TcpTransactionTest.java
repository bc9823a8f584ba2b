package com.pos.poslib;

import static org.junit.Assert.assertEquals;

import com.pos.poslib.enums.ErrorEnumeration;

import org.junit.Test;

public class TcpTransactionTest extends PosLibTestBase {

    @Test
    public void transactionOverTlsReturnsTheTerminalsBody() throws Exception {
        int port = terminal.startTls();
        lib.setConfiguration(config(1, "127.0.0.1", String.valueOf(port), null), app);
        Result result = new Result();
        lib.doTransaction(app, "{\"amount\":1250}", 3, result);
        assertEquals("ok:APPROVED SN-0001 {\"amount\":1250}", result.await());
    }
}
