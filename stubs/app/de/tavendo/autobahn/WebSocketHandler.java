// Stand-in for the autobahn Android WebSocket library (de.tavendo.autobahn), which no registry serves.
package de.tavendo.autobahn;

/** Callbacks of a WebSocketConnection, delivered on the main thread. */
public class WebSocketHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
