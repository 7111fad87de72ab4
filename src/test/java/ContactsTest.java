import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Contacts, Search Friend and Invite Friend, with mobiles searched on the server stand-in. */
public class ContactsTest {

    @BeforeClass
    public static void startActivated() throws Exception {
        Phone.startActivated();
        Phone.register("+15550999", "1");
    }

    @Test
    public void contactWithARegisteredMobileIsFoundAndAdded() throws Exception {
        Phone.press(Phone.open("Contacts", ContactsListForm.class), "Add");
        // Country code "1" and mobile "5550999" make "+15550999", the number registered in
        // startActivated.
        ContactForm form = fill("Dan", "1", "5550999", "");
        Phone.press(form, "Save");
        Phone.waitFor(ContactsListForm.class);
        ContactEntry dan = find("Dan");
        assertEquals("1", dan.countryCode);
        assertEquals("5550999", dan.phoneNumber);
    }

    @Test
    public void contactWithAnUnknownMobileIsInvitedAndOnlyItsEmailKept() throws Exception {
        Phone.press(Phone.open("Contacts", ContactsListForm.class), "Add");
        ContactForm form = fill("Eve", "44", "7700901", "eve@example.com");
        Phone.press(form, "Save");
        Phone.until("the invitation SMS", () -> Phone.server.record.toString().contains("inbox of +447700901 from +15550123: Hi! Join me"));
        ContactEntry eve = find("Eve");
        // The unregistered mobile is not kept in the stored contact; only the email remains.
        assertEquals("", eve.phoneNumber);
        assertEquals("eve@example.com", eve.email);
    }

    @Test
    public void contactNameWithHashIsRefused() throws Exception {
        Phone.press(Phone.open("Contacts", ContactsListForm.class), "Add");
        Phone.press(fill("A#b", "", "", "a@b.example"), "Save");
        // A name containing '#' is rejected with an alert naming '#' and ':' as forbidden.
        assertEquals("Invalid Name. Please enter a valid name without # and :", Phone.alertText());
    }

    @Test
    public void contactIsEditedAndDeleted() throws Exception {
        ContactsListForm list = (ContactsListForm) Phone.open("Contacts", ContactsListForm.class);
        Phone.choose(list, "Bob", "Edit");
        ContactForm form = (ContactForm) Phone.waitFor(ContactForm.class);
        ((TextField) form.get(3)).setString("bob@new.example");
        Phone.press(form, "Save");
        // The save is checked by polling, and a store read that throws in the meantime counts as
        // not yet saved.
        Phone.until("the edit saved", () -> {
            try {
                return "bob@new.example".equals(find("Bob").email);
            } catch (Exception e) {
                return false;
            }
        });

        list = (ContactsListForm) Phone.open("Contacts", ContactsListForm.class);
        Phone.choose(list, "Bob", "Delete");
        Phone.waitFor(ContactsListForm.class);
        // find returns null when no contact has the name, so this confirms the deletion.
        assertEquals(null, find("Bob"));
    }

    @Test
    public void textEmailToAContactGoesThroughTheServer() throws Exception {
        Phone.choose((List) Phone.open("Contacts", ContactsListForm.class), "Alice", "Send Email");
        Phone.choose((List) Phone.waitFor(SendTypeList.class), "Text", "Select");
        SendTextBox box = (SendTextBox) Phone.waitFor(SendTextBox.class);
        box.setString("mail");
        Phone.press(box, "Send");
        // The server record reports the four bytes of "mail" as type 0.
        Phone.until("the email at the server", () -> Phone.server.record.toString().contains("Sent to alice@example.com from +15550123: 4 bytes of type 0"));
    }

    @Test
    public void searchFriendFindsARegisteredUserAndInvitesAnUnknownOne() throws Exception {
        Form search = (Form) Phone.open("Search Friend", SearchFriendForm.class);
        ((TextField) search.get(1)).setString("1");
        ((TextField) search.get(2)).setString("5550999");
        Phone.press(search, "Search");
        SearchResultForm found = (SearchResultForm) Phone.waitFor(SearchResultForm.class);
        // More than one item means the result has been appended below the form's first item.
        Phone.until("the search result", () -> found.size() > 1);
        assertTrue(text(found).contains("+15550999 found"));

        search = (Form) Phone.open("Search Friend", SearchFriendForm.class);
        ((TextField) search.get(1)).setString("44");
        ((TextField) search.get(2)).setString("7700902");
        Phone.press(search, "Search");
        SearchResultForm unknown = (SearchResultForm) Phone.waitFor(SearchResultForm.class);
        Phone.until("the search result", () -> unknown.size() > 1);
        // The unknown mobile gets an Invite command, which sends the same invitation SMS as an
        // unknown contact does.
        assertTrue(text(unknown).contains("+447700902 is not on"));
        Phone.press(unknown, "Invite");
        Phone.until("the invitation SMS", () -> Phone.server.record.toString().contains("inbox of +447700902 from +15550123: Hi! Join me"));
    }

    @Test
    public void inviteFriendByEmailAndMobile() throws Exception {
        InviteFriendForm form = (InviteFriendForm) Phone.open("Invite Friend", InviteFriendForm.class);
        Phone.press(form, "Invite");
        // With every field empty, Invite only raises this alert.
        assertEquals("Please enter an Email ID or a Country Code and Mobile No", Phone.alertText());

        ((TextField) form.get(0)).setString("fay@example.com");
        ((TextField) form.get(1)).setString("44");
        ((TextField) form.get(2)).setString("7700903");
        Phone.press(form, "Invite");
        Phone.until("the invitation SMS", () -> Phone.server.record.toString().contains("inbox of +447700903 from +15550123: Hi! Join me"));
        Phone.until("the invitation email in the outbox", () -> {
            Vector out = OutboxLog.listOutgoing();
            // The email invitation is queued in the outbox as a type-0 entry addressed to the
            // entered email.
            return out != null && out.toString().contains("fay@example.com 0 ");
        });
    }

    /**
     * Fields 0 to 3 of ContactForm are name, country code, mobile and email, in that order.
     */
    private static ContactForm fill(String name, String countryCode, String mobile, String email) {
        ContactForm form = (ContactForm) Phone.waitFor(ContactForm.class);
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(countryCode);
        ((TextField) form.get(2)).setString(mobile);
        ((TextField) form.get(3)).setString(email);
        return form;
    }

    /**
     * Scans every stored contact for an exact name match and returns the first one, or null if
     * none matches.
     */
    private static ContactEntry find(String name) throws Exception {
        Vector all = ContactStore.loadRecords();
        for (int i = 0; i < all.size(); i++) {
            if (((ContactEntry) all.elementAt(i)).name.equals(name)) {
                return (ContactEntry) all.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Only StringItems add their text; other items are skipped.
     */
    private static String text(Form form) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof javax.microedition.lcdui.StringItem) {
                b.append(((javax.microedition.lcdui.StringItem) form.get(i)).getText());
            }
        }
        return b.toString();
    }
}
