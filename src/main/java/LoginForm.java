/*
 * Shows a login-in-progress message with a MainMenu command. A MyContacts command is added only
 * when ObjectRegistry holds an "IM_ACT" entry. ContactsCommandListener handles both commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * IM login progress screen.
 */
public final class LoginForm extends Form {
    /**
     * Constructor.
     */
    public LoginForm() {
        super("IM Login");

        append("Logging in... Please wait\r\n");

        if (ObjectRegistry.get("IM_ACT") != null) {
            addCommand(new Command("MyContacts", Command.BACK, 1));
        }
        addCommand(new Command("MainMenu", Command.OK, 1));

        // Register for user events
        setCommandListener(new ContactsCommandListener());
    }
}
