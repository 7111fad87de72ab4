import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class WelcomeCommandListener implements CommandListener {
	/**
	 * Called by the IM-Midlet when the user selects a command.
	 * 
	 * @param c
	 *            Command object
	 * @param s
	 *            Displayable screen that contains Command
	 */
	public final void commandAction(Command c, Displayable s) {
		String label = c.getLabel();
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

		// Only "Next" leads to account setup. Every other command, whatever its label, returns to
		// the main menu.
		if (label.equals("Next")) {
			midlet.showScreen(new AccountList());
		} else {
			midlet.showScreen(new MainMenuScreen("IM Y! Google MSN"));
		}
	}
}
