/*
 * Builds the new-message list from the header keys in NewMessageStore, newest first. Each sender
 * is shown as a contact name when the contacts store matches it, or as ad text, with an icon
 * chosen by message type. The headers stay in the public messages field in row order, which
 * NewMessagesCommandListener uses to map the selected row back to a header. When the store cannot
 * be read or is empty, a single text row with a MainMenu command is shown instead.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreFullException;

/**
 * This class represents the screen showing all the inbox messages
 * 
 * 
 */
public final class NewMessagesList extends List {

	/**
	 * Row i of the list always shows element i, because every header adds exactly one row.
	 */
	public Vector messages;

	private Vector contacts;

	private Command primaryCommand;

	private Command ignoreCommand;

	private Command ignoreAllCommand;

	private Command backCommand;

	private Command mainMenuCommand;

	/**
	 * Constructor for this class. Lists the new messages, showing the
	 * contact name where the sender is a known contact.
	 */
	public NewMessagesList() {
		super("New Messages", List.IMPLICIT);

		try {
			this.messages = NewMessageStore.listMessages();

		} catch (RecordStoreFullException e) {
			AppLog log = new AppLog();
			log
					.log("Error reading new messages" + e.toString());
			this.append("Disk Full Error", null);

			this.primaryCommand = new Command("MainMenu", Command.BACK, 1);

			this.addCommand(primaryCommand);
			this.setCommandListener(new NewMessagesCommandListener());
			return;

		} catch (Exception e) {
			AppLog log = new AppLog();
			log.log("Error reading saved messages" + e.toString());
			this.append("Disk Error", null);
			this.primaryCommand = new Command("MainMenu", Command.BACK, 1);

			this.addCommand(primaryCommand);
			this.setCommandListener(new NewMessagesCommandListener());
			return;
		}
		// A null result and an empty Vector both lead to this screen.
		if (this.messages == null || this.messages.size() == 0) {
			this.append("No messages", null);
			this.primaryCommand = new Command("MainMenu", Command.BACK, 1);

			this.addCommand(primaryCommand);
			this.setCommandListener(new NewMessagesCommandListener());
			return;
		}

		try {
			// If contacts cannot be read they stay null, and contactName then returns the raw
			// sender.
			this.contacts = ContactStore.loadRecords();

		} catch (Exception e) {
			AppLog log = new AppLog();
			log.log("Error reading contacts: " + e.toString());

		}

		int size = this.messages.size();

		// Add one entry per message, named after the sender
		for (int count = 0; count < size; count++) {
			String message = (String) messages.elementAt(count);

			int msgTypeDelim = message.indexOf(" ");
			// The sender is everything before the first space, so each header is expected to
			// contain one.
			String sender = message.substring(0, msgTypeDelim);

			if (sender.startsWith("ad:")) {
				String adText = sender;
				if (adText.indexOf("http://") > -1) {
					adText = adText.substring(0, adText.indexOf("http://"));
				}
				this.append(adText, createHeaderIcon(message));
				continue;
			}

			this.append(contactName(sender, this.contacts), createHeaderIcon(message));
		}

		this.primaryCommand = new Command("Open", Command.BACK, 1);
		this.ignoreCommand = new Command("Ignore", Command.OK, 1);
		this.ignoreAllCommand = new Command("Ignore All", Command.OK, 1);
		this.backCommand = new Command("Back", Command.OK, 1);
		this.mainMenuCommand = new Command("MainMenu", Command.OK, 1);
		this.addCommand(primaryCommand);
		this.addCommand(ignoreCommand);
		this.addCommand(ignoreAllCommand);
		this.addCommand(backCommand);
		this.addCommand(mainMenuCommand);

		this.setCommandListener(new NewMessagesCommandListener());

	}

	/**
	 * Gets the name of the known contact with the sender's email or mobile
	 * number, else the sender
	 */
	static String contactName(String sender, Vector contacts) {
		for (int cc = 0; contacts != null && cc < contacts.size(); cc++) {
			ContactEntry contact = (ContactEntry) contacts.elementAt(cc);
			// An email match is tried only when the sender contains "@". Otherwise the sender must
			// equal "+" followed by the country code and number; for example, country code 1 and
			// number 5550100 match "+15550100". The first matching contact wins.
			if ((sender.indexOf("@") > -1 && sender.equals(contact.email))
					|| sender.equals("+" + contact.countryCode + contact.phoneNumber)) {
				return contact.name;
			}
		}
		return sender;
	}

	/**
	 * Gets the message at a given index
	 * 
	 * @param index
	 * 
	 * @return String the selected message in the inbox
	 * 
	 */
	public final String getMessageAt(int index) {
		return (String) this.messages.elementAt(index);
	}

	/**
	 * Creates an Image for the list header
	 * 
	 * @param message
	 *            The message for which the header has to be created
	 * 
	 * @return Image The icon image depending on message type
	 */
	static Image createHeaderIcon(String message) {

		Image icon = null;

		try {
			int typeDelim1 = message.indexOf(" ");
			int typeDelim2 = message.indexOf(" ", typeDelim1 + 1);

			// The type is the token between the first and second space; for example, "a@x 2 rest"
			// gives 2 and the icon Pic.jpeg.
			String msgTypeStr = message.substring(typeDelim1 + 1, typeDelim2);
			int msgType = Integer.parseInt(msgTypeStr);

			if (msgType == 0) {
				return Image.createImage("Text.jpeg");
			} else if (msgType == 1) {
				return Image.createImage("Audio.jpeg");
			} else if (msgType == 2) {
				return Image.createImage("Pic.jpeg");
			} else if(msgType == 6) {
				//Puzzle
				return Image.createImage("PicPuzzle.jpeg");
			} else if (msgType == 3) {
				return Image.createImage("Video.jpeg");
			} else {
				// Unknown types, and any failure in parsing or loading the image, give null, so
				// the row has no icon.
				return null;
			}
		} catch (Exception e) {
			AppLog log = new AppLog();
			log
					.log("Error creating image for message header: " + message + " "
									 + e.toString());
		}
		return icon;
	}

}
