/*
 * Handles the Inbox menu. MainMenu returns to the main menu, and Select opens either the new or
 * the saved message list, depending on the chosen row's text.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class InboxMenuCommandListener implements CommandListener {
	/**
	 * Called by the IM-Midlet when the user selects a command.
	 * 
	 * @param c
	 *            Command object
	 * @param s
	 *            Displayable screen that contains Command
	 */
	public final void commandAction(Command c, Displayable s) {
		String label = c.getLabel();
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

		// Labels are matched by prefix, so any label beginning with "MainMenu" or "Select" is
		// handled here. All other commands are ignored.
		if (label.startsWith("MainMenu")) {
			midlet.showScreen(new MainMenuScreen("Inbox"));
		} else if (label.startsWith("Select")) {
			// Select relies on the rows built by InboxMenuList, which read "New [n]" and "Saved
			// [n]", or "New Messages [n]" and "Saved Messages [n]" after refreshCounts; all of
			// them match the prefixes below.
			int index = ((List) s).getSelectedIndex();
			// The chosen item's text, not its position, decides which inbox opens. An item
			// starting with neither "New" nor "Saved" does nothing.
			String word = ((List) s).getString(index);
			if (word.startsWith("New")) {
				midlet.showScreen(new NewMessagesList());
			} else if (word.startsWith("Saved")) {
				midlet.showScreen(new SavedMessagesList());
			}
		}
	}
}
