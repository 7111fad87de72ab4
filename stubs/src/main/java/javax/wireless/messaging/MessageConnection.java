/*
 * Stand-in for the WMA (JSR 120) interface that no registry serves: only the members the app calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;
}
