/*
 * Stand-in for the phone's messaging: MicroEmulator's handler for "sms://" connections
 * (Connector.open loads org.microemu.cldc.<protocol>.Connection). A phone would send the
 * message; this machine has no network for that, so each message sent is appended, with
 * its address, to a log file: the system property "sms.log", or "sms.log" in the working
 * directory.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String address;

    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = "sms:" + name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("unsupported message type " + type);
        }
        Text message = new Text();
        message.address = address;
        return message;
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        Text text = (Text) message;
        if (text.address == null || !text.address.startsWith("sms://") || text.address.length() <= 6) {
            throw new IllegalArgumentException("no address");
        }
        String line = text.address + "\t" + (text.payload == null ? "" : text.payload) + "\n";
        synchronized (Connection.class) {
            OutputStream out = new FileOutputStream(System.getProperty("sms.log", "sms.log"), true);
            try {
                out.write(line.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }

    public void close() {
        closed = true;
    }

    private static final class Text implements TextMessage {
        String address;

        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
