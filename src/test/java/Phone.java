/*
 * Drives one IMMidlet per JVM in headless MicroEmulator, together with one messaging server on
 * port 8085; every test class shares both through static fields. start launches the emulator and
 * waits for the MIDlet to register itself. startActivated then registers the number, stores the
 * credentials and starts the app again so that it runs as an activated user. Screens are worked
 * through screen, waitFor, command, press and choose, which reach Displayable's non-public command
 * list and listener by reflection. until, waitFor and start all poll with sleep and turn a timeout
 * into an AssertionError.
 */
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

import standin.MessagingServer;

/**
 * Runs IMMidlet in MicroEmulator headless, with the JAD's app properties and RMS in memory, and
 * works its screens as a user does: reads the current screen and chooses its commands.
 */
public final class Phone {

    /** This phone's number, as the SMS stand-in's default setting gives it. */
    public static final String NUMBER = "+15550123";

    /**
     * Set once by start and reused by every later call in the JVM.
     */
    private static IMMidlet midlet;
    /**
     * Package-visible so that tests can read its SMS record or stop and replace it.
     */
    static MessagingServer server;

    /** The server stand-in on the JAD's SERVER_PORT, once for this JVM. */
    public static void startServer() throws Exception {
        if (server == null) {
            // Port 8085 is the one that http connects to.
            server = new MessagingServer(8085);
            server.start();
        }
    }

    /** Sends a request to the server stand-in as another phone or the operator would. */
    public static byte[] http(String method, String pathAndQuery, byte[] body) throws Exception {
        // A plain HTTP request to the local server, made from outside the emulator.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8085" + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        // Asking for the response code sends the request. The error stream is non-null only for
        // error responses, so their body is returned instead of an exception.
        c.getResponseCode();
        java.io.InputStream in = c.getErrorStream() != null ? c.getErrorStream() : c.getInputStream();
        return in == null ? new byte[0] : in.readAllBytes();
    }

    /** Registers a number with the server as its activation SMS does, with this password. */
    public static void register(String number, String password) throws Exception {
        // A '+' is escaped as %2B because a plain '+' in a query decodes to a space; the body
        // carries the password in the activation message's format.
        http("POST", "/sms?from=" + number.replace("+", "%2B") + "&to=%2B15550100", ("REG " + password + ":A_B_web:a@b.example:NA").getBytes());
    }

    /**
     * Starts the app as an activated user: this phone is registered with the server, the
     * credentials are stored, and the app is started again; Start on the splash opens the menu.
     */
    public static MainMenuScreen startActivated() throws Exception {
        startServer();
        start();
        register(NUMBER, "4242");
        new SettingsStore().saveCredentials(NUMBER, "4242");
        // startApp is called again after the credentials are saved, so the app starts over with
        // the stored credentials.
        midlet.startApp();
        press((Displayable) waitFor(SplashCanvas.class), "Start");
        return (MainMenuScreen) waitFor(MainMenuScreen.class);
    }

    /** Chooses a main menu item from a fresh main menu and waits for the screen it opens. */
    public static Displayable open(String item, Class screen) {
        // A fresh menu each time, so the item is chosen from a known state whatever screen is up.
        MainMenuScreen menu = new MainMenuScreen(null);
        midlet.showScreen(menu);
        // Waits until the display actually shows the menu before choosing from it.
        until("the main menu", () -> screen() == menu);
        choose(menu, item, "Select");
        return (Displayable) waitFor(screen);
    }

    /** Send Message to a typed mobile number, as far as the compose screen of this type. */
    public static void sendToTypedMobile(String type, String number) {
        javax.microedition.lcdui.Form recipients = (javax.microedition.lcdui.Form) open("Send Message", RecipientForm.class);
        ((javax.microedition.lcdui.ChoiceGroup) recipients.get(0)).setSelectedIndex(1, true);
        // The second option of the first choice group has been selected, the path to a typed
        // number.
        press(recipients, "Next");
        choose((List) waitFor(SendTypeList.class), type, "Select");
        AddRecipientsForm add = (AddRecipientsForm) waitFor(AddRecipientsForm.class);
        ((javax.microedition.lcdui.TextField) add.get(1)).setString(number);
        // Numbers are typed without '+' and the SMS shows them with it, so 44770091 becomes
        // +44770091.
        press(add, "Add");
        press(add, "Next");
    }

