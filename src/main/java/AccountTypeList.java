/*
 * Shows a single-choice list of the three IM providers with their icons. The command labels must
 * match the strings that AccountTypeCommandListener compares, because it dispatches on the label
 * and not on the command type.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class AccountTypeList extends List
	{
	public AccountTypeList() {
		super("My IM Accounts", List.EXCLUSIVE);
		Image i = getAccountTypeIcon("Google");
		append("Google Talk", i);
		i = getAccountTypeIcon("Yahoo");
		append("Yahoo", i);
		i = getAccountTypeIcon("MSN");
		append("MSN", i);
		Command select = new Command("Select", Command.BACK, 1);
		addCommand(select);
		Command back = new Command("Back", Command.OK, 1);
		addCommand(back);
		Command mainMenu = new Command("MainMenu", Command.OK, 1);
		addCommand(mainMenu);
		setCommandListener(new AccountTypeCommandListener());
	}
	/**
	 * Returns null for an unknown type, or after logging when the image cannot be loaded.
	 */
	private static Image getAccountTypeIcon(String type) {
		Image i = null;
		try {
			if(type.equals("Google"))
				i = Image.createImage("Google.jpeg");
			else if(type.equals("Yahoo"))
				i = Image.createImage("Yahoo.jpeg");
			else if(type.equals("MSN"))
				i = Image.createImage("MSN.jpeg");
		}
		catch(Exception x) {
			AppLog.log("Error giving IM Account image: "+x.toString());
		}
		return i;
	}
}
