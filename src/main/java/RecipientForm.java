/*
 * Offers a single exclusive choice between contacts and mobile numbers. Next and Back go to
 * MenuCommandListener, which can read the choice through getRecipientType.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * First screen of sending a message: the recipients are chosen from the contacts (type 0) or
 * typed as mobile numbers (type 1).
 */
public final class RecipientForm extends Form {

	private ChoiceGroup recipientChoice;

	public RecipientForm() {
		super("Send Message");

		recipientChoice = new ChoiceGroup("Send to", ChoiceGroup.EXCLUSIVE);
		recipientChoice.append("Contacts", null);
		recipientChoice.append("Mobile Numbers", null);
		append(recipientChoice);

		addCommand(new Command("Next", Command.BACK, 1));
		addCommand(new Command("Back", Command.OK, 1));
		setCommandListener(new MenuCommandListener());
	}

	/**
	 * @return 0 for contacts, 1 for typed mobile numbers
	 */
	public final int getRecipientType() {
		// The index follows the append order above, and an exclusive group always has one item
		// selected, so the result is 0 or 1.
		return recipientChoice.getSelectedIndex();
	}
}
