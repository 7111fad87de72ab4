import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Listens for incoming SMS on port 13741 on its own thread and sends
 * outgoing text SMS over the same connection.
 */
public final class SmsService extends Thread {

    private static SmsService instance = null;
    private MessageConnection connection;

    /**
     * Errors from opening port 13741 propagate out of startListening.
     */
    private SmsService() throws Exception {
        if (connection == null) {
            connection = (MessageConnection) Connector.open("sms://:13741");
        }
    }

    /**
     * Opens the SMS connection and starts the listener thread.
     */
    public static void startListening() throws Exception {
        // Each call replaces the instance. sendSms uses whichever instance was set last, so
        // startListening must have succeeded first.
        instance = new SmsService();
        instance.start();
    }

    /**
     * Waits for incoming messages, checking every 5 seconds.
     * Stores each text message together with its sender and timestamp
     * and plays a tone.
     */
    @Override
	public final void run() {
        // The outer loop restarts receiving after any error, so the thread never ends.
        while (true) {
            try {

                while (true) {
                    Message message = connection.receive();
                    if (message instanceof TextMessage) {
                        TextMessage textMessage = (TextMessage) message;

                        String address = message.getAddress();
                        String text = textMessage.getPayloadText();

                        AppLog.log("Text SMS from: " + address);

                        if (address.startsWith("sms://")) {
                            address = address.substring(6);
                        }

                        String imei = "0";
                        // Makes sure the address has a ":port" suffix. sendSms strips a trailing
                        // ":0" again.
                        if (address.indexOf(":") == -1) {
                            address += ":0";
                        }

                        // The stored header is "address imei hh.mm.ss:month.day.year", with imei
                        // always "0".
                        String header = address + " " + imei + " ";

                        //Create time stamp
                        Calendar dateObj = Calendar.getInstance();
                        dateObj.setTime(message.getTimestamp());
                        header += dateObj.get(Calendar.HOUR_OF_DAY) + "." + dateObj.get(Calendar.MINUTE) + "." + dateObj.get(Calendar.SECOND) + ":";
                        // Calendar.MONTH is zero-based, so January is stored as 0. No field is
                        // zero-padded.
                        header += dateObj.get(Calendar.MONTH) + "." + dateObj.get(Calendar.DAY_OF_MONTH) + "." + dateObj.get(Calendar.YEAR);

                        NewMessageStore store = new NewMessageStore();
                        byte[] data = text.getBytes();
                        store.saveMessage(header, data);

                        Manager.playTone(90, 500, 100);
                    }

                    sleep(5000);

                }//end while
            } catch (Throwable e) {
                AppLog.log("Error with SMS Listener: " + e.toString());
                // wait before receiving again, so a lasting failure doesn't spin
                try {
                    sleep(5000);
                } catch (InterruptedException ie) {}
            }

        }//end while(true)
    }

    /**
     * Sends a text SMS with the app signature appended. If the signature would
     * not fit in the last 160-character segment, the text is padded so the
     * signature starts a new segment.
     *
     * @param number The recipient's phone number
     * @param message The text to send
     */
    public static void sendSms(String number, String message) throws Exception {
        if (number.endsWith(":0")) {
            number = number.substring(0, number.length() - 2);
        }

        String actualMessage = message.trim();

        String sent = " Sent using ChatLink mobile app http://chatlink.example/app";

        // The signature is 59 characters long. Example: a 120-character text gives (120+59)%160 =
        // 19, which is below 59, so 40 spaces pad it to 160 and the signature fills the next
        // segment. A 50-character text needs no padding.
        if ((actualMessage.length() + sent.length()) % 160 < sent.length()) {
            int padding = 160 - (actualMessage.length() % 160);

            for (int i = 0; i < padding; i++) {
                actualMessage += " ";
            }

        }

        actualMessage += sent;

        // Numbers without a leading "+" get one.
        if (!number.startsWith("+")) {
            number = "+" + number;
        }

        AppLog.log("Sending SMS to " + number);

        TextMessage msg = (TextMessage) instance.connection.newMessage(MessageConnection.TEXT_MESSAGE);
        msg.setAddress("sms://" + number);
        msg.setPayloadText(actualMessage);

        instance.connection.send(msg);

        Alert alert = new Alert("", "SMS sent to " + number, null, AlertType.INFO);
        alert.setTimeout(2000);
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        midlet.showAlert(alert);
        
        AppLog.log("Done");
    }

}
