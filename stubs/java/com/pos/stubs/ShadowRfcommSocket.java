/*
 * STAND-IN for the Bluetooth RFCOMM link to the payment terminal. Robolectric's own
 * ShadowBluetoothSocket accepts any connect and leaves its streams unanswered; this shadow (named in
 * robolectric.properties) connects only to the MAC address of the terminal stand-in set in `peer`,
 * hands each request written to it to that stand-in's answer() and feeds the answer back. As on a
 * real link, a read blocks until data arrives or the socket closes, and hands over at most one
 * RFCOMM frame.
 */
package com.pos.stubs;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(BluetoothSocket.class)
public class ShadowRfcommSocket extends ShadowBluetoothSocket {

    /** The terminal that answers over Bluetooth; none: no peer answers. */
    public static volatile PaymentTerminalStandIn peer;

    private static final int FRAME = 990;

    @RealObject
    private BluetoothSocket realSocket;

    private volatile boolean connected;
    private volatile ByteArrayInputStream answer = new ByteArrayInputStream(new byte[0]);

    @Implementation
    @Override
    protected void connect() throws IOException {
        PaymentTerminalStandIn terminal = peer;
        if (terminal == null || !terminal.btMac.equalsIgnoreCase(realSocket.getRemoteDevice().getAddress())) {
            throw new IOException("read failed, socket might closed or timeout");
        }
        connected = true;
    }

    @Implementation
    @Override
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    @Override
    protected void close() {
        connected = false;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                if (!connected) {
                    throw new IOException("socket closed");
                }
                String request = new String(data, offset, length, StandardCharsets.UTF_8);
                if (!peer.silent) {
                    answer = new ByteArrayInputStream(peer.answer(request).getBytes(StandardCharsets.UTF_8));
                }
            }
        };
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                awaitData();
                return answer.read();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                awaitData();
                return answer.read(buffer, offset, Math.min(length, FRAME));
            }

            @Override
            public int available() {
                return Math.min(answer.available(), FRAME);
            }

            private void awaitData() throws IOException {
                while (connected && answer.available() == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        };
    }
}
