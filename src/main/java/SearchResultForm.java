/*
 * Looks up a phone number. The constructor shows a waiting message and ticker and starts a
 * UserSearcher thread with the "+"-prefixed number and this form. showResult replaces the waiting
 * text with a found or not-found message and adds the matching commands. showConnectionError shows
 * an alert and goes back to the main menu. ContactActionListener handles the commands.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

public final class SearchResultForm extends Form {

    public String countryCode, phoneNumber;
    private Command mainMenuCommand;

    public SearchResultForm(String countryCode, String phoneNumber) {
        super("Search");
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        // For example, country code "44" and number "123" give "+44123"; showResult builds the
        // same string again.
        String jid = "+" + countryCode + phoneNumber;
        String msg = "Searching " + jid + " on TalkWave. It may take a moment. Please wait...";
        super.append(msg);
        super.setTicker(new Ticker("Searching..."));
        (new UserSearcher(jid, this)).start();
        mainMenuCommand = new Command("MainMenu", Command.OK, 0);
        super.addCommand(mainMenuCommand);
        super.setCommandListener(new ContactActionListener());
    }  //public SearchResultForm(String countryCode, String phoneNumber)

    public final void showResult(boolean result) {
        super.setTicker(null);
        // Item 0 is the waiting message appended in the constructor.
        super.delete(0);
        String jid = "+" + countryCode + phoneNumber;
        String msg;
        if (result) {
            super.append("\r\n");
            msg = jid + " found on TalkWave! Add your friend to your Contacts or Send a SMS...";
            super.append(msg);
            // Found offers Add and Send SMS, while not found offers only Invite. MainMenu stays in
            // both cases.
            super.addCommand(new Command("Add", Command.BACK, 0));
            super.addCommand(new Command("Send SMS", Command.OK, 0));
        } else {
            super.append("\r\n");
            msg = jid + " is not on TalkWave! Send an invitation to join TalkWave...";
            super.append(msg);
            super.addCommand(new Command("Invite", Command.BACK, 0));
        }
    }  //public final void showResult(boolean result)

    public final void showConnectionError() {
        super.setTicker(null);
        Alert alert = new Alert("", "Unable to connect to server. Please try later...", null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        midlet.showAlert(alert);
        midlet.showScreen(new MainMenuScreen("Search Friend"));
    }

}  //public final class SearchResultForm extends Form
