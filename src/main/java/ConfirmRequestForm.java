/*
 * Explains when account reactivation is needed and offers three choices. VerifyCommandListener
 * handles the commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class ConfirmRequestForm extends Form {
	
	public ConfirmRequestForm() {
		super("Confirm Request");
        
		String temp = "Reactivation is needed only if you have changed your mobile no OR you have activated your account on a different phone.\r\n";
		append(temp);
		temp = "Reactivating your account will re-register you on your current phone and mobile no\r\n" ;
		append(temp);
		temp = "Select 'Verify' if you have not changed your mobile no and would like to check if an account reactivation is needed\r\n" ;
		append(temp);
		temp = "Select 'Reactivate' if you have changed your mobile no or could complete your account activation earlier";
		append(temp);
		addCommand(new Command("Verify", Command.BACK, 1));
		addCommand(new Command("Reactivate", Command.OK, 1));
		addCommand(new Command("Back", Command.OK, 1)); 

		// VerifyCommandListener handles all three commands, "Verify", "Reactivate" and "Back", and
		// tells them apart by these labels.
		VerifyCommandListener listener = new VerifyCommandListener();
        setCommandListener(listener);
        
	}

}
