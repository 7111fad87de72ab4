/*
 * Routes commands from the account-type screen by label. MainMenu and Back rebuild their screens,
 * and Select turns the chosen row into a provider index for the login form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AccountTypeCommandListener implements CommandListener
	{
	public final void commandAction(Command c, Displayable d)
		{
		String label = c.getLabel();
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
	    if(label.equals("MainMenu")) {
	    	midlet.showScreen(new MainMenuScreen("IM Y! Google MSN"));
	    	}
		else if(label.equals("Back")) {
			midlet.showScreen(new AccountList());
		}
		else if(label.equals("Select")) {
			AccountTypeList atl = (AccountTypeList)d;
			int index = -1;
			String sel = atl.getString(atl.getSelectedIndex());
			// Prefix matching maps "Google Talk" to 0, Yahoo to 1 and MSN to 2; any other text
			// leaves -1.
			if(sel.startsWith("Google"))
				index = 0;
			else if(sel.startsWith("Yahoo"))
				index = 1;
			else if(sel.startsWith("MSN"))
				index = 2;
			midlet.showScreen(new AccountLoginForm(index));
		}
		}
	}
