/*
 * Builds the multi-select list of stored IM accounts and marks each one active or not by checking
 * its name against the vector registered under "IM_ACT". Only the commands that fit that state are
 * added, and every command goes to AccountCommandListener.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class AccountList extends List
	{
	/**
	 * Raw entries from ImAccountStore; each one holds the account name before its first space.
	 */
	private Vector accounts;

	public AccountList() {
		super("My IM Accounts", List.MULTIPLE);
		Vector activeAccounts = null;
		if (ObjectRegistry.get("IM_ACT") != null)
			activeAccounts = (Vector) ObjectRegistry.get("IM_ACT");
		// MyContacts appears only while at least one account is active.
		if (activeAccounts != null && activeAccounts.size() > 0) {
			Command myContacts = new Command("MyContacts", Command.BACK, 1);
			addCommand(myContacts);
		}
		ImAccountStore store = new ImAccountStore();
		accounts = store.listAccounts();
		if (accounts != null && accounts.size() != 0) {
			String account;
			int offAcctCnt = 0;
			for (int i = 0; i < accounts.size(); i++) {
				account = (String) accounts.elementAt(i);
				String accountName;
				int space = account.indexOf(" ");
				// The shown name is everything before the first space, e.g. "me@gmail x" yields
				// "me@gmail".
				accountName = account.substring(0, space);
				boolean match = false;
				if (activeAccounts != null && activeAccounts.size() > 0) {
					for (int k = 0; k < activeAccounts.size(); k++) {
						String activeAccount;
						activeAccount = (String) activeAccounts.elementAt(k);
						// Exact string match; the first active name equal to the account name ends
						// the scan.
						if ((activeAccount.equals(accountName)) == true) {
							match = true;
							break;
						}
					}
				}
				// Counts inactive accounts so that Login is offered only when at least one account
				// can still be logged in.
				if (match == false) {
					offAcctCnt++;
				}
				append(accountName, getAccountIcon(accountName, match));
			}
			if(offAcctCnt>0) {
				Command login = new Command("Login", Command.OK, 1);
				addCommand(login);
			}
			if (activeAccounts != null && activeAccounts.size() > 0) {
				Command logOff = new Command("Logout", Command.OK, 1);
				addCommand(logOff);
			}
		} else {
			// With no stored accounts a placeholder row is shown, and the Edit and Delete commands
			// below stay hidden.
			append("Add Account", null);
		}
		Command add = new Command("Add", Command.OK, 1);
		addCommand(add);
		if (accounts != null && accounts.size() > 0) {
			Command edit = new Command("Edit", Command.OK, 1);
			addCommand(edit);
			Command delete = new Command("Delete", Command.OK, 1);
			addCommand(delete);
		}
		Command mainMenuCommand = new Command("MainMenu", Command.OK, 1);
		addCommand(mainMenuCommand);
		setCommandListener(new AccountCommandListener());
	}

	private static Image getAccountIcon(String key, boolean match) {
		Image i = null;
		try {
			if (key.indexOf("@yahoo") > -1) {
				if (match) {
					i = Image.createImage("Yahoo.jpeg");
				} else {
					i = Image.createImage("YahooO.jpeg");
				}
			} else if (key.indexOf("@gmail") > -1) {
				if (match) {
					i = Image.createImage("Google.jpeg");
				} else {
					i = Image.createImage("GoogleO.jpeg");
				}
			} else if (key.indexOf("@hotmail") > -1) {
				if (match) {
					i = Image.createImage("MSN.jpeg");
				} else {
					i = Image.createImage("MSNO.jpeg");
				}
			}
		} catch (Exception x) {
			AppLog.log("Error loading IM image: " + x.toString());
		}
		return i;
	}
}
