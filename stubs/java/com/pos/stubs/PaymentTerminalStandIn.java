/*
 * STAND-IN for the payment terminal, a device that is not here. It answers on this machine only
 * (loopback): over TLS/TCP, to the UDP discovery broadcast, and, through ShadowRfcommSocket, as the
 * Bluetooth RFCOMM peer. answer() is its one answering logic, shared by every link and by the
 * bridge-app stand-in. Written from the library's callers; it is not the terminal's software.
 */
package com.pos.stubs;

import com.google.gson.Gson;
import com.pos.poslib.enums.TransactionType;
import com.pos.poslib.model.DeviceDiscoveryRequest;
import com.pos.poslib.model.DeviceDiscoveryResponse;
import com.pos.poslib.model.StatusCheckResponse;
import com.pos.poslib.model.TransactionRequest;
import com.pos.poslib.model.TransactionResponse;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PaymentTerminalStandIn implements Closeable {

    private static final char[] KEYSTORE_PASSWORD = "terminal-stand-in".toCharArray();
    private static final Gson GSON = new Gson();

    // Settings
    public String key = "REPLACE_WITH_TXN_EK";
    public String serialNumber = "SN-0001";
    public String deviceId = "DEV-0001";
    public String posIP = "127.0.0.1";
    public String posPort = "";
    public boolean payAppActive = true;
    public String btMac = "00:11:22:33:44:55";
    /** Reads what it is sent over TLS or Bluetooth but never answers. */
    public boolean silent;

    private final List<Closeable> sockets = new ArrayList<>();

    /** Starts the TLS server on a free loopback port and returns that port. */
    public synchronized int startTls() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = PaymentTerminalStandIn.class.getResourceAsStream("/terminal.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = sslContext.getServerSocketFactory()
                .createServerSocket(0, 10, InetAddress.getLoopbackAddress());
        sockets.add(server);
        thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    byte[] buffer = new byte[8192];
                    int read = socket.getInputStream().read(buffer);
                    if (read > 0 && !silent) {
                        OutputStream out = socket.getOutputStream();
                        out.write(answer(new String(buffer, 0, read, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (IOException ignored) {
                    // a failed handshake or a closed server ends this connection only
                }
            }
        });
        posPort = String.valueOf(server.getLocalPort());
        return server.getLocalPort();
    }

    /**
     * Listens for discovery broadcasts on the UDP port (shared with other stand-ins) and connects
     * back to the ECR that asked, with one DeviceDiscoveryResponse.
     */
    public synchronized void startDiscoveryResponder(int udpPort) throws IOException {
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(udpPort));
        sockets.add(udp);
        thread(() -> {
            byte[] buffer = new byte[4096];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    DeviceDiscoveryRequest request = GSON.fromJson(new String(packet.getData(), 0,
                            packet.getLength(), StandardCharsets.UTF_8), DeviceDiscoveryRequest.class);
                    if (request == null || request.getTxnType() != TransactionType.UDP_DISCOVERY.getValue()) {
                        continue;
                    }
                    DeviceDiscoveryResponse response = new DeviceDiscoveryResponse();
                    response.setResult("success");
                    response.setTxnType(request.getTxnType());
                    response.setPosIP(posIP);
                    response.setPosPort(posPort);
                    response.setSlNo(serialNumber);
                    response.setDevId(deviceId);
                    try (Socket back = new Socket(request.getEcrIP(), Integer.parseInt(request.getEcrPort()))) {
                        back.getOutputStream().write(GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (RuntimeException | IOException ignored) {
                    // a malformed request or an ECR that is gone is not answered
                }
            }
        });
    }

    /**
     * The terminal's answer to what the library sends. A plain status request (msgType 7) gets a
     * plain StatusCheckResponse; anything else is an XOR-encrypted TransactionRequest and gets an
     * XOR-encrypted TransactionResponse. A request with no body is declined without a response body.
     */
    public String answer(String received) {
        if (received.startsWith("{")) {
            TransactionRequest request = GSON.fromJson(received, TransactionRequest.class);
            StatusCheckResponse status = new StatusCheckResponse();
            status.setMsgType(request.getMsgType());
            status.setSlNo(serialNumber);
            status.setPayAppActive(payAppActive);
            return GSON.toJson(status);
        }
        TransactionRequest request = GSON.fromJson(xor(received), TransactionRequest.class);
        TransactionResponse response = new TransactionResponse();
        response.setCashierId(request.getCashierId());
        response.setMsgType(request.getMsgType());
        response.setPType(request.getPType());
        response.setDemoMode(request.isDemoMode());
        String body = request.getRequestBody();
        if (body == null || body.isEmpty()) {
            response.setResponseCode("30");
            response.setResponseMessage("DECLINED: no request body");
        } else {
            response.setResponseCode("00");
            response.setResponseMessage("APPROVED");
            response.setResponseBody("APPROVED " + serialNumber + " " + body);
        }
        return xor(GSON.toJson(response));
    }

    private String xor(String input) {
        char[] out = input.toCharArray();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= key.charAt(i % key.length());
        }
        return new String(out);
    }

    private static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "payment-terminal-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void close() {
        for (Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        sockets.clear();
    }
}
