/*
 * Builds an implicit list of the contacts loaded from ContactStore, sorted by name. The loaded
 * vector is kept so findContact can map a selected display name back to its ContactEntry. Add and
 * MainMenu are always added. SMS, email, edit and delete appear only when contacts loaded. A
 * ContactCommandListener handles every command.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Lists the saved contacts.
 */
public final class ContactsListForm extends List {
    private Command addCommand;
    private Command smsCommand;
    private Command emailCommand;
    private Command editCommand;
    private Command deleteCommand;
    private Command mainMenuCommand;

    private Vector contacts;
    
    /**
     * Constructor.
     */
    public ContactsListForm() {
        super("Contacts", List.IMPLICIT);

        try {
            // A load failure is only logged; contacts stays null and the list shows the "No
            // Contacts" placeholder.
            contacts = ContactStore.loadRecords();
        } catch (Exception e) {
            AppLog.log("Error reading contacts: "+e.toString());
        }

        if (contacts != null && contacts.size() > 0) {
            // Sort based on alphabetical order (Asc.)
            for (int i = 0; i < contacts.size()-1; i++) {
                for (int j = i+1; j < contacts.size(); j++) {
                    ContactEntry e1 = (ContactEntry)contacts.elementAt(i);
                    ContactEntry e2 = (ContactEntry)contacts.elementAt(j);
                    if (e1.name.compareTo(e2.name) > 0) {
                        contacts.setElementAt(e2, i);
                        contacts.setElementAt(e1, j);
                    }
                }
            }

            for (int i = 0; i < contacts.size(); i++) {
                append(((ContactEntry)contacts.elementAt(i)).name, null);
            }
        } else {
            // The placeholder is an ordinary item; in this branch no contacts are loaded, so
            // findContact returns null for it.
            append("No Contacts", null);
        }

        addCommand = new Command("Add", Command.BACK, 1);
        addCommand(addCommand);

        if (contacts != null && contacts.size() > 0) {
            smsCommand = new Command("Send SMS", Command.OK, 1);
            emailCommand = new Command("Send Email", Command.OK, 1);
            editCommand = new Command("Edit", Command.OK, 1);
            deleteCommand = new Command("Delete", Command.OK, 1);

            addCommand(smsCommand);
            addCommand(emailCommand);
            addCommand(editCommand);
            addCommand(deleteCommand);
        }

        mainMenuCommand = new Command("MainMenu", Command.OK, 1);
        addCommand(mainMenuCommand);

        // Register for user events
        setCommandListener(new ContactCommandListener());
    }

    /**
     * Linear, case-sensitive exact match. With duplicate names the first in sorted order wins. It
     * returns null when nothing matches or nothing loaded.
     */
    public final ContactEntry findContact(String name) {
        if (contacts != null && contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactEntry e = (ContactEntry)contacts.elementAt(i);
                if (e.name.equals(name) == true)
                    return e;
            }
        }

        return null;
    }
}
