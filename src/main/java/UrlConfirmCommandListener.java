/*
 * Handles the URL warning screen. Both answers first return to the form that asked, and only Yes
 * then opens the stored URL through IMMidlet. A failure to open is queued as an outgoing message
 * and reported in an error alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * UrlConfirmForm commands.
 */
public final class UrlConfirmCommandListener implements CommandListener {
    public final void commandAction(Command c, Displayable s) {
        String label = c.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        UrlConfirmForm form = (UrlConfirmForm)s;
        // Returning first means any error alert appears over the original form rather than over
        // the warning.
        midlet.showScreen(form.returnForm);

        if (label.equals("Yes")) {
            try {
                ((IMMidlet)ObjectRegistry.get("IMMIDLET")).openUrl(form.url);
            } catch (Exception e) {
                OutboxLog.logOutgoing(0, ("Error opening URL: "+e.toString()).getBytes(), "support@mobichat.example");

                Alert a = new Alert("", "Sorry! I am unable to open the URL!", null, AlertType.ERROR);
                a.setTimeout(Alert.FOREVER);
                ((IMMidlet)ObjectRegistry.get("IMMIDLET")).showAlert(a);
            }
        }
    }
}
