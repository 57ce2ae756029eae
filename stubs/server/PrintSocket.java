/*
 * Stand-in for the app's server: the WebSocket side (ApiUrls.webSocketUrl) of StandInServer. Every
 * connected client gets each print-state change as one JSON text frame; clients filter by liveId.
 */
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

class PrintSocket extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    PrintSocket(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts listening and waits until the port is bound. */
    int open() throws InterruptedException {
        start();
        started.await();
        return getPort();
    }

    @Override public void onStart() { started.countDown(); }
    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
    @Override public void onMessage(WebSocket conn, String message) { }
    @Override public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
    }
}
