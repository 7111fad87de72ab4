import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Accept the terms and register: checked form, GPRS test, activation SMS, activation polled. */
public class ActivationTest {

    @Test
    public void acceptAndRegisterActivatesTheAccount() throws Exception {
        Phone.startServer();
        Phone.start();
        Phone.press((ActivateAccountForm) Phone.waitFor(ActivateAccountForm.class), "Accept");
        RegisterForm form = (RegisterForm) Phone.waitFor(RegisterForm.class);

        ((TextField) form.get(0)).setString("0");
        Phone.press(form, "Next");
        assertEquals("Invalid Age", Phone.alertText());

        ((TextField) form.get(0)).setString("30");
        ((TextField) form.get(2)).setString("me@example.com");
        ((TextField) form.get(3)).setString("N95");
        Phone.press(form, "Next");
        Phone.waitFor(ActivationRequestedForm.class);
        assertTrue(Phone.server.record.contains("Registered " + Phone.NUMBER));

        ActivatedForm activated = (ActivatedForm) Phone.waitFor(ActivatedForm.class);
        assertTrue(((StringItem) activated.get(0)).getText().contains("for mobile no " + Phone.NUMBER));
        assertEquals(Phone.NUMBER, new SettingsStore().getCredentials()[0]);

        // Without a connection the test fails, and MainMenu leaves the form.
        RegisterForm again = new RegisterForm();
        Phone.start().showScreen(again);
        ((TextField) again.get(0)).setString("30");
        ((TextField) again.get(2)).setString("me@example.com");
        ((TextField) again.get(3)).setString("N95");
        // The server is stopped before Next, so the test triggered by Next cannot connect.
        Phone.server.stop();
        Phone.press(again, "Next");
        // MainMenu is pressed only once the failed test has added that command to the form.
        Phone.until("the failed test", () -> Phone.command(again, "MainMenu") != null);
        Phone.press(again, "MainMenu");
        Phone.waitFor(MainMenuScreen.class);
    }
}