    /** A tenth of a second of 8 kHz 8-bit WAV. */
    public static byte[] wav() {
        // A 44-byte header plus 800 data bytes: 8000 bytes a second for 0.1 s.
        byte[] wav = new byte[44 + 800];
        System.arraycopy("RIFF....WAVEfmt ".getBytes(), 0, wav, 0, 16);
        // Bytes 28 and 29 hold 0x1f40 little-endian, which is 8000; every other header byte after
        // the first 16 stays zero.
        wav[28] = 0x40;
        wav[29] = 0x1f;
        return wav;
    }

    /** Waits until the condition holds. */
    public static void until(String what, java.util.function.BooleanSupplier condition) {
        // Two and a half minutes, polled every 100 ms.
        long end = System.currentTimeMillis() + 150000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(100);
        }
    }

    /** Starts the MIDlet once for this JVM and waits for its first screen. */
    public static IMMidlet start() {
        if (midlet == null) {
            // With the system class loader, the MIDlet's classes are the ones the tests load, so
            // statics such as ObjectRegistry are shared.
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
                    "../src/main/resources/IMMidlet.jad", "IMMidlet"});
            long end = System.currentTimeMillis() + 20000;
            // Ready once the MIDlet has stored itself in ObjectRegistry under IMMIDLET and the
            // display has a current screen, waiting up to 20 s.
            while ((midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET")) == null
                    || Display.getDisplay(midlet).getCurrent() == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("IMMidlet did not start");
                }
                sleep(100);
            }
        }
        return midlet;
    }

    /** The screen shown now, behind any alert. */
    public static Displayable screen() {
        // Whatever Display reports as current, which is the Alert while one is up; alertText
        // relies on that.
        Displayable d = Display.getDisplay(midlet).getCurrent();
        return d;
    }

    /** Waits until the current screen is of the given class, and returns it. */
    public static Object waitFor(Class type) {
        // Up to 90 s, checked every 50 ms; the failure message names the screen shown instead.
        long end = System.currentTimeMillis() + 90000;
        while (!type.isInstance(screen())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + type.getName() + " but " + screen() + " is shown");
            }
            sleep(50);
        }
        return screen();
    }

    /** Chooses the command with this label on the given screen, as its soft key would. */
    public static void press(Displayable d, String label) {
        Command c = command(d, label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + d);
        }
        try {
            // The listener is read by reflection and called directly on the test thread.
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            listener.setAccessible(true);
            ((CommandListener) listener.invoke(d)).commandAction(c, d);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The command with this label that the screen offers now, or null. */
    public static Command command(Displayable d, String label) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            Vector all = (Vector) commands.invoke(d);
            for (int i = 0; i < all.size(); i++) {
                Command c = (Command) all.elementAt(i);
                // An exact, case-sensitive label match; the first match wins.
                if (c.getLabel().equals(label)) {
                    return c;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Selects the first row of a list that starts with the text, then chooses the command. */
    public static void choose(List list, String row, String command) {
        for (int i = 0; i < list.size(); i++) {
            // A prefix match, so "+15550999" finds a row that goes on with more text.
            if (list.getString(i).startsWith(row)) {
                list.setSelectedIndex(i, true);
                press(list, command);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** The text of the alert shown now, or null. */
    public static String alertText() {
        Displayable d = screen();
        return d instanceof Alert ? ((Alert) d).getString() : null;
    }

    public static void sleep(long ms) {
        try {
            // An interrupt is ignored; the sleep just ends early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
