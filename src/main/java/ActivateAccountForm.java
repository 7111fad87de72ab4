/*
 * Shows the terms text when the app has no stored credentials. The Accept and Reject commands are
 * handled by AcceptRejectListener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * This screen asks the user to accept the terms and conditions to use the
 * application.
 */
public final class ActivateAccountForm extends Form {

    private Command acceptCommand;
    private Command rejectCommand;

    /**
     * The public constructor
     */
    public ActivateAccountForm() {
        super("Activate Account");
        String term = "Thank you for installing ChatLink.\r\n" +
        		"Please read 'Terms & Conditions' of using ChatLink at http://www.chatlink.example/tc.html\r\n" +
        		"Select 'Accept' if you agree to 'Terms & Conditions' to use ChatLink.";
        super.append(term);

        // AcceptRejectListener tells the two commands apart, so the labels "Accept" and "Reject"
        // must stay as they are.
        acceptCommand = new Command("Accept", Command.BACK, 0);
        rejectCommand = new Command("Reject", Command.OK, 0);
        addCommand(acceptCommand);
        addCommand(rejectCommand);

        CommandListener listener = new AcceptRejectListener();
        setCommandListener(listener);

    }
}
