/*
 * Builds the Settings menu with five fixed rows; the second row shows how many user messages wait
 * in the outbox. A key such as "LOG", which LogCommandListener passes, preselects the matching
 * row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class SettingsList extends List {
	private Command selectCommand;
	private Command mainMenuCommand;

	public SettingsList(String selected) {
		super("Settings", List.IMPLICIT);
		super.append("Refresh Time", null);
		super.append("Outbox [" + countOutbox() + "]", null);
		super.append("Log", null);
		super.append("Upgrade", null);
		super.append("Reactivate", null);
		// A null or unrecognised key leaves the list's default selection.
		if (selected != null) {
			if (selected.equals("REFRESH")) {
				this.setSelectedIndex(0, true);
			} else if (selected.equals("OUTBOX")) {
				this.setSelectedIndex(1, true);
			} else if (selected.equals("LOG")) {
				this.setSelectedIndex(2, true);
			} else if (selected.equals("UPGRADE")) {
				this.setSelectedIndex(3, true);
			} else if (selected.equals("REACTIVATE")) {
				this.setSelectedIndex(4, true);
			}
		}
		selectCommand = new Command("Select", Command.BACK, 1);
		mainMenuCommand = new Command("MainMenu", Command.OK, 1);
		addCommand(selectCommand);
		addCommand(mainMenuCommand);
		setCommandListener(new SettingsListener());
	}

	/**
	 * Counts outbox entries but skips keys that contain the ad-analytics recipient address, so
	 * queued ad reports do not raise the shown number. A null or empty outbox gives 0.
	 */
	private static int countOutbox() {
		OutboxLog outbox = new OutboxLog();
		Vector results = outbox.listOutgoing();
		if (results != null && results.size() > 0) {
			int count = 0;
			// don't count ad msgs
			for (int i = 0; i < results.size(); i++) {
				String key = (String) results.elementAt(i);
				if (key.indexOf("adanalytics@messenger.example") <= -1) {
					count++;
				}
			}
			return count;
		} else {
			return 0;
		}
	}
}
