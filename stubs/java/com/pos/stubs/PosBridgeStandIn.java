/*
 * STAND-IN for the bridge app com.pos.posbridge, another program that is not here. Its Messenger
 * answers each Message 101 by handing the "request" bytes to the terminal stand-in's answer() and
 * replying 101 with the answer under "response" to replyTo. The host (a test or the example)
 * registers getBinder() for com.pos.posbridge/.services.ConnectivityService through Robolectric.
 */
package com.pos.stubs;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;

public class PosBridgeStandIn {

    private final Messenger messenger;

    public PosBridgeStandIn(PaymentTerminalStandIn terminal) {
        messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 101) {
                    return;
                }
                String request = new String(msg.getData().getByteArray("request"), StandardCharsets.UTF_8);
                Message reply = Message.obtain(null, 101);
                Bundle data = new Bundle();
                data.putByteArray("response", terminal.answer(request).getBytes(StandardCharsets.UTF_8));
                reply.setData(data);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException ignored) {
                    // the library went away before the answer
                }
            }
        });
    }

    public IBinder getBinder() {
        return messenger.getBinder();
    }
}
