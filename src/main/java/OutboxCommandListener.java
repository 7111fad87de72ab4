/*
 * Handles the outbox screen's commands. A label starting with "MainMenu" returns to the main menu,
 * and any other command goes back to the settings list opened with "OUTBOX".
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class OutboxCommandListener implements CommandListener
	{
	public final void commandAction(Command c, Displayable d)
		{
		String label = c.getLabel();
		IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
		if(label.startsWith("MainMenu")) {
			midlet.showScreen(new MainMenuScreen("Settings"));
		}
		else {
			midlet.showScreen(new SettingsList("OUTBOX"));
		}
		}
	}
