/*
 * Sends an invitation from a background thread and picks the channel from the address text. An
 * address with "@" is queued as an outgoing email through OutboxLog. Otherwise an address with "+"
 * is sent as an SMS text message over a MessageConnection. An address with neither character gets
 * no invitation.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends an invitation to a user by email or SMS.
 */
public final class InviteThread extends Thread {
    private String address;

    public InviteThread(String address) {
        this.address = address;
    }

    /**
     * Runs in separate thread.
     */
    public final void run() {

        // The "@" test runs first, so an address containing both "@" and "+" is treated as email.
        if (address.indexOf("@") != -1) {
            OutboxLog.logOutgoing(0, "Hi! Join me on MobiChat 4 FREE IM, SMS, Mobile Email service! Visit http://mobichat.example/app from your phone to get MobiChat on your mobile. Visit http://www.mobichat.example to get more details.".getBytes(), address);
        } else if (address.indexOf("+") != -1) {

            String url = "sms://" + address;

            MessageConnection mc = null;
            try {
                mc = (MessageConnection) Connector.open(url);
                TextMessage msg = (TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
                msg.setAddress(url);
                msg.setPayloadText("Hi! Join me on MobiChat 4 FREE SMS, IM, Mobile Email! Select 'Options->Open Link' to get MobiChat on your mobile http://mobichat.example/app");

                mc.send(msg);
            } catch (Exception e) {
                AppLog.log("Error in InviteUser: "+e.toString());
            } finally {
                try {
                    // The finally block closes the connection whether sending succeeded or threw;
                    // any error from close is ignored.
                    if (mc != null) mc.close();
                } catch (Exception e) {}
            }
        }
    }
}
