/*
 * Covers the message paths of an activated user on one running MIDlet. A message posted at the
 * server is pulled in by Refresh, opened, moved from the new store to the saved store and answered
 * through the server. Saved and new messages are deleted from their lists, text to a typed number
 * goes out as SMS, and an SMS to the app's port lands in the new store. count and last read the
 * stores and the server's SMS record for the assertions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** An activated user's messages: server sync, inbox, sending by server and by SMS. */
public class MessagingTest {

    @BeforeClass
    public static void startActivated() throws Exception {
        Phone.startActivated();
        Phone.register("+15550999", "1");
    }

    @Test
    public void newMessageIsFetchedOpenedSavedAndRepliedToThroughTheServer() throws Exception {
        // Posts a message from +15550999 to this phone through the server's message servlet; its
        // text holds a link.
        Phone.http("POST", "/servlet/MxRequestProcessor?U=%2B15550999&P=1&R=D&T=%2B15550123&TY=0&S=5", "hello see http://a.example/x ok".getBytes());

        // Refresh: sync now
        Phone.press(Phone.open("Refresh", ReconcileForm.class), "Yes");
        // The new store is polled, not checked once, after Yes.
        Phone.until("the new message", () -> count(true) == 1);

        Phone.choose((List) Phone.open("Inbox", InboxMenuList.class), "New", "Select");
        Phone.choose((List) Phone.waitFor(NewMessagesList.class), "+15550999", "Open");
        MessageForm message = (MessageForm) Phone.waitFor(MessageForm.class);
        // The first item holds only the text before the link, which shows that the text is split
        // at the link.
        assertEquals("hello see ", ((StringItem) message.get(0)).getText());
        // Opening a new message moves it from the new store to the saved store.
        assertEquals(0, count(true));
        assertEquals(1, count(false));

        Phone.choose((List) Phone.open("Inbox", InboxMenuList.class), "Saved", "Select");
        Phone.choose((List) Phone.waitFor(SavedMessagesList.class), "+15550999", "Reply");
        Phone.choose((List) Phone.waitFor(SendTypeList.class), "Text", "Select");
        SendTextBox box = (SendTextBox) Phone.waitFor(SendTextBox.class);
        box.setString("hi back");
        Phone.press(box, "Send");

        Phone.until("the reply at the server", () -> {
            try {
                // Looks for the reply in the server's R=ND answer for +15550999.
                return new String(Phone.http("GET", "/servlet/MxRequestProcessor?U=%2B15550999&P=1&R=ND", null)).contains("hi back");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void savedMessageIsDeleted() throws Exception {
        SavedMessageStore.saveMessage("+15550777 0 10.00.00:12.01.2026", "old".getBytes());
        Phone.choose((List) Phone.open("Inbox", InboxMenuList.class), "Saved", "Select");
        Phone.choose((List) Phone.waitFor(SavedMessagesList.class), "+15550777", "Delete");
        // After Delete the key is gone from the saved list.
        assertTrue(SavedMessageStore.listMessages().indexOf("+15550777 0 10.00.00:12.01.2026") == -1);
    }

    @Test
    public void ignoreAllDeletesEveryNewMessage() throws Exception {
        NewMessageStore.saveMessage("+15550777 0 10.00.00:12.01.2026", "a".getBytes());
        NewMessageStore.saveMessage("+15550778 0 10.00.01:12.01.2026", "b".getBytes());
        Phone.choose((List) Phone.open("Inbox", InboxMenuList.class), "New", "Select");
        // Ignore All clears both messages out of the new store.
        Phone.press((NewMessagesList) Phone.waitFor(NewMessagesList.class), "Ignore All");
        assertEquals(0, count(true));
    }

    @Test
    public void textToTypedMobileNumbersGoesAsSms() throws Exception {
        Phone.sendToTypedMobile("Text", "44770090");
        SendTextBox box = (SendTextBox) Phone.waitFor(SendTextBox.class);
        box.setString("by sms");
        Phone.press(box, "Send");
        // A typed number goes out as an SMS, so its result is read from the server's SMS record.
        Phone.until("the SMS at the centre", () -> last().startsWith("SMS delivered to the inbox of +44770090 from +15550123: by sms"));
        // Sending also clears the TO entry in ObjectRegistry.
        assertNull(ObjectRegistry.get("TO"));
    }

    @Test
    public void smsToTheAppPortLandsInTheInbox() throws Exception {
        // An SMS addressed to port 13741 of this phone's number.
        Phone.http("POST", "/sms?from=%2B15550999&to=%2B15550123:13741", "port sms".getBytes());
        Phone.until("the port SMS in new messages", () -> {
            try {
                java.util.Vector v = NewMessageStore.listMessages();
                // The stored sender carries ":0" after the number.
                return v != null && v.size() > 0 && ((String) v.elementAt(0)).startsWith("+15550999:0 0 ");
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static String last() {
        // An empty string when nothing has been recorded, so startsWith fails and polling goes on.
        return Phone.server.record.isEmpty() ? "" : Phone.server.record.get(Phone.server.record.size() - 1);
    }

    /** Messages in the new or the saved store. */
    private static int count(boolean newStore) {
        // A failed store read is rethrown unchecked, which ends any poll with an error instead of
        // a false.
        try {
            java.util.Vector v = newStore ? NewMessageStore.listMessages() : SavedMessageStore.listMessages();
            return v == null ? 0 : v.size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
