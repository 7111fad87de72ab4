/*
 * Handles a CameraForm's commands. "Click" takes a photo, and "Send" queues the snapshot as a
 * type-2 MessageBundle for the form's recipients. Both "Send" and "Cancel" release the camera,
 * resume ImCommunicator syncing, and return either to the open chat or to the online contacts
 * list.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ChatAlertListener implements CommandListener
{
	public void commandAction(Command command, Displayable screen)
	{
		String label = command.getLabel();
		
		IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
		Displayable dp = null;
		
		// Assumes the listener is attached to a CameraForm; any other screen makes this cast throw
		// ClassCastException.
		CameraForm form = (CameraForm)screen;
		String[] recipients = form.recipients;
		
		if(label.startsWith("Click"))
		{
			form.takePicture();
		}
		if(label.startsWith("Send"))
		{
			byte[] photo = form.snapshot;
			form.releaseCamera();
			MessageBundle msgBundle = new MessageBundle(recipients, 2, photo);
			MessageQueue.addMessage(msgBundle);
			ImCommunicator.getInstance().resumeSync();
			
			// A chat screen is reused only for exactly one recipient whose address already has a
			// ChatForm in the IM_CHAT map; otherwise control falls through to the contact list.
			if(recipients.length == 1)
			{
				if(ObjectRegistry.get("IM_CHAT") != null)
				{
					Hashtable imChatMap = (Hashtable)ObjectRegistry.get("IM_CHAT");
					if(imChatMap.containsKey(recipients[0]))
					{
						dp = (ChatForm)(imChatMap.get(recipients[0]));
						midlet.showScreen(dp);
						return;
					}
				}
			}
			dp = OnlineContactsList.getInstance();
			midlet.showScreen(dp);
		}
		if(label.startsWith("Cancel"))
		{
			form.releaseCamera();
			ImCommunicator.getInstance().resumeSync();
			
			if(recipients.length == 1)
			{
				if(ObjectRegistry.get("IM_CHAT") != null)
				{
					Hashtable imChatMap = (Hashtable)ObjectRegistry.get("IM_CHAT");
					if(imChatMap.containsKey(recipients[0]))
					{
						dp = (ChatForm)(imChatMap.get(recipients[0]));
						midlet.showScreen(dp);
						return;
					}
				}
			}
			dp = OnlineContactsList.getInstance();
			midlet.showScreen(dp);
		}
	}
	
}
