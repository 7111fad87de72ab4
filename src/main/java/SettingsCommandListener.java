/*
 * Handles the refresh-frequency form. Save checks the entered number, stores it through
 * SettingsStore and returns to the settings list, while Cancel, Back and MainMenu only navigate.
 * Labels are matched by prefix.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SettingsCommandListener implements CommandListener
{

	public final void commandAction(Command command, Displayable displayable)
	{
		String title = command.getLabel();
		
		IMMidlet parent = (IMMidlet)ObjectRegistry.get("IMMIDLET");

		if(title.startsWith("Save"))
		{
			RefreshTimeForm form = (RefreshTimeForm)displayable;

			String value = form.getFrequency();
			
			// A null or unparsable entry leaves 0 here, so the check below rejects it. For
			// example, "abc" and " 0" both fail, while " 15" passes and is saved as typed, space
			// included.
			int frequency = 0;
			try
			{
				frequency = Integer.parseInt(value.trim());
			}
			catch(Exception e)
			{
			}
			//reject empty, zero, negative or non-numeric frequency
			if(frequency <= 0)
			{
				Alert err = new Alert("Error", "Connection frequency should be a positive non-zero number.", null, AlertType.ERROR);

				err.setTimeout(Alert.FOREVER);

				parent.showAlert(err);
				
				return;
			}

			SettingsStore store = new SettingsStore();
			
			store.saveValue(value);

			parent.showScreen(new SettingsList("REFRESH"));
		}
		else if(title.startsWith("Cancel") || title.startsWith("Back"))
		{
			parent.showScreen(new SettingsList("REFRESH"));
		}
		else if(title.startsWith("MainMenu"))
		{
			parent.showScreen(new MainMenuScreen("Settings"));
		}

	}

}
