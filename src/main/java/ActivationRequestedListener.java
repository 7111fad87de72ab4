/*
 * Returns to the main menu whatever command is chosen. It fetches the midlet from the
 * ObjectRegistry under "IMMIDLET" and passes no label to MainMenuScreen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the main menu on any command.
 */
public final class ActivationRequestedListener implements CommandListener {
	public void commandAction(Command command, Displayable displayable) {
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
		midlet.showScreen(new MainMenuScreen(null));
	}
}
