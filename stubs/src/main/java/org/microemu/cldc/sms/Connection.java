/*
 * Stand-in for the phone's SMS radio: MicroEmulator's plug-in point for the sms:// scheme. A
 * client connection ("sms://+N", "sms://+N:port") hands each TextMessage to the SMS centre with
 * this phone's own number; a server connection ("sms://:port") receives what the centre holds for
 * this phone's number and port. Settings (system properties): phone.number, this phone's number,
 * and sms.centre, the SMS centre's URL.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private final String phoneNumber = System.getProperty("phone.number", "+15550123");
    private final String centre = System.getProperty("sms.centre", "http://127.0.0.1:8085/sms");
    private String address;
    private String port;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        address = name;
        String target = name.substring("sms://".length());
        if (target.startsWith(":")) {
            port = target.substring(1);
        }
        return this;
    }

    public Message newMessage(String type) {
        // The type is ignored and a text message always results, where WMA returns a BinaryMessage
        // for "binary" and refuses other types with IllegalArgumentException.
        Sms sms = new Sms();
        sms.setAddress(port == null ? address : null);
        return sms;
    }

    public void send(Message msg) throws IOException {
        String to = msg.getAddress().substring("sms://".length());
        HttpURLConnection http = open("?from=" + encode(phoneNumber) + "&to=" + encode(to));
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(((TextMessage) msg).getPayloadText().getBytes(StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() != 200) {
            throw new IOException("SMS centre refused the SMS to " + to);
        }
    }

    /** Blocks until the SMS centre holds an SMS for this phone's port, also while it is down. */
    public Message receive() throws IOException {
        if (port == null) {
            throw new IOException("Not a server connection");
        }
        while (true) {
            HttpURLConnection http = open("?number=" + encode(phoneNumber) + "&port=" + port);
            int status;
            try {
                status = http.getResponseCode();
            } catch (IOException unreachable) {
                // A radio doesn't fail while the centre is down: no SMS yet, ask again later.
                status = -1;
            }
            if (status == 200) {
                try (InputStream in = http.getInputStream()) {
                    String[] sms = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n", 3);
                    Sms received = new Sms();
                    received.setAddress("sms://" + sms[0]);
                    received.timestamp = new Date(Long.parseLong(sms[1]));
                    received.setPayloadText(sms[2]);
                    return received;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    /**
     * Does nothing: unlike a WMA connection, this one still sends and receives after close, and
     * close does not end a receive that is blocked in its loop.
     */
    public void close() {
    }

    private HttpURLConnection open(String query) throws IOException {
        return (HttpURLConnection) new URL(centre + query).openConnection();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A text SMS. */
    static final class Sms implements TextMessage {
        private String address;
        private String text;
        private Date timestamp;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
