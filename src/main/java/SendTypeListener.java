/*
 * Reacts to the content-type list. MainMenu returns to the menu matching the list's mode, while
 * Select records the chosen type code under "TYPE" in ObjectRegistry. If a "TO" recipient string
 * is already registered, Select goes straight to the compose screen for that type. Otherwise it
 * opens a recipient screen chosen by the list's mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SendTypeListener implements CommandListener
{

	public final void commandAction(Command command, Displayable displayable)
	{
		String title = command.getLabel();

		IMMidlet parent = (IMMidlet)ObjectRegistry.get("IMMIDLET");

		if(title.startsWith("MainMenu"))
		{
			SendTypeList list = (SendTypeList)displayable;

		   	if (list.mode == 0 || list.mode == 2)
			{
				parent.showScreen(new MainMenuScreen("Send Message"));
			}
			else
			{
				parent.showScreen(new MainMenuScreen("Send Email"));
			}

		}
		else if(title.startsWith("Select"))
		{
			List list = (List)displayable;

			int index = list.getSelectedIndex();

			String selection = list.getString(index);

			// Stays -1 when the label matches none of the four prefixes. Then "TYPE" is not
			// written, and if "TO" is set no compose screen opens.
			int type = -1;

			if (selection.startsWith("Text"))
			{
				type = 0;
				
				ObjectRegistry.put("TYPE", new Integer(type));
			}
			else if (selection.startsWith("Voice"))
			{
				type = 1;
				
				ObjectRegistry.put("TYPE", new Integer(type));
			}
			else if (selection.startsWith("Picture"))
			{
				type = 2;
				
				ObjectRegistry.put("TYPE", new Integer(type));
			}
			else if (selection.startsWith("Video"))
			{
				type = 3;
				
				ObjectRegistry.put("TYPE", new Integer(type));
			}

			Object objTo = ObjectRegistry.get("TO");

			if(objTo != null)
			{
				//recipient already known: go straight to composing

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
			else
			{
				//no recipient yet: pick one according to the list mode
	
				SendTypeList sendTypeList = (SendTypeList)displayable;

				// Mode 1 opens EmailComposeForm, mode 0 opens RecipientListForm with that mode and
				// mode 2 opens AddRecipientsForm. Any other mode leaves the current screen shown.
				int mode = sendTypeList.mode;
	
				if(mode == 1)
				{
					parent.showScreen(new EmailComposeForm());
				}
				else if(mode == 0)
				{
					parent.showScreen(new RecipientListForm(mode));
				}
				else if(mode == 2)
				{
					parent.showScreen(new AddRecipientsForm());
				}
			}

		}
	}
}
