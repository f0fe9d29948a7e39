/*
 * Stand-in for the phone's messaging (JSR-120), which no registry serves for MicroEmulator.
 * Only the members that Game.sendSms calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
