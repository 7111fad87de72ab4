/*
 * Handles the two choices on an accept/reject screen: Accept moves on to a RegisterForm, and
 * Reject shows a closing notice and ends the MIDlet. The MIDlet is fetched from ObjectRegistry
 * under the key IMMIDLET on every command.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AcceptRejectListener implements CommandListener {

    public final void commandAction(Command command, Displayable screen) {
        String cmd = command.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        if (cmd.equals("Accept")) {
            midlet.showScreen(new RegisterForm());
        }
        else if (cmd.equals("Reject")) {
            Alert exit_alert = new Alert("", "Closing application...", null, AlertType.INFO);
            exit_alert.setTimeout(Alert.FOREVER);
            midlet.showAlert(exit_alert);
            // notifyDestroyed is called straight after showAlert, without waiting for the alert to
            // be dismissed.
            midlet.notifyDestroyed();
        }
    }
}
