import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Creates a list of SMS/IM/Email recipient contacts. Used by other UIs for
 * selection of recipient(s) and as such supports multiple selection of list
 * items.
 */
public final class RecipientListForm extends List {
	/** Command for choosing the selected contacts. */
	private Command doneCommand;

	/** Command for adding a contact. */
	private Command addContactCommand;

	/** Command for cancelling the selection. */
	private Command cancelCommand;

	/** List of contacts. */
	private Vector contacts;

	/**
	 * Contact type filter: 0 lists only contacts with a phone number, 1 only
	 * contacts with an email address, any other value lists all contacts.
	 */
	public int filterMode;

	/**
	 * Constructor.
	 * 
	 * @param filterMode
	 *            Filter mode
	 */
	public RecipientListForm(int filterMode) {
		// MULTIPLE lets the user tick several recipients. Item text is the contact name, which
		// findContact maps back to an entry.
		super("Select Recipient(s)", List.MULTIPLE);

		// Contact type (Message type) filter
		this.filterMode = filterMode;

		// On a load error, contacts stays null and the form takes the "No Contacts" branch.
		try {
			// Load contacts from the MsgStore
			contacts = ContactStore.loadRecords();
		} catch (Exception e) {
			AppLog.log("Error reading contacts: " + e.toString());
		}

		if (contacts != null && contacts.size() > 0) {
			// Sorts contacts based on alphabetical order (Asc)
			for (int i = 0; i < contacts.size() - 1; i++) {
				for (int j = i + 1; j < contacts.size(); j++) {
					ContactEntry e1 = (ContactEntry) contacts.elementAt(i);
					ContactEntry e2 = (ContactEntry) contacts.elementAt(j);
					if (e1.name.compareTo(e2.name) > 0) {
						contacts.setElementAt(e2, i);
						contacts.setElementAt(e1, j);
					}
				}
			}

			// Add contacts that satisfy the type filter in the list
			for (int i = 0; i < contacts.size(); i++) {
				ContactEntry entry = (ContactEntry) contacts.elementAt(i);
				// Mode 0 reads countryCode (and phoneNumber if needed), and mode 1 reads email, so
				// those fields must be non-null. A filter that hides everyone still offers Done.
				if (filterMode == 0
						&& (entry.countryCode.trim().length() == 0 || entry.phoneNumber
								.trim().length() == 0)) {
					// SMS - Skip
				} else if (filterMode == 1 && entry.email.trim().length() == 0) {
					// Email - Skip
				} else {
					append(entry.name, null);
				}
			}

			// Add Done, Add Contact and Cancel UI commands
			doneCommand = new Command("Done", Command.BACK, 1);
			addContactCommand = new Command("Add Contact", Command.OK, 1);
			cancelCommand = new Command("Cancel", Command.OK, 1);
			addCommand(doneCommand);
			addCommand(addContactCommand);
			addCommand(cancelCommand);
		} else {
			// No Contacts. 'Add Contact' should be the command for 'Done'
			// UI action
			append("No Contacts", null);
			// With no contacts, doneCommand is labelled "Add Contact" and addContactCommand is
			// labelled "Cancel". The labels differ from the non-empty case.
			doneCommand = new Command("Add Contact", Command.BACK, 1);
			addContactCommand = new Command("Cancel", Command.OK, 1);
			addCommand(doneCommand);
			addCommand(addContactCommand);
		}

		// User action listener
		setCommandListener(new RecipientSelectListener());
	}

	/**
	 * Returns a contact with a name.
	 * 
	 * @param name
	 *            Exact contact name
	 * @return Contact with the specified name
	 */
	public final ContactEntry findContact(String name) {
		// Returns the first entry whose name matches exactly, case-sensitive. It returns null if
		// there is no match or no contacts were loaded.
		if (contacts != null && contacts.size() > 0) {
			for (int i = 0; i < contacts.size(); i++) {
				ContactEntry entry = (ContactEntry) contacts.elementAt(i);
				if (entry.name.equals(name) == true) {
					return entry;
				}
			}
		}

		return null;
	}
}
