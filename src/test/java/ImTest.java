/*
 * Drives the IM screens of one running MIDlet through a fixed sequence in which each test builds
 * on the state the earlier ones left. Two accounts are added and logged in, then come chats, group
 * and media IMs, a message held while the server refuses it, a dropped server, and finally logout
 * and delete. The other user's side is read and written through HTTP requests to the gateway
 * servlet under BOB. fetchBob turns any failure into an empty string, so polling goes on. threads
 * counts live threads of a class, to check that one IM thread serves both accounts and that it and
 * the monitors end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** IM accounts and chats through the IM gateway stand-in; bob@yahoo.com is another user's. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImTest {

    /**
     * Query prefix that authenticates as the +15550999 user registered in the setup; each request
     * appends its own R parameter.
     */
    private static final String BOB = "/servlet/IMRequestProcessor?U=%2B15550999&P=1";

    @BeforeClass
    public static void startActivated() throws Exception {
        Phone.startActivated();
        // Registers the second number with password 1, which matches the U and P that BOB sends.
        Phone.register("+15550999", "1");
        // Sends the gateway request with IMU and IMP for the account that the later tests expect
        // to find online and exchange IMs with.
        Phone.http("GET", BOB + "&R=L&IMU=bob@yahoo.com&IMP=x", null);
    }

    @Test
    public void a_accountsAreCheckedSavedAndLoggedInByOneImThread() throws Exception {
        Phone.press(Phone.open("IM Y! Google MSN", ImWelcomeCanvas.class), "Next");
        // The account list's Add command leads to the list of account types.
        Phone.press((List) Phone.waitFor(AccountList.class), "Add");
        Phone.choose((List) Phone.waitFor(AccountTypeList.class), "Yahoo", "Select");
        Form form = (Form) Phone.waitFor(AccountLoginForm.class);
        ((TextField) form.get(0)).setString("me@gmail.com");
        ((TextField) form.get(1)).setString("pw");
        Phone.press(form, "Save");
        // An address outside the chosen type's domain is refused with this alert and the form
        // stays up, so the same form is corrected and saved again.
        assertEquals("Please enter full Yahoo ID ex: abc@yahoo.com", Phone.alertText());
        ((TextField) form.get(0)).setString("me@yahoo.com");
        Phone.press(form, "Save");
        // Saving returns to the type list, so the second account is added from there without going
        // back through Add.
        Phone.choose((List) Phone.waitFor(AccountTypeList.class), "Google", "Select");
        form = (Form) Phone.waitFor(AccountLoginForm.class);
        ((TextField) form.get(0)).setString("me@gmail.com");
        ((TextField) form.get(1)).setString("#my pw");
        Phone.press(form, "Save");
        Phone.press((List) Phone.waitFor(AccountTypeList.class), "Back");

        logInBoth((List) Phone.waitFor(AccountList.class));
        // Both accounts share one ImCommunicator thread rather than one thread each.
        assertEquals(1, threads(ImCommunicator.class));
        // The list shows the contact's short name, so a first row equal to "bob" means the gateway
        // account came online.
        Phone.until("bob online", () -> OnlineContactsList.getInstance().getString(0).equals("bob"));
    }

    @Test
    public void b_chatSendsAndReceivesIms() throws Exception {
        // Relies on test a having left this row in the online list; the ChatForm opened here is
        // the one later tests fetch from IM_CHAT.
        Phone.choose(OnlineContactsList.getInstance(), "bob", "Chat");
        ChatForm chat = (ChatForm) Phone.waitFor(ChatForm.class);
        Phone.press(chat, "Send IMsg");
        Phone.choose((List) Phone.waitFor(SendIMsgMenu.class), "Text", "Select");
        MessageTextBox box = (MessageTextBox) Phone.waitFor(MessageTextBox.class);
        box.setString("hi bob");
        Phone.press(box, "Send");
        // Polls the other user's gateway inbox (R=G, through fetchBob) until this phone's sender
        // address appears in it.
        Phone.until("the IM at bob's", () -> fetchBob().contains("me@yahoo.com"));

        String text = "hello http://b.example/ ok";
        // Builds the inbound IM in the layout the gateway serves, keeping the runs of X exactly as
        // given. The text is 26 characters long, so the length field reads 026.
        String bundle = "1XXme@yahoo.com" + "X".repeat(18) + "0" + text.length() + "XXXXXXXX" + text + "XXX";
        Phone.http("POST", BOB + "&R=S", bundle.getBytes());
        // Only the part up to the link is checked, not the trailing " ok".
        Phone.until("bob's IM in the chat", () -> chat.chatText.contains("> hello http://b.example/"));
    }

    @Test
    public void bb_groupImChoosesAmongTheOnlineContacts() {
        // Group IM opens a selectable list of the online contacts; choosing Send IMsg passes the
        // selected contacts' full addresses to the send menu.
        Phone.press(OnlineContactsList.getInstance(), "Group IM");
        GroupSelectList group = (GroupSelectList) Phone.waitFor(GroupSelectList.class);
        group.setSelectedIndex(0, true);
        Phone.press(group, "Send IMsg");
        SendIMsgMenu menu = (SendIMsgMenu) Phone.waitFor(SendIMsgMenu.class);
        // The menu holds the full address even though the row shows only the short name.
        assertEquals("bob@yahoo.com", menu.contacts[0]);
        // Back has to return to the online list, because later tests start from it.
        Phone.press(menu, "Back");
        Phone.waitFor(OnlineContactsList.class);
    }

    @Test
    public void c_pictureImIsTakenAndSentAsALink() throws Exception {
        // Fetches the chat opened in test b from the IM_CHAT registry, where it is keyed by the
        // contact's full address, instead of navigating to it again.
        ChatForm chat = (ChatForm) ((Hashtable) ObjectRegistry.get("IM_CHAT")).get("bob@yahoo.com");
        Phone.press(chat, "Send IMsg");
        Phone.choose((List) Phone.waitFor(SendIMsgMenu.class), "Picture", "Select");
        CameraForm camera = (CameraForm) Phone.waitFor(CameraForm.class);
        Phone.press(camera, "Click");
        // Click has to leave a non-empty snapshot before Send is pressed.
        assertTrue(camera.snapshot.length > 0);
        Phone.press(camera, "Send");
        Phone.waitFor(ChatForm.class);
        // The picture reaches the other side as a text IM that carries a link.
        Phone.until("the picture link at bob's", () -> fetchBob().contains("Picture IMsg: http://"));
    }

    @Test
    public void cc_voiceAndVideoImsAreRecordedAndSentAsLinks() throws Exception {
        String[] kinds = {"Voice", "Video"};
        // Parallel arrays that pair each IM kind with the recorder screen it opens.
        Class[] forms = {VoiceMessageForm.class, VideoMessageForm.class};
        for (int i = 0; i < kinds.length; i++) {
            ChatForm chat = (ChatForm) ((Hashtable) ObjectRegistry.get("IM_CHAT")).get("bob@yahoo.com");
            Phone.press(chat, "Send IMsg");
            Phone.choose((List) Phone.waitFor(SendIMsgMenu.class), kinds[i], "Select");
            javax.microedition.lcdui.Displayable recorder = (javax.microedition.lcdui.Displayable) Phone.waitFor(forms[i]);
            Phone.press(recorder, "Record");
            // press fails on a label the screen does not offer, so this waits until Send appears
            // once recording is under way.
            Phone.until("recording", () -> Phone.command(recorder, "Send") != null);
            Phone.press(recorder, "Send");
            // A final copy for the lambda, since the loop index changes.
            String kind = kinds[i];
            Phone.until("the " + kind + " link at bob's", () -> fetchBob().contains(kind + " IMsg: http://"));
        }
    }

    @Test
    public void cd_anImTheServerRefusesIsKeptAndDeliveredOnceItAccepts() throws Exception {
        // Changing this phone's password at the server makes the server refuse the app's stored
        // 4242 credentials.
        Phone.register(Phone.NUMBER, "other");
        // Puts the IM straight into MessageQueue, so the IM thread finds it on its next round.
        MessageQueue.addMessage(new MessageBundle(new String[] {"bob@yahoo.com"}, 0, "kept for later".getBytes()));
        Phone.sleep(6000); // a few rounds of the IM thread, each refused
        // Restoring the password lets the next round succeed; the IM then has to arrive, which
        // shows it was kept when it was refused.
        Phone.register(Phone.NUMBER, "4242");
        Phone.until("the IM at bob's", () -> fetchBob().contains("kept for later"));
    }

    @Test
    public void ce_aContactGoingOfflineLeavesTheOneWhoseAddressHoldsItsAddress() {
        OnlineContactsList list = OnlineContactsList.getInstance();
        // The first address ends with the second one. Removing the shorter address must leave the
        // longer one's row, so the last row still reads anna.
        list.addOrUpdateContact("anna.b@gmail.com", "anna");
        list.addOrUpdateContact("b@gmail.com", "b");
        list.removeContact("b@gmail.com");
        assertEquals("anna", list.getString(list.size() - 1));
        // Removes the extra contact again, so the later tests see only the gateway contact.
        list.removeContact("anna.b@gmail.com");
    }

    @Test
    public void d_losingTheServerLogsOutAndTheAccountsLogInAgainOnceItIsBack() throws Exception {
        Phone.server.stop();
        // With the server stopped, the app's IM requests fail and it shows this alert.
        Phone.until("the IM server alert", () -> "Unable to connect to IM server. All IM accounts are logged out.".equals(Phone.alertText()));
        // IM_ACT holds the logged-in accounts, and the failure has to empty it.
        assertEquals(0, ((Vector) ObjectRegistry.get("IM_ACT")).size());
        Phone.until("the IM thread ends", () -> threads(ImCommunicator.class) == 0);
        Vector log = AppLog.readLog();
        // The failure leaves at most 11 log entries, and none of them mentions SMS.
        assertTrue(log != null && log.size() <= 11 && log.toString().indexOf("SMS") < 0);

        // startServer builds a server only when this field is null, so clearing it forces a new
        // one on the same port.
        Phone.server = null;
        Phone.startServer();
        // Both numbers register again with the new server before the accounts log back in.
        Phone.register(Phone.NUMBER, "4242");
        Phone.register("+15550999", "1");
        Phone.press(Phone.open("IM Y! Google MSN", ImWelcomeCanvas.class), "Next");
        logInBoth((List) Phone.waitFor(AccountList.class));
    }

    @Test
    public void e_logoutEndsTheImThreadAndDeleteListsTheOtherAccounts() throws Exception {
        // IMAccounts returns to the account list, and both of its rows are selected for Logout.
        Phone.press(OnlineContactsList.getInstance(), "IMAccounts");
        List accounts = (List) Phone.waitFor(AccountList.class);
        accounts.setSelectedIndex(0, true);
        accounts.setSelectedIndex(1, true);
        Phone.press(accounts, "Logout");
        Phone.until("the logouts at the gateway", () -> {
            // R=P returns the gateway's presence text, which must list both addresses after a 0.
            String presence = fetchBob("P");
            return presence.contains("0 me@yahoo.com") && presence.contains("0 me@gmail.com");
        });
        Phone.until("the IM thread ends", () -> threads(ImCommunicator.class) == 0);
        // Gives the IMMonitor threads time to finish after the IM thread has ended, before they
        // are counted.
        Phone.sleep(3000);
        assertEquals("IM monitors", 0, threads(IMMonitor.class));

        Phone.press(Phone.open("IM Y! Google MSN", ImWelcomeCanvas.class), "Next");
        List list = (List) Phone.waitFor(AccountList.class);
        list.setSelectedIndex(1, true);
        Phone.press(list, "Delete");
        // Delete shows a new AccountList instance, so the wait checks identity as well as type.
        Phone.until("a fresh account list", () -> Phone.screen() != list && Phone.screen() instanceof AccountList);
        List after = (List) Phone.screen();
        assertEquals(1, after.size());
        assertEquals("me@yahoo.com", after.getString(0));
    }

    /** Selects both accounts on the account list, logs them in and waits until both are in. */
    private static void logInBoth(List accounts) {
        accounts.setSelectedIndex(0, true);
        accounts.setSelectedIndex(1, true);
        Phone.press(accounts, "Login");
        Phone.waitFor(OnlineContactsList.class);
        // IM_ACT is null until the first login, hence the null check before the size.
        Phone.until("both accounts in", () -> ObjectRegistry.get("IM_ACT") != null && ((Vector) ObjectRegistry.get("IM_ACT")).size() == 2);
    }

    private static long threads(Class type) {
        // Counts live threads that are instances of the class, so only classes that extend Thread
        // can be counted.
        return Thread.getAllStackTraces().keySet().stream().filter(type::isInstance).count();
    }

    private static String fetchBob() {
        return fetchBob("G");
    }

    private static String fetchBob(String request) {
        // Any failure, such as the server being down, yields an empty string, so polls keep
        // waiting instead of failing.
        try {
            return new String(Phone.http("GET", BOB + "&R=" + request, null));
        } catch (Exception e) {
            return "";
        }
    }
}
