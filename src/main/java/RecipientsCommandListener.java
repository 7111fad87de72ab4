/*
 * Handles the recipient-entry form's commands by label. Add moves the typed address into the
 * form's recipient list, and Cancel returns to the email menu. Contacts and Next join that list
 * into a comma-separated "TO" string in ObjectRegistry. If "MSG_DATA" is present, Next files that
 * payload in the outbox; otherwise it opens the compose screen matching the "TYPE" code set by
 * SendTypeListener. These registry entries are the state these screens share.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class RecipientsCommandListener implements CommandListener
{

	public final void commandAction(Command command, Displayable displayable)
	{
		EmailComposeForm parentForm = (EmailComposeForm)displayable;

		String title = command.getLabel();
		
		IMMidlet parent = (IMMidlet)ObjectRegistry.get("IMMIDLET");
		
		if(title.equals("Add"))
		{
			String recipient = parentForm.getRecipientText();

			// Whitespace-only text counts as empty and is rejected with an alert that stays until
			// dismissed.
			if(recipient != null && recipient.trim().length() != 0)
			{
				parentForm.addRecipient(recipient);
				
				parentForm.clearRecipientField();
			}
			else
			{
				Alert alert = new Alert("", "Please enter a valid email ID", null, AlertType.ERROR);

				alert.setTimeout(Alert.FOREVER);

				parent.showAlert(alert);
				
				return;
			}
		}
		else if(title.equals("Contacts"))
		{
			Vector vectorTo = parentForm.recipients;
		
			if(vectorTo != null && vectorTo.size() > 0)
			{
				StringBuffer sb = new StringBuffer();

				for(int i = 0; i < vectorTo.size(); i++)
				{
					String recipient = (String)vectorTo.elementAt(i);
					
					sb.append(recipient);

					sb.append(",");
				}

				String tos = sb.toString();

				// Joining adds a comma after every entry, so the last one is stripped, e.g.
				// entries "a" and "b" give "a,b".
				if(tos.endsWith(","))
				{
					tos = tos.substring(0, tos.length() - 1);
				}

				ObjectRegistry.put("TO", tos);
			}

			// The list opens even when there are no recipients, and in that case "TO" is left as
			// it was.
			List list = new RecipientListForm(1);

			parent.showScreen(list);
		}
		else if(title.equals("Next"))
		{
			Vector vectorTo = parentForm.recipients;
			
			//add last to field if any
			String to = parentForm.getRecipientText();

			if(to != null && to.trim().length() > 0)
			{
				// Unsaved text in the field counts as a final recipient, so the user need not
				// press Add first.
				vectorTo.addElement(to);
			}

			if(vectorTo != null && vectorTo.size() != 0)
			{
				StringBuffer sb = new StringBuffer();

				for(int i = 0; i < vectorTo.size(); i++)
				{
					String recipient = (String)vectorTo.elementAt(i);

					sb.append(recipient);
					
					sb.append(",");
				}

				String tos = sb.toString();

				if(tos.endsWith(","))
				{
					tos = tos.substring(0, tos.length() - 1);
				}
				
				if(ObjectRegistry.get("MSG_DATA") != null)
				{
					//get data and send the message

					int contentType = ((Integer)ObjectRegistry.get("TYPE")).intValue();
									
					byte[] data = (byte[])ObjectRegistry.get("MSG_DATA");

					// The message is filed in the outbox, then the payload and type are removed
					// from the registry so a later send starts without them.
					OutboxLog.logOutgoing(contentType, data, tos);
					
					//clear the data
					ObjectRegistry.remove("MSG_DATA");

					//clear type
					ObjectRegistry.remove("TYPE");

					Alert successAlert = new Alert("", "Message submitted for delivery.", null, AlertType.CONFIRMATION);

					successAlert.setTimeout(Alert.FOREVER);

					parent.showScreen(successAlert);

					parent.showScreen(new SavedMessagesList());
					
					return;
				}
				else
				{
					ObjectRegistry.put("TO", tos);

					//open the compose screen for the chosen content type
					int type = ((Integer)ObjectRegistry.get("TYPE")).intValue();

					// Codes 0 to 3 are text, voice, picture and video, as SendTypeListener assigns
					// them.
					if(type == 0)
					{
						parent.showScreen(new SendTextBox());
						return;
					}
					else if(type == 1)
					{
						parent.showScreen(new VoiceRecorderForm());
						return;
					}
					else if(type == 2)
					{
						parent.showScreen(new PictureComposeForm());
						return;
					}
					else if(type == 3)
					{
						parent.showScreen(new VideoRecordForm(1));
						return;
					}
				}

				return;
			}

			Alert alert = new Alert("", "Please enter a valid email ID to send email", null, AlertType.ERROR);

			alert.setTimeout(Alert.FOREVER);
			
			parent.showAlert(alert);
		}
		else if(title.equals("Cancel"))
		{
			parent.showScreen(new MainMenuScreen("Send Email"));
		}
	}


}
