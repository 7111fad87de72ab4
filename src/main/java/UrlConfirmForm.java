import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * Asks the user to confirm opening an external URL.
 */
public final class UrlConfirmForm extends Form {
    /**
     * URL to confirm.
     */
    public String url;

    /**
     * Original screen that requested URL confirmation.
     */
    public Form returnForm;

    /**
     * Constructor.
     */
    public UrlConfirmForm(String url, Form returnForm) {
        super("Please Confirm");

        // returnForm is shown again whichever answer is chosen, so it should be the screen that
        // asked.
        this.url = url;
        this.returnForm = returnForm;

        append("WARNING:\r\n");
        append(url+"\r\n");
        append("is not on MobiChat server and may carry inappropriate content.\r\n");
        append("Do you want to access the URL");
        // Yes is on BACK and No on OK. The listener acts on the labels, not on the command types.
        addCommand(new Command("Yes", Command.BACK, 1));
        addCommand(new Command("No", Command.OK, 1));

        // Register for user events
        setCommandListener(new UrlConfirmCommandListener());
    }
}
