/*
 * Acts on the command chosen in NewMessagesList. Open reads the selected message, moves it from
 * the new store to the saved store and shows it as a puzzle or a MessageForm, depending on its
 * type. Ignore deletes the selected message and Ignore All deletes every listed one; both then
 * rebuild the list from the store. Store errors are logged and shown as alerts that stay until
 * dismissed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Commands for the new-message list. Back and MainMenu are handled before the screen is cast to
 * NewMessagesList.
 */
public final class NewMessagesCommandListener implements CommandListener
{
	public final void commandAction(Command c, Displayable s)
	{
		String cmd = c.getLabel();
		IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");

		NewMessagesList inbox = null;
		String messageHeader = null;

		if (cmd.equals("Back"))
		{
			midlet.showScreen(new InboxMenuList());
			return;
		}
        else if (cmd.equals("MainMenu"))
        {
            midlet.showScreen(new MainMenuScreen("Inbox") );
            return;
        }

		// The error and empty screens of NewMessagesList carry only MainMenu, so this cast and the
		// lookup below run only for a populated list.
		inbox = (NewMessagesList) s;
        int index = inbox.getSelectedIndex();

		//get message
		messageHeader = inbox.getMessageAt(index);

		//open
		if (cmd.equals("Open"))
		{
			try
			{
				// The second space-separated header token is the message type. A non-numeric token
				// throws and ends in the error alert.
				int pos = messageHeader.indexOf(" ");
				// For the header "a@x 2 rest", the first space is at 3, temp becomes "2 rest", the
				// next space is at 1, so type is 2.
				String temp = messageHeader.substring(pos + 1);
				pos = temp.indexOf(" ");
				temp = temp.substring(0, pos);
				int type = Integer.parseInt(temp);
				byte[] msgData = null;
				NewMessageStore store = new NewMessageStore();
				// This read also queues the analytics message for this key.
				msgData = store.readMessage(messageHeader);

				//MOVE TO READ BOX
				NewMessageStore newStore = new NewMessageStore();
				// The message moves to the read store before it is shown, and leaves the new store
				// only once it is saved there. If display then fails, it stays in the read store.
				SavedMessageStore readbox = new SavedMessageStore();
				readbox.saveMessage(messageHeader, msgData);
				newStore.deleteMessage(messageHeader);

				//DISPLAY BASED ON TYPE
				switch (type)
				{
					// Type 6 opens as a puzzle. An undecodable image throws from the constructor
					// and is caught below.
					case 6:
						PuzzleCanvas puzzle = new PuzzleCanvas(messageHeader, msgData);
						midlet.showScreen( puzzle);
						break;
					default:
						midlet.showScreen(new MessageForm(messageHeader, msgData, type, true) );
						break;
				}
			}
			catch (Exception e)
			{
				AppLog.log("Error opening message: " + e.toString());
				Alert alert = new Alert("", "Error opening message. Please email contact@mail.example", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				midlet.showAlert(alert);
				return;
			}
			return;
		}

		//delete
		if (cmd.equals("Ignore"))
		{
			//delete this message
			NewMessageStore store = new NewMessageStore();
			try
			{
				// The list below is rebuilt from the store even when the delete fails, so it shows
				// what is actually stored.
				store.deleteMessage(messageHeader);
			}
			catch (RecordStoreFullException ex)
			{
				AppLog.log("Error deleting new message: " + ex.toString());
				Alert alert = new Alert("Error", "Unable to delete. Disk full error", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				midlet.showAlert(alert);
			}
			catch (Exception ex)
			{
				AppLog.log("Error deleting new message: " + ex.toString());
				Alert alert = new Alert("Error", "Unable to delete. Disk error", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				midlet.showAlert(alert);
			}

			//refresh list
			midlet.showScreen(new NewMessagesList());
			return;
		}
		else if (cmd.equals("Ignore All"))
		{
			//delete all messages
			NewMessageStore store = new NewMessageStore();
			// Uses the headers already held by the list instead of reading each message from the
			// store.
			Vector messages = inbox.messages; //don't read. We may exhaust memory!
			s.setTicker(new Ticker("Deleting " + messages.size() + " messages"));
			// A failed delete shows an alert and the loop carries on with the next message.
			for (int x = 0; x < messages.size(); x++)
			{
				// The ticker shows progress, for example "Deleting 3/10" while the third of ten
				// messages is being deleted.
				s.setTicker(new Ticker("Deleting " + (x + 1) + "/" + messages.size()));
				try
				{
					// Each delete reopens the store and scans from ID 1 for the header, so
					// deleting n messages scans the store n times.
					store.deleteMessage((String)messages.elementAt(x));
				}
				catch (RecordStoreFullException ex)
				{
					AppLog.log("Error deleting new message: " + ex.toString());
					Alert alert = new Alert("Error", "Unable to delete. Disk full error", null, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					midlet.showAlert(alert);
				}
				catch (Exception ex)
				{
					AppLog.log("Error deleting new message: " + ex.toString());
					Alert alert = new Alert("Error", "Unable to delete. Disk error", null, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					midlet.showAlert(alert);
				}
			}

			//refresh list
			midlet.showScreen(new NewMessagesList());
			return;
		}
	}
}
