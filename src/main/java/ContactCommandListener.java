/*
 * Handles the contact screens' commands by their label text. Add and Edit open a ContactForm.
 * Delete removes the stored record and shows a rebuilt list. Send SMS and Send Email put the
 * target address in ObjectRegistry under "TO" and open a SendTypeList. MainMenu returns to the
 * menu. Every action except Add and MainMenu casts the source screen to ContactsListForm and turns
 * the highlighted row's text into a ContactEntry through findContact, so those commands work only
 * on that list. The midlet that shows screens and alerts is fetched from ObjectRegistry under
 * "IMMIDLET" on each call.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreFullException;

public final class ContactCommandListener implements CommandListener {

    public final void commandAction(Command command, Displayable displayable) {
        String action = command.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        if (action.equals("Add")) {
            ContactForm contactForm = new ContactForm();
            midlet.showScreen(contactForm);
        } else if (action.equals("Edit")) {
            ContactsListForm contactsListForm = (ContactsListForm) displayable;
            // The row's display text is the key used to look up the contact.
            String selectedItem = contactsListForm.getString(contactsListForm.getSelectedIndex());
            ContactEntry entry = contactsListForm.findContact(selectedItem);

            ContactForm contactForm = new ContactForm(entry);
            midlet.showScreen(contactForm);
        } else if (action.equals("Delete")) {
            ContactsListForm contactsListForm = (ContactsListForm) displayable;
            String selectedItem = contactsListForm.getString(contactsListForm.getSelectedIndex());
            ContactEntry entry = contactsListForm.findContact(selectedItem);
            try {
                ContactStore store = new ContactStore();
                // The contact's id is used as its record ID in ContactStore.
                store.deleteRecord(entry.id);
            } catch (RecordStoreFullException e) {
                Alert alert = new Alert("", "Your phone storage is full. Please delete some data.", null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert);
                // When storage is full the list is left as it was, and the alert stays until the
                // user dismisses it.
                return;
            } catch (Exception e) {
                // Other failures are only logged, and the list is still rebuilt below.
                AppLog.log("Error deleting contact: " + e.toString());
            }
            // A newly built list replaces the old form, which still holds the row that was just
            // deleted.
            contactsListForm = new ContactsListForm();
            midlet.showScreen(contactsListForm);
        } else if (action.equals("Send SMS")) {
            ContactsListForm contactsListForm = (ContactsListForm) displayable;
            String selectedItem = contactsListForm.getString(contactsListForm.getSelectedIndex());
            ContactEntry entry = contactsListForm.findContact(selectedItem);
            // Country code and number must both be non-blank after trimming. If either is missing
            // the user gets an alert and nothing is stored under "TO".
            if (entry.countryCode == null || entry.countryCode.trim().length() == 0 || entry.phoneNumber == null || entry.phoneNumber.trim().length() == 0) {
                Alert alert=new Alert("","No Mobile No is configured for " + entry.name, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert);
                return;
            }
            // For example, country code "44" and number "123" give "+44123".
            ObjectRegistry.put("TO", "+" + entry.countryCode + entry.phoneNumber);
            // SendTypeList gets 0 for this SMS path and 1 for the email path below.
            midlet.showScreen(new SendTypeList(0));
        }
        if (action.equals("Send Email")) {
            ContactsListForm contactsListForm = (ContactsListForm) displayable;
            String selectedItem = contactsListForm.getString(contactsListForm.getSelectedIndex());
            ContactEntry entry = contactsListForm.findContact(selectedItem);
            if (entry.email == null || entry.email.trim().length() == 0) {
                Alert alert=new Alert("","No Email ID is configured for " + entry.name, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert);
                return;
            }
            // EmailComposeForm reads "TO" back and splits it at commas, so a single address
            // becomes its one starting recipient.
            ObjectRegistry.put("TO", entry.email);
            midlet.showScreen(new SendTypeList(1));
        } else if (action.equals("Send Email")) {
        } else if (action.equals("MainMenu")) {
            midlet.showScreen(new MainMenuScreen("Contacts"));
        }
    }  //public final void commandAction(Command command, Displayable displayable)
}  //public final class ContactCommandListener implements CommandListener
