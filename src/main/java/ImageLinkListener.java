/*
 * Handles the command on an image link, reading the URL from the item's label. Links outside the
 * application's own site go to a UrlConfirmForm that is given the current form. The application's
 * own links are opened directly through the midlet. If opening fails, the error is logged to the
 * outbox with type 0 and shown as an alert. Opening a .jad link also ends the application.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class ImageLinkListener implements ItemCommandListener {

    /**
     * The form that shows the link; it is handed to UrlConfirmForm so that form can return to it.
     */
    private Form form;

    public ImageLinkListener(Form form) {
        this.form = form;
    }

    public final void commandAction(Command command, Item item) {
        // The item is expected to be an ImageItem whose label holds the link, trimmed before the
        // prefix checks.
        ImageItem imageItem = (ImageItem) item;
        String link = imageItem.getLabel();
        link = link.trim();

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        if (!link.startsWith("http://talkwave.example") &&
            !link.startsWith("http://www.talkwave.example")) {
            UrlConfirmForm urlForm = new UrlConfirmForm(link, form);
            midlet.showScreen(urlForm);
        } else {
            try {
                midlet.openUrl(link);
            } catch (Exception e) {
                OutboxLog log = new OutboxLog();
                log.logOutgoing(0,
                                new StringBuffer().append("Error opening URL: ").
                                append(e.toString()).toString().getBytes(),
                                "support@talkwave.example");
                Alert alert1 = new Alert("",
                                         "Sorry! I am unable to open the URL!",
                                         null, AlertType.ERROR);
                alert1.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert1);
            }
            // This runs even when openUrl threw, so a .jad link destroys the midlet whether or not
            // it opened.
            if (link.endsWith(".jad")) {
                midlet.notifyDestroyed();
            } else {
                return;
            }

        }
    }

}
