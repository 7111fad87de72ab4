/*
 * Handles the close screen's commands. MainMenu opens the main menu; any other command reads the
 * CloseAppForm's selected option, clearing the screen for "Minimize" and destroying the MIDlet
 * otherwise.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The class intercepts exit request and handles graceful exit.
 */
public final class ExitCommandListener implements CommandListener {

	public void commandAction(Command command, Displayable displayable) {
		String commandLabel = command.getLabel();
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
		if (commandLabel.equals("MainMenu")) {
			midlet.showScreen(new MainMenuScreen("Close"));
		} else {
			// Any command other than MainMenu assumes the displayable is a CloseAppForm; any other
			// form here would throw ClassCastException.
			CloseAppForm closeApp = (CloseAppForm) displayable;
			String option = closeApp.getSelectedOption();
			if (option.equals("Minimize")) {
				midlet.clearScreen();
			} else {
				try {
					midlet.destroyApp(true);
				} catch (MIDletStateChangeException e) {
				}
			}
		}
	}

}
