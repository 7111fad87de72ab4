/*
 * Handles the login progress screen's commands: "MyContacts" shows the shared online contacts
 * list, and any other label returns to a main menu built with "IM Y! Google MSN".
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * LoginForm commands.
 */
public final class ContactsCommandListener implements CommandListener {
    public final void commandAction(Command c, Displayable s) {
        String label = c.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        if (label.equals("MyContacts")) {
            midlet.showScreen(OnlineContactsList.getInstance());
        } else {
            midlet.showScreen(new MainMenuScreen("IM Y! Google MSN"));
        }
    }
}
