import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class AccountList extends List
	{
	private Vector accounts;

	public AccountList() {
		super("My IM Accounts", List.MULTIPLE);
		Vector actNum = null;
		if (ObjectRegistry.get("IM_ACT") != null)
			actNum = (Vector) ObjectRegistry.get("IM_ACT");
		if (actNum != null && actNum.size() > 0) {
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
				String simp;
				int ssr = account.indexOf(" ");
				simp = account.substring(0, ssr);
				boolean match = false;
				if (actNum != null && actNum.size() > 0) {
					for (int k = 0; k < actNum.size(); k++) {
						String numberAc;
						numberAc = (String) actNum.elementAt(k);
						if ((numberAc.equals(simp)) == true) {
							match = true;
							break;
						}
					}
				}
				if (match == false) {
					offAcctCnt++;
				}
				append(simp, getAccountIcon(simp, match));
			}
			if(offAcctCnt>0) {
				Command login = new Command("Login", Command.OK, 1);
				addCommand(login);
			}
			if (actNum != null && actNum.size() > 0) {
				Command logOff = new Command("Logout", Command.OK, 1);
				addCommand(logOff);
			}
		} else {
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
