/*
 * Walks an activated phone through each Settings entry and then the Close screen, using Phone's
 * helpers to press commands and checking screen texts and stored values. The phone is started once
 * for the whole class. JUnit runs the tests in name order, so the letter prefixes fix the
 * sequence. The close test comes last because it ends the MIDlet. The expected texts follow the
 * defaults that MessagingServer and the SMS Connection read from system properties: latest version
 * 1.0.0 and phone number +15550123.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Settings: refresh time, outbox, log, upgrade check, reactivate; then Close. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void startActivated() throws Exception {
        Phone.startActivated();
    }

    @Test
    public void a_refreshTimeRefusesZeroAndSavesMinutes() {
        Phone.choose((List) Phone.open("Settings", SettingsList.class), "Refresh", "Select");
        Form form = (Form) Phone.waitFor(RefreshTimeForm.class);
        ((TextField) form.get(0)).setString("0");
        // Zero has to be refused with this alert on the same form before the valid value is tried.
        Phone.press(form, "Save");
        assertEquals("Connection frequency should be a positive non-zero number.", Phone.alertText());
        ((TextField) form.get(0)).setString("5");
        Phone.press(form, "Save");
        Phone.waitFor(SettingsList.class);
        assertEquals("5", new SettingsStore().getValue());
    }

    @Test
    public void b_outboxIsCountedAndListed() {
        OutboxLog.logOutgoing(0, "queued".getBytes(), "zed@example.com");
        List settings = (List) Phone.open("Settings", SettingsList.class);
        // The exact count is not checked, only that the outbox entry shows a count other than
        // zero.
        assertTrue(settings.getString(1).startsWith("Outbox [") && !settings.getString(1).equals("Outbox [0]"));
        Phone.choose(settings, "Outbox", "Select");
        List outbox = (List) Phone.waitFor(OutboxList.class);
        assertTrue(outbox.getString(0).startsWith("zed@example.com"));
    }

    @Test
    public void c_logIsShownAndCleared() {
        AppLog.log("a line to see");
        Phone.choose((List) Phone.open("Settings", SettingsList.class), "Log", "Select");
        LogForm log = (LogForm) Phone.waitFor(LogForm.class);
        assertTrue(log.size() > 0);
        Phone.press(log, "Clear");
        // Clear puts a different LogForm on screen rather than emptying this one, so the wait is
        // for a LogForm object other than log.
        Phone.until("the cleared log", () -> Phone.screen() != log && Phone.screen() instanceof LogForm);
        assertEquals("Log is empty", ((StringItem) ((Form) Phone.screen()).get(0)).getText());
    }

    @Test
    public void d_upgradeCheckFindsNoNewerVersion() {
        Phone.choose((List) Phone.open("Settings", SettingsList.class), "Upgrade", "Select");
        Form form = (Form) Phone.waitFor(UpgradeForm.class);
        // The version answer is added to the form after it shows, so this waits for a third item
        // before reading index 2.
        Phone.until("the version answer", () -> form.size() > 2);
        assertEquals("1.0.0 is the latest version available. No upgrade is needed.", ((StringItem) form.get(2)).getText());
    }

    @Test
    public void e_verifyFindsNoReactivationNeededAndReactivateStartsActivation() {
        Phone.until("the login flag the networker set", () -> "true".equals(new SettingsStore().getFlag()));
        Phone.choose((List) Phone.open("Settings", SettingsList.class), "Reactivate", "Select");
        Form form = (Form) Phone.waitFor(ConfirmRequestForm.class);
        Phone.press(form, "Verify");
        Phone.until("the server's answer", () -> form.size() > 1);
        // +15550123 is the default phone.number of the SMS Connection class.
        assertTrue(((StringItem) form.get(1)).getText().startsWith("No reactivation is needed for your mobile no +15550123"));
        Phone.press(form, "Reactivate");
        Phone.waitFor(ActivateAccountForm.class);
        assertEquals("", new SettingsStore().getCredentials()[0]);
        // Passes only once no live thread is a Networker, so no networker started by this phone
        // outlives the test.
        Phone.until("the stopped networker to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Networker));
    }

    @Test
    public void f_closeMinimizesThenTerminates() throws Exception {
        // Test e left the stored number empty, so a number and password are saved again before
        // this fresh start.
        new SettingsStore().saveCredentials(Phone.NUMBER, "4242");
        IMMidlet midlet = Phone.start();
        Form close = (Form) Phone.open("Close", CloseAppForm.class);
        Phone.press(close, "Done");
        // With the choice left at its default, Done keeps the MIDlet running and its context
        // registered.
        assertNotNull("the MIDlet runs on", MIDletBridge.getMIDletContext(midlet));

        close = (Form) Phone.open("Close", CloseAppForm.class);
        ((javax.microedition.lcdui.ChoiceGroup) close.get(2)).setSelectedIndex(1, true);
        // With the second choice of the third item selected, Done ends the MIDlet, so its context
        // is gone.
        Phone.press(close, "Done");
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
