/*
 * Lists each outbox entry by its header, the text before the first space, with an icon chosen by
 * the numeric type that follows it. Entries are read as strings through OutboxLog.listOutgoing.
 * Those whose header names the ad-summary recipient are left out, and an empty outbox shows a
 * single "No messages" row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Displays Outbox contents to user.
 */
public final class OutboxList extends List {
	private Command okCommand;
	private Command mainMenuCommand;

	public OutboxList() {
		super("Outbox", List.IMPLICIT);
		Vector messages = OutboxList.loadOutbox();
		if (messages != null && messages.size() > 0) {
			String message;
			String messageHeader;
			Image img = null;
			for (int i = 0; i < messages.size(); i++) {
				message = (String) messages.elementAt(i);
				// An entry with no space makes substring throw here, which ends construction.
				messageHeader = message.substring(0, message.indexOf(" "));
				// ad summaries are not shown to the user
				if (messageHeader.indexOf("adstats@messenger.example") > -1) {
					continue;
				}
				img = iconForMessage(message);
				this.append(messageHeader, img);
			}
		} else {
			this.append("No messages", null);
		}
		okCommand = new Command("OK", Command.BACK,
				1);
		mainMenuCommand = new Command("MainMenu", Command.OK,
				1);
		this.addCommand(okCommand);
		this.addCommand(mainMenuCommand);
		this.setCommandListener(new OutboxCommandListener());
	}

	private static Vector loadOutbox() {
		OutboxLog outboxLog = new OutboxLog();
		return outboxLog.listOutgoing();
	}

	/**
	 * Reads the type between the first and second spaces: 0 is text, 1 audio, 2 picture and 3
	 * video. Any other number, a missing field or an image that fails to load gives null, which
	 * List.append accepts as no icon.
	 */
	private static Image iconForMessage(String message) {
		try {
			Image image = null;
			int index1 = message.indexOf(" ");
			int index2 = message.indexOf(" ", index1 + 1);
			int msgType = Integer.parseInt(message.substring(index1 + 1, index2));
			if (msgType == 0) {
				image = Image.createImage("Text.jpeg");
			} else if (msgType == 1) {
				image = Image.createImage("Audio.jpeg");
			} else if (msgType == 2) {
				image = Image.createImage("Pic.jpeg");
			} else if (msgType == 3) {
				image = Image.createImage("Video.jpeg");
			}
			return image;
		} catch (Exception e) {
			AppLog.log("Error creating image for Outbox: " + e.toString());
		}
		return null;
	}
}
