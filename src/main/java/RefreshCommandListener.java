/*
 * Handles the refresh confirmation: "Yes" sets Networker's next check time to -1, and either
 * answer then shows the main menu with the "Refresh" argument.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Refresh confirmation commands.
 */
public final class RefreshCommandListener implements CommandListener {
    public final void commandAction(Command c, Displayable s) {
        String label = c.getLabel();

        if (label.equals("Yes")) {
            Networker.setNextCheckTime(-1L);
        }

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        midlet.showScreen(new MainMenuScreen("Refresh"));
    }
}
