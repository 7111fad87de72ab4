import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Routes commands from the settings list by label prefix. MainMenu returns to the main menu with
 * Settings preselected, and Select opens the screen that matches the chosen entry's label. Because
 * matching uses startsWith, entry labels can carry trailing text.
 */
public final class SettingsListener
    implements CommandListener {

    public final void commandAction(Command command, Displayable disp) {

        // Commands are told apart by their label text, not by object identity.
        String commandName = command.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        if (commandName.startsWith("MainMenu")) {
            midlet.showScreen(new MainMenuScreen("Settings"));
            return;
        }

        if (commandName.startsWith("Select")) {
            // Select assumes the displayable is the settings List.
            List menu = (List) disp;

            int index = menu.getSelectedIndex();
            String itemLabel = ((List) disp).getString(index);

            if (itemLabel.startsWith("Refresh")) {
                //Edit Refresh Time
                RefreshTimeForm refTimeForm = new RefreshTimeForm();
                midlet.showScreen(refTimeForm);
                return;
            }

            else if (itemLabel.startsWith("Log")) {
                LogForm logForm = new LogForm();
                midlet.showScreen(logForm);
                return;
            }

            else if (itemLabel.startsWith("Outbox")) {
                //Show Outbox
                try {
                	// Building OutboxList may throw; its message becomes the alert text and the
                	// current screen stays.
                	midlet.showScreen(new OutboxList());
                } catch(Exception e) {
                	Alert alert1 = new Alert("", e.getMessage() ,
                			null, AlertType.ERROR);
                	alert1.setTimeout(Alert.FOREVER);
                	midlet.showAlert(alert1);
                	return;
                }
            }

            else if (itemLabel.startsWith("Upgrade")) {
                UpgradeForm upgradeForm = new UpgradeForm();
                midlet.showScreen(upgradeForm);
            }

            // A label that matches none of these prefixes leaves the current screen unchanged.
            if (itemLabel.startsWith("Reactivate")) {
                ConfirmRequestForm confirmForm = new ConfirmRequestForm();
                midlet.showScreen(confirmForm);
            }
        }
    }

}
