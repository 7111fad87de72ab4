/**
 * Seeds the contact store once, from the MIDlet's Contacts application property, a comma-separated
 * list of Name<number> entries. A Support entry is put first when the property lacks the support
 * number, or used alone when the property is absent. Each entry becomes a ContactEntry with only
 * the name and number set.
 */
public final class ContactLoader {
	public static void loadContacts() {
		if (AppInitState.isAppInitialized()) {
			return;
		}

		new SettingsStore();

		String contactsStr = null;
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
		contactsStr = midlet.getAppProperty("Contacts");

		if (contactsStr == null) {
			contactsStr = "Support<helpdesk@messenger.example>";
		} else if (contactsStr.indexOf("helpdesk@messenger.example") == -1) {
			contactsStr = "Support<helpdesk@messenger.example>" + "," + contactsStr;
		}

		String SEPARATOR = ",";
		ContactStore messageStore = new ContactStore();

		// The trailing comma lets the loop below find the last entry.
		if (!contactsStr.endsWith(SEPARATOR)) {
			contactsStr += SEPARATOR;
		}

		// Parse Name<number> entries and store each as a contact
		int beginIndex = 0;
		while (beginIndex < contactsStr.length() 
				&& contactsStr.indexOf(SEPARATOR, beginIndex) != -1) {
			int endIndex = contactsStr.indexOf(SEPARATOR, beginIndex);
			String contactStr = contactsStr.substring(beginIndex, endIndex);
			beginIndex = endIndex + SEPARATOR.length();
			// Blank entries, such as the one between ",,", are skipped.
			if (contactStr == null || contactStr.trim().length() == 0) {
				continue;
			}
			contactStr = contactStr.trim();
			// Each non-blank entry must contain '<' followed by '>'. Otherwise substring throws
			// out of this method, because only appendRecord is guarded.
			String name = contactStr.substring(0, contactStr.indexOf("<"));
			String mobileNumber = contactStr.substring(contactStr.indexOf("<") + 1, contactStr.indexOf(">"));
			ContactEntry contactEntry = new ContactEntry(name, "", "",	mobileNumber);
			try {
				messageStore.appendRecord(contactEntry);
			} catch (Exception e) {
				AppLog.log("Error adding Contact: " + e.toString());
			}
		}
	}
}
