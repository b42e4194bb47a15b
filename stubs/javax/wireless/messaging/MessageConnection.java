// Stand-in for the phone's Wireless Messaging API (JSR-120), which no registry serves. Nothing
// implements it here: the emulator has no sms: connection, so every message stays unsent.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
