/*
 * Builds one account-registration text message, sends it on its own thread, then stores the
 * generated code as credentials. run calls sendRegistrationSms and turns any exception into a
 * modal error alert through the midlet held in ObjectRegistry. It always sets finished, so callers
 * can poll finished and then read sent to learn the outcome. The service number comes from
 * GprsTester.serviceMessage when that is set, and otherwise from the SERVICE_NO application
 * property.
 */
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * This class sends the activation SMS as a background thread
 *
 *
 */
public final class ActivationSmsSender
    extends Thread {

    private String firstName;
    private String lastName;
    private String email;
    private String promoCode;

    /**
     * Becomes true only after mc.send returns, and stays false if any earlier step throws.
     */
    public boolean sent = false;
    /**
     * Set in run's finally block, so it turns true after success and after failure alike.
     */
    public boolean finished = false;

    public ActivationSmsSender(String firstName, String lastName, String eMail,
                               String promoCode) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = eMail;
        this.promoCode = promoCode;
    }

    public final void run() {
        try {
            sendRegistrationSms();
        } catch (Exception e) {
            Alert alert = new Alert("", "Unable to send Account Activation SMS: " +
                                    e.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            IMMidlet imMidlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
            imMidlet.showAlert(alert);
        } finally {
            finished = true;
        }
    }

    private void sendRegistrationSms() throws Exception {

        AppLog log = null;

        String serviceNo = null;
        IMMidlet imMidlet = null;
        if (GprsTester.serviceMessage != null) {
            serviceNo = GprsTester.serviceMessage;
        } else {
            imMidlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
            serviceNo = imMidlet.getAppProperty("SERVICE_NO");
        }

        log = new AppLog();

        // A missing or empty number stops the send before any connection is opened, and run shows
        // the exception text in the alert.
        if (serviceNo == null || serviceNo.length() == 0) {
            log.log("Invalid Service no: " + serviceNo);
            throw new Exception("Error: TalkWave Service No is not available. Please email support@talkwave.example");
        }

        String addr = "sms://" + serviceNo;
        Random rand = new Random(System.currentTimeMillis());
        // The code ends up with 1 to 10 digits; for example, -98765432101234 loses its sign and is
        // then cut to 9876543210.
        String randomNumber = String.valueOf(rand.nextLong());

        //If the number starts with negative, cut the negative
        if (randomNumber.startsWith("-")) {
            randomNumber = randomNumber.substring(1);
        }
        //If the length of number is greater than 10, limit to first 10 chars
        if (randomNumber.length() > 10) {
            randomNumber = randomNumber.substring(0, 10);
        }
        //SMS- REG <random number>:<FirstName>_<LastName>_<Channel>:<email>:<Promo>

        String channel = ( (IMMidlet) ObjectRegistry.get("IMMIDLET")).
            getAppProperty("CHANNEL");
        // A missing channel or a blank promo code becomes NA, so the colon-separated fields keep
        // their positions.
        if (channel == null) {
            channel = "NA";
        }

        if (this.promoCode == null || promoCode.trim().length() == 0) {
            this.promoCode = "NA";
        }

        // For example, code 1234567890, names Ann and Lee, channel NA, email a@b and no promo code
        // give 1234567890:Ann_Lee_NA:a@b:NA, which is sent after a REG prefix.
        String regSms = randomNumber
                        + ":" +
                        this.firstName + "_" +
                        this.lastName + "_" +
                        channel + ":" +
                        this.email + ":" +
                        promoCode;

        MessageConnection mc = (MessageConnection) Connector.open(addr);

        TextMessage tmsg = (TextMessage) mc.newMessage(MessageConnection.
            TEXT_MESSAGE);

        tmsg.setAddress(addr);

        tmsg.setPayloadText("REG " + regSms);

        mc.send(tmsg);

        // The code is saved only after a successful send, together with a fixed placeholder user
        // name.
        this.sent = true;
        SettingsStore store = new SettingsStore();
        store.saveCredentials("UNameIsStillNull", randomNumber);
    }

}
