/*
 * Checks the manager's public calls that need no link: the version string, initialization, refusal
 * of calls before initialization, and how setConfiguration corrects values before getConfiguration
 * reads them back. It also checks StringUtils' hex, ASCII and timestamp helpers. Each test begins
 * from the state PosLibTestBase sets up, with the cache already initialized.
 */
package com.pos.poslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.poslib.model.ConfigData;
import com.pos.poslib.utils.StringUtils;

import org.junit.Test;

import java.util.Arrays;

public class PosLibManagerTest extends PosLibTestBase {

    @Test
    public void versionIsOnePointTwo() {
        assertEquals("1.2", lib.getPosLibVersion());
    }

    @Test
    public void initializeSetsUpTheCacheAndRefusesNoContext() {
        assertTrue(lib.posLibInitialize(app));
        // Initialization is also saved as lib_initialized in the "ecr_data" SharedPreferences.
        assertTrue(app.getSharedPreferences("ecr_data", Context.MODE_PRIVATE).getBoolean("lib_initialized", false));
        // Clearing the cached instance drops the state initialization built, so after a call with
        // a null context the new cache reports not initialized.
        EcrCache.instance = null;
        assertFalse(lib.posLibInitialize(null));
        assertFalse(EcrCache.getInstance().isLibInitialized());
    }

    @Test
    public void everyCallBeforeInitializationIsRefused() throws Exception {
        EcrCache.instance = null;
        // Without an initialized cache, both configuration calls return -1, and both doTransaction
        // overloads fail through the listener with POSLIB_NOT_INITALIZED.
        assertEquals(-1, lib.setConfiguration(new ConfigData(), app));
        assertEquals(-1, lib.getConfiguration(new ConfigData()));
        Result result = new Result();
        lib.doTransaction(app, "sale 1", 3, result);
        assertEquals("fail:" + ErrorEnumeration.POSLIB_NOT_INITALIZED.getErrorCode(), result.await());
        Result withTimeout = new Result();
        lib.doTransaction(app, "sale 1", 60, 2, 3, withTimeout);
        assertEquals("fail:" + ErrorEnumeration.POSLIB_NOT_INITALIZED.getErrorCode(), withTimeout.await());
    }

    private int[] savedAndRead(ConfigData config, ConfigData read) {
        assertEquals(0, lib.setConfiguration(config, app));
        assertEquals(0, lib.getConfiguration(read));
        // Returns the three priorities as they read back after saving, so each assertion below
        // checks the whole order.
        return new int[] {read.getCommP1(), read.getCommP2(), read.getCommP3()};
    }

    @Test
    public void configurationIsSavedWithItsCorrections() {
        ConfigData config = config(2, "127.0.0.1", "6001", "00:11:22:33:44:55");
        config.setLogLevel(5);
        config.setDayToRetainLogs(0);
        config.setRetryCount(0);
        config.setConnectionTimeOut(10);
        ConfigData read = new ConfigData();
        // With only the first priority set to 2, the order reads back as [2, 1, 3]. Out-of-range
        // values read back corrected: log level 5 becomes 0, days 0 becomes 1, retries 0 becomes
        // 1, and timeout 10 becomes 30, the value also stored as connection_timeout.
        assertEquals("[2, 1, 3]", Arrays.toString(savedAndRead(config, read)));
        assertEquals("127.0.0.1:6001 00:11:22:33:44:55 cashier-7", read.getTcpIP() + ":" + read.getTcpPort() + " " + read.getBtSSID() + " " + read.getCashierID());
        assertEquals("level 0, days 1, retries 1, timeout 30", "level " + read.getLogLevel() + ", days " + read.getDayToRetainLogs()
                + ", retries " + read.getRetryCount() + ", timeout " + read.getConnectionTimeOut());
        assertEquals(30, app.getSharedPreferences("ecr_data", Context.MODE_PRIVATE).getInt("connection_timeout", 0));

        config.setCommP1(0);
        config.setLogLevel(2);
        config.setConnectionTimeOut(45);
        // A first priority of 0 reads back as [3, 1, 2], while level 2 and timeout 45 are kept as
        // given. A first priority of 1 then gives [1, 2, 3].
        assertEquals("[3, 1, 2]", Arrays.toString(savedAndRead(config, read)));
        assertEquals(2, read.getLogLevel());
        assertEquals(45, read.getConnectionTimeOut());
        config.setCommP1(1);
        assertEquals("[1, 2, 3]", Arrays.toString(savedAndRead(config, read)));
    }

    @Test
    public void stringUtilsConvertHexAsciiAndDates() {
        byte[] bytes = {0x0A, (byte) 0xFF, 0x50};
        // The bytes 0x0A, 0xFF and 0x50 come out as upper-case "0AFF50" from both hex helpers.
        // Parsing accepts mixed case, and null parses to an empty array.
        assertEquals("0AFF50", StringUtils.bytesToHex(bytes));
        assertEquals("0AFF50", StringUtils.byteArrayToHexString(bytes));
        assertEquals(Arrays.toString(bytes), Arrays.toString(StringUtils.hexStringToByteArray("0aFF50")));
        assertEquals(0, StringUtils.hexStringToByteArray(null).length);
        assertEquals("POS", StringUtils.hexToAscii("504F53"));
        // The timestamp must be ISO-8601 with milliseconds and an offset or Z.
        assertTrue(StringUtils.currentDateAndTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}([+-]\\d\\d:?\\d\\d|Z)"));
    }
}
