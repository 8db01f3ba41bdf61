// Stand-in for the autobahn Android WebSocket library (de.tavendo.autobahn), which no registry serves;
// org.java-websocket's WebSocketClient does the work.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {

    private final Handler principal = new Handler(Looper.getMainLooper());
    // Set by connect(), cleared by disconnect() or when that connection closes.
    private WebSocketClient cliente;

    public void connect(String uri, final WebSocketHandler handler) throws WebSocketException {
        if (cliente != null)
            throw new WebSocketException("already connected");
        try {
            cliente = new WebSocketClient(new URI(uri)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    principal.post(new Runnable() {
                        public void run() {
                            handler.onOpen();
                        }
                    });
                }

                @Override
                public void onMessage(final String message) {
                    principal.post(new Runnable() {
                        public void run() {
                            handler.onTextMessage(message);
                        }
                    });
                }

                @Override
                public void onClose(final int code, final String reason, boolean remote) {
                    final WebSocketClient este = this;
                    principal.post(new Runnable() {
                        public void run() {
                            if (cliente == este)
                                cliente = null;
                            // Passes code as java-websocket gives it (1000 for a normal close),
                            // not autobahn's own close codes such as CLOSE_NORMAL = 1.
                            handler.onClose(code, reason);
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    // onClose follows
                }
            };
        } catch (URISyntaxException e) {
            throw new WebSocketException(e.getMessage());
        }
        cliente.connect();
    }

    /**
     * Returns true from the moment connect() returns, before the socket is open, unlike autobahn,
     * which reports whether its socket channel is connected.
     */
    public boolean isConnected() {
        return cliente != null;
    }

    public void sendTextMessage(String payload) {
        if (cliente != null && cliente.isOpen())
            cliente.send(payload);
    }

    public void disconnect() {
        if (cliente != null)
            cliente.close();
        cliente = null;
    }
}
