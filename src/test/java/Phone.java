import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Runs IMMidlet in MicroEmulator headless, with the JAD's app properties and RMS in memory, and
 * works its screens as a user does: reads the current screen and chooses its commands.
 */
public final class Phone {

    private static IMMidlet midlet;

    /** Starts the MIDlet once for this JVM and waits for its first screen. */
    public static IMMidlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
                    "../src/main/resources/IMMidlet.jad", "IMMidlet"});
            long end = System.currentTimeMillis() + 20000;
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
        Displayable d = Display.getDisplay(midlet).getCurrent();
        return d;
    }

    /** Waits until the current screen is of the given class, and returns it. */
    public static Object waitFor(Class type) {
        long end = System.currentTimeMillis() + 20000;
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
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            Vector all = (Vector) commands.invoke(d);
            for (int i = 0; i < all.size(); i++) {
                Command c = (Command) all.elementAt(i);
                if (c.getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(d)).commandAction(c, d);
                    return;
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Selects the first row of a list that starts with the text, then chooses the command. */
    public static void choose(List list, String row, String command) {
        for (int i = 0; i < list.size(); i++) {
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
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
