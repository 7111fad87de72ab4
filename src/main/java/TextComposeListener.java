/*
 * Sends or discards the text typed in SendTextBox. Send first refuses an empty message, then reads
 * the recipient from the "TO" registry entry. Recipients containing ':' are split on commas and
 * each is sent the text as SMS; any other recipient gets the message queued in the outbox as type
 * 0. Every path except the empty-message alert clears "TYPE" and "TO" and shows the main menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listens to commands on the SendTextBox
 */
public final class TextComposeListener implements CommandListener {

    public final void commandAction(Command command, Displayable disp) {

        String commandName = command.getLabel();
        SendTextBox box = (SendTextBox) disp;

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        if (commandName.startsWith("Send")) {
            byte[] msg = box.getMessageBytes();
            if (msg == null || msg.length == 0) {
                Alert alert = new Alert("Error", "Please type text message and then press Send.", null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert);
                return;
            }
            String to = (String) ObjectRegistry.get("TO");

            //Recipients with ':' are mobile numbers sent a plain SMS
            if (to.indexOf(":") > -1) {
                // The trailing comma lets the loop treat every recipient alike: "1:555,1:666"
                // becomes "1:555,1:666," and yields "1:555" and then "1:666".
                if (!to.endsWith(",")) {
                    to = to + ",";
                }
                int start = 0;
                int end = 0;
                while ((end = to.indexOf(",", start)) != -1) {
                    String sendTo = to.substring(start, end);
                    try {
                        SmsService.sendSms(sendTo, box.getString());
                    } catch (Exception e) {
                        AppLog.log("Error sending simple SMS: " + e.toString());
                        Alert alert = new Alert("", "Sorry! I could not send SMS to " + sendTo, null, AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        midlet.showAlert(alert);
                    }
                    start = end + 1;
                }
            } else {
                OutboxLog.logOutgoing(0, msg, to);
                Networker.setNextCheckTime(-1);
            }
        }

        //Send, Cancel and MainMenu go back to the main menu
        ObjectRegistry.remove("TYPE");
        ObjectRegistry.remove("TO");
        midlet.showScreen(new MainMenuScreen(null));
    }
}
