/*
 * Builds the top-level implicit list of ten fixed entries, one of them showing the count of new
 * messages, and sends selections to MainMenuListener. Each new instance clears leftover compose
 * values from ObjectRegistry and can preselect an entry by its label. The title is read from
 * CoBrandStore once and kept in a static field for all later instances. refreshInbox rewrites only
 * the Inbox entry and relies on it staying at position 3.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * The main menu of the application
 */
public final class MainMenuScreen extends List {

	private Command selectCommand;

	private static String appName = null;

	/**
	 * Constructor for this class
	 * 
	 * @param appname
	 *            label of the menu item to select, or null
	 */
	public MainMenuScreen(String appname) {

		super("MainMenu", List.IMPLICIT);

		// The static name is looked up only on the first construction; later menus reuse it even
		// if the co-brand store changes.
		if (appName == null) {
			appName = CoBrandStore.getAppName();
			if (appName == null)
				appName = "TalkWave";
		}

		this.setTitle(appName);


		// Clean up stale values in registry
		ObjectRegistry.remove("MSG_DATA");
		ObjectRegistry.remove("TO");
		ObjectRegistry.remove("TYPE");

		this.append("IM Y! Google MSN", null);
		this.append("Send Message", null);
		this.append("Send Email", null);

		int inboxCount = getInboxCount();
		this.append(new StringBuffer().append("Inbox [").append(inboxCount)
				.append("]").toString(), null);
		this.append("Refresh", null);
		this.append("Contacts", null);
		this.append("Search Friend", null);
		this.append("Invite Friend", null);
		this.append("Settings", null);
		this.append("Close", null);
		// Labels map to positions in the order they were appended above. Inbox is matched by
		// prefix because its label carries the count, for example "Inbox [4]". A label that
		// matches nothing leaves index at -1.
		if (appname != null && appname != "") {
			int index = -1;
			if (appname.equals("IM Y! Google MSN")) {
				index = 0;
			}
			if (appname.equals("Send Message")) {
				index = 1;
			}
			if (appname.equals("Send Email")) {
				index = 2;
			}
			if (appname.startsWith("Inbox")) {
				index = 3;
			}
			if (appname.equals("Refresh")) {
				index = 4;
			}

			if (appname.equals("Contacts")) {
				index = 5;
			}
			if (appname.equals("Search Friend")) {
				index = 6;
			}
			if (appname.equals("Invite Friend")) {
				index = 7;
			}
			if (appname.equals("Settings")) {
				index = 8;
			}
			if (appname.equals("Close")) {
				index = 9;
			}

			super.setSelectedIndex(index, true);

		}

		this.selectCommand = new Command("Select", Command.OK, 1);

		this.addCommand(selectCommand);

		this.setCommandListener(new MainMenuListener());
	}

	/**
	 * Fetches a list of new messages and return the count of messages
	 * 
	 * @return int number of messages
	 */
	private static int getInboxCount() {
		// A failed read is logged and counted as zero, so the menu still builds.
		Vector messages = null;
		try {
			messages = NewMessageStore.listMessages();
		} catch (Exception e) {
			AppLog log = new AppLog();
			log.log("Error reading new messages: " + e.toString());
		}
		int size = 0;
		if (messages != null && messages.size() > 0) {
			size = messages.size();
		}

		return size;
	}

	/**
	 * Updates the inbox entry with fresh count.
	 */
	public final void refreshInbox() {
		// Position 3 must remain the Inbox entry; reordering the appends in the constructor would
		// make this overwrite a different entry.
		this.set(3, new StringBuffer().append("Inbox [").append(
				getInboxCount()).append("]").toString(), null);
	}
}
