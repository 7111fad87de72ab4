/*
 * Shows a fixed notice that the activation request was sent, as two text items on one form with a
 * single OK command. The listener ignores which command fired and returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
* This class display activation message to user.
*/
public final class ActivationRequestedForm extends Form
{
	private Command okCommand;

	public ActivationRequestedForm()
	{
		super("Activate Account");
		super.append("Your account activation request is sent sucessfully. " +
						"It may take few minutes to activate your account. For assistance please email contact@mail.example\r\r");
		super.append("Please check out the application meanwhile...");

		this.okCommand =  new Command("OK", Command.OK, 0);
		this.addCommand(this.okCommand);

		this.setCommandListener(new ActivationRequestedListener());
	}
}
