/*
 * Checks transactions routed to the bridge app, which is first priority 3, under Robolectric. Each
 * test either registers a PosBridgeStandIn binder for the bridge component or marks that component
 * unbindable. It then runs one transaction and checks the result, and in the first two tests it
 * also checks that no service connection is left bound.
 */
package com.pos.poslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.pos.poslib.cache.EcrCache;
import com.pos.poslib.enums.ErrorEnumeration;
import com.pos.stubs.PosBridgeStandIn;

import org.junit.Before;
import org.junit.Test;

public class AppToAppTest extends PosLibTestBase {

    /**
     * This is the only component the tests register, so a bind to any other name gets no binder.
     */
    private final ComponentName bridge =
            new ComponentName("com.pos.posbridge", "com.pos.posbridge.services.ConnectivityService");

    @Before
    public void appFirst() {
        // Only the App priority is configured, with no TCP address or Bluetooth SSID, so there is
        // nothing else to fall back to.
        lib.setConfiguration(config(3, null, null, null), app);
    }

    private String transaction(String body) throws Exception {
        Result result = new Result();
        lib.doTransaction(app, body, 3, result);
        // Robolectric delivers service connection callbacks through the main looper, so idling it
        // lets the bind finish and the request go out.
        shadowOf(Looper.getMainLooper()).idle();
        return result.await();
    }

    @Test
    public void transactionThroughTheBridgeAppReturnsTheTerminalsBody() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(bridge, new PosBridgeStandIn(terminal).getBinder());
        assertEquals("ok:APPROVED SN-0001 sale 99", transaction("sale 99"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void replyWithoutBodyFailsAndReleasesTheBridge() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(bridge, new PosBridgeStandIn(terminal).getBinder());
        // An empty body yields RESPONSE_PARSE_ERROR. The cache must still report the app idle
        // afterwards, and the binding must still be released.
        assertEquals("fail:" + ErrorEnumeration.RESPONSE_PARSE_ERROR.getErrorCode(), transaction(""));
        assertTrue(EcrCache.getInstance().isAppIdle());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void absentBridgeAppFailsToBind() throws Exception {
        // An unbindable component makes bindService fail, which the library reports as
        // POSBRIDGE_APP_BIND_FAILED.
        shadowOf(app).declareComponentUnbindable(bridge);
        assertEquals("fail:" + ErrorEnumeration.POSBRIDGE_APP_BIND_FAILED.getErrorCode(), transaction("sale 99"));
    }
}
