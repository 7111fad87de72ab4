/*
 * Collects age, sex, email and mobile model for registration. The Next and Cancel commands go to
 * RegistrationCommandListener, which reads the entries back through the getters.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegisterForm extends Form {
	private TextField ageField;
	private TextField emailField;
	private ChoiceGroup sexChoice;
	private TextField mobileModelField;
	private Command nextCommand;
	private Command cancelCommand;

	public RegisterForm() {
		super("Register User");
		// Age is free text of up to 10 characters; TextField.ANY does not restrict it to digits.
		ageField = new TextField("Age", "", 10, TextField.ANY);
		sexChoice = new ChoiceGroup("Sex", Choice.EXCLUSIVE, new String[] {
				"M", "F" }, null);
		emailField = new TextField("Email ID", "", 90, TextField.ANY);
		mobileModelField = new TextField("Mobile Model", "", 90,
				TextField.ANY);
		this.append(ageField);
		this.append(sexChoice);
		this.append(emailField);
		this.append(mobileModelField);
		nextCommand = new Command("Next", Command.BACK,
				1);
		cancelCommand = new Command("Cancel", Command.OK,
				2);
		this.addCommand(nextCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(new RegistrationCommandListener());
	}

	public String getEmail() {
		return emailField.getString();
	}

	public String getMobileModel() {
		return mobileModelField.getString();
	}

	public String getAge() {
		return ageField.getString();
	}

	/**
	 * An EXCLUSIVE ChoiceGroup with items always has one selected, so this returns "M" or "F" and
	 * never indexes with -1.
	 */
	public String getSex() {
		return sexChoice.getString(sexChoice.getSelectedIndex());
	}
}
