// Stand-in for the autobahn Android WebSocket library (de.tavendo.autobahn), which no registry serves.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
