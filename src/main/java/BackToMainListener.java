/*
 * Opens a fresh main menu for any command on the screen it is attached to, ignoring both the
 * command and the displayable. It passes null to MainMenuScreen instead of an item label.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/*
 * This class represents the listeners for back to main menu command
 *
 */

public final class BackToMainListener implements CommandListener {
    public BackToMainListener() {
    }
    
    /**
     * The callback method for the commands.
     *
     */
    public final void commandAction(Command c, Displayable d) {
        IMMidlet mainMidlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");        
        mainMidlet.showScreen(new MainMenuScreen(null));
    }
}
