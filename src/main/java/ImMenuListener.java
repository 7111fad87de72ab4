/*
 * Dispatches a ChatForm's menu commands by exact label, builds the next screen and shows it
 * through the IMMidlet; an unknown label returns without changing screens. The two forward
 * commands store the chat text as MSG_DATA with TYPE 0 in ObjectRegistry, where the recipient or
 * email form reads it.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ImMenuListener implements CommandListener 
{
	public void commandAction(Command command, Displayable screen) 
	{
		String label = command.getLabel();
		
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
		Displayable dp = null;
			
		if (label.equals("Send IMsg"))
		{
			String[] contact = {((ChatForm)screen).contactName}; 
			dp = new SendIMsgMenu(contact);
		}
		else if (label.equals("End Chat"))
		{
			String contactName = ((ChatForm)(screen)).contactName;
			
			if (ObjectRegistry.get("IM_CHAT")!= null)
			{
				Hashtable imChatMap = (Hashtable)ObjectRegistry.get("IM_CHAT");
				// Once the contact leaves IM_CHAT, a later camera Send or Cancel for that contact
				// goes to the contact list instead of this chat.
				if (imChatMap.containsKey(contactName))
				{
					imChatMap.remove(contactName);
				}
			}
			
			// End Chat and MyContacts both strip the away marker from the contact's row before
			// showing the list.
			OnlineContactsList.getInstance().clearAway(contactName);
			dp = OnlineContactsList.getInstance();
		}
		else if (label.equals("MyContacts"))
		{
			String contactName = ((ChatForm)(screen)).contactName;
			OnlineContactsList.getInstance().clearAway(contactName);
			dp = OnlineContactsList.getInstance();
		}
		else if (label.equals("MainMenu"))
		{
			dp = new MainMenuScreen("IM Y! Google MSN");
		}
		else if (label.equals("Forward-SMS"))
		{
			String chatText = ((ChatForm)(screen)).chatText;
			ObjectRegistry.put("MSG_DATA", chatText.getBytes());
			ObjectRegistry.put("TYPE", new Integer(0));
			dp = new RecipientForm();
		}
		else if (label.equals("Forward-Email"))
		{
			String chatText = ((ChatForm)(screen)).chatText;
			ObjectRegistry.put("MSG_DATA", chatText.getBytes());
			ObjectRegistry.put("TYPE", new Integer(0));
			dp = new EmailComposeForm();
		}
		else
		{
			return;
		}
		midlet.showScreen(dp);
	}
}
