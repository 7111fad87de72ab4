import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class UpgradeListener implements CommandListener
{

	public final void commandAction(Command command, Displayable displayable)
	{
		String title = command.getLabel();

		IMMidlet parent = (IMMidlet)ObjectRegistry.get("IMMIDLET");
	
		if (title.equals("Cancel") || title.equals("OK"))
		{
			parent.showScreen(new SettingsList("UPGRADE"));
		}
		else if (title.equals("Install"))
		{
			UpgradeForm form = (UpgradeForm)displayable;
			
			String upgradeUrl = form.upgradeUrl;

			form.deleteAll();

			form.append("Launching Installer...");

			form.append("The application will shut down to allow the installer to upgrade");

			// The three-second pause keeps the launch notice on screen before the installer takes
			// over.
			try{Thread.sleep(3000);}catch(Exception e){}
			
			//launch the url and destroy the midlet

			try
			{
				parent.openUrl(upgradeUrl);
			}
			catch(Exception e)
			{
				form.append("Unable to launch the Installer. Please install the application manually by visiting " + upgradeUrl + " from your phone");
				// the app stays open, so the instructions can be read
				return;
			}
			
			try
			{
				Thread.sleep(500);
			}
			catch(Exception e)
			{
			
			}
			
			// The midlet exits once the installer is launched.
			parent.notifyDestroyed();		 
		}
	}
}
