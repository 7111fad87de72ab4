/*
 * Starts the MIDlet, waits for the activation terms form and checks that the contact store already
 * holds three records with the expected second email. It then presses Reject and expects the
 * MIDlet to be destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FirstStartTest {

    @Test
    public void firstStartLoadsContactsShowsTermsAndRejectCloses() throws Exception {
        IMMidlet midlet = Phone.start();
        ActivateAccountForm terms = (ActivateAccountForm) Phone.waitFor(ActivateAccountForm.class);

        Vector contacts = ContactStore.loadRecords();
        assertEquals(3, contacts.size());
        assertEquals("alice@example.com", ((ContactEntry) contacts.elementAt(1)).email);

        Phone.press(terms, "Reject");
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
