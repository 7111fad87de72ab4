/*
 * Builds the saved-messages list. Each stored header becomes one row, titled with the known
 * contact name for its sender or else the sender itself, and given an icon taken from the header.
 * Message commands are added only when there is at least one message. The rows map one to one to
 * the kept header vector that getMessage reads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * This class represents the screen showing the saved messages, newest first
 */
public final class SavedMessagesList extends List {

	private Vector messages;

	public SavedMessagesList() {
		super("Saved Messages", List.IMPLICIT);

		try {
			// If listing throws, messages stays null and the list shows only "No messages".
			this.messages = SavedMessageStore.listMessages();
		} catch (Exception e) {
			AppLog.log("Error reading saved messages: " + e.toString());
		}

		if (this.messages == null || this.messages.size() == 0) {
			this.append("No messages", null);
		} else {
			Vector contacts = null;
			try {
				contacts = ContactStore.loadRecords();
			} catch (Exception e) {
				AppLog.log("Error reading contacts: " + e.toString());
			}

			// One row per message, named after the sender or the known contact
			for (int count = 0; count < this.messages.size(); count++) {
				String message = (String) this.messages.elementAt(count);
				// The sender is everything before the first space of the header; contacts is still
				// null here if loading them failed.
				String sender = message.substring(0, message.indexOf(" "));
				this.append(NewMessagesList.contactName(sender, contacts), NewMessagesList.createHeaderIcon(message));
			}

			this.addCommand(new Command("Open", Command.BACK, 1));
			this.addCommand(new Command("Reply", Command.OK, 1));
			this.addCommand(new Command("Forward-SMS", Command.OK, 1));
			this.addCommand(new Command("Forward-Email", Command.OK, 1));
			this.addCommand(new Command("Delete", Command.OK, 1));
		}

		this.addCommand(new Command("Back", Command.OK, 1));
		this.addCommand(new Command("MainMenu", Command.OK, 1));
		this.setCommandListener(new SavedMessagesCommandListener());
	}

	/**
	 * Gets the header of the message at a given index
	 */
	public final String getMessage(int index) {
		// Rows were appended in vector order, so a row index is also the header's index; the "No
		// messages" placeholder has no header behind it.
		return (String) this.messages.elementAt(index);
	}
}
