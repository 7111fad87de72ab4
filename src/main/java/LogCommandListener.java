/*
 * Handles log-screen commands by label prefix: return to Settings with the Log row selected, clear
 * the log, or go to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class LogCommandListener implements CommandListener
{
 public final void commandAction(Command c, Displayable d)
	{
	String label = c.getLabel();
	IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
	if(label.startsWith("OK")) {
		midlet.showScreen(new SettingsList("LOG"));
	}
	else if(label.startsWith("Clear")) {
		AppLog.clearLog();
		// A new LogForm is built so that the screen shows the emptied log.
		midlet.showScreen(new LogForm());
	}
	else if(label.startsWith("MainMenu")) {
		midlet.showScreen(new MainMenuScreen("Settings"));
	}
	}
}
