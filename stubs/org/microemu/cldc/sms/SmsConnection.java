/*
 * Stand-in for a phone's SMS device (JSR-120 MessageConnection): send appends the message's
 * address and text as one line "<address><TAB><text>" to an outbox file on this machine, the file
 * named by the system property sms.outbox (default sms-outbox.txt in the working directory).
 * Nothing is sent anywhere and nothing is billed.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsConnection implements MessageConnection {
    private final String address;
    private boolean closed;

    public SmsConnection(String address) {
        this.address = address;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        String text = ((Text) message).text;
        Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
        try {
            out.write(address + "\t" + (text == null ? "" : text.replace('\n', ' ')) + "\n");
        } finally {
            out.close();
        }
    }

    public void close() {
        closed = true;
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
