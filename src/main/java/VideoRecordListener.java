/*
 * Drives VideoRecordForm. Record runs the form on a new thread. Send stops it, polls once a second
 * until the form reports recordingFinished and then recordedData, and delivers the clip. For
 * recipients containing ':' the clip is uploaded with MessageSender and each comma-separated
 * number gets an SMS with the download link; any other recipient gets it queued in the outbox as
 * type 3. Send, Cancel and MainMenu all clear "TO" and "TYPE" and return to the main menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Responsible for acting on user's key press actions from the video recording screen.
 */
public final class VideoRecordListener implements CommandListener
{
	public void commandAction(Command command, Displayable screen)
    {
    	String label = command.getLabel();
    	VideoRecordForm form = (VideoRecordForm)screen;
    	IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
    	
    	if(label.startsWith("Record"))
    	{
    		Thread t = new Thread(form);	
    		t.start();
    	}
    	if(label.startsWith("Send"))
    	{
    		// The form is emptied and its commands removed first, so the wait message is all that
    		// shows and the user cannot press a command during the wait.
    		form.requestStop();
    		form.deleteAll();
    		form.removeCommands();
    		form.append("Please wait while the Video message is being processed...");

			// These loops block the calling thread until the recording thread has stopped and
			// filled recordedData.
			while(!form.recordingFinished)
			{
    			try
    			{
    				Thread.sleep(1000);
    			}catch(Exception e){}
			}
    		byte[] videoFile = null;
    		while(form.recordedData == null)
    		{
    			try
    			{
    				Thread.sleep(1000);
    			}
    			catch(Exception e){}
    		}
    		videoFile = form.recordedData;
	    		
    		if(videoFile == null)
    		{
				Alert alert = new Alert("Error", "Video message recording error.", null, AlertType.ERROR);
    	  		alert.setTimeout(Alert.FOREVER);
    	  		midlet.showAlert(alert);
    	 		return;
    		}
			form.releasePlayer();
    		String to = (String)ObjectRegistry.get("TO");
    		if(to.indexOf(":") > -1)
    		{
    			if(!to.endsWith(","))
    				to += ",";
    			
    			SettingsStore credStore = new SettingsStore();
				// The file name is the first stored credential plus a timestamp, with a leading
				// '+' dropped: "+15550123" gives "15550123", then the timestamp, then ".3gp".
				String videoFileName = credStore.getCredentials()[0] + Timestamp.getTimestamp()+".3gp";
   				
				if(videoFileName.startsWith("+"))
				{
					videoFileName = videoFileName.substring(1);

				}
					
   				String url = "http://media.example/mms?mms="+ videoFileName;
   				MessageSender sender = new MessageSender(videoFile, videoFileName);
   				sender.start();
   				// Waits for the upload thread to set sent; failed is read only after that.
   				while(!sender.sent)
   				{
   					try
   					{
   						Thread.sleep(1000);
   					}catch(Exception e){}
   				}
   				if(sender.failed)
   				{
   					Alert alert = new Alert("", "Unable to connect to server to send message. Please try later.", null, AlertType.ERROR);
   					alert.setTimeout(Alert.FOREVER);
   					midlet.showAlert(alert);
   					return;
   				}
   				String body = "Video SMS: Select 'Options->Open Link' to view my message "+url;
    			int start = 0;
    			int end = 0;
    			String number = "";
    			while(end != -1)
    			{
    				end = to.indexOf(",", start);
    				if(end == -1)
        				break;
    				
    				number = to.substring(start, end);
    				try
					{
						SmsService.sendSms(number, body);
					}catch(Exception e)
					{
						AppLog.log("Error sending simple SMS: "+e.toString());
						Alert alert = new Alert("", "Sorry! I could not send SMS to "+number, null, AlertType.ERROR);
		    	  		alert.setTimeout(Alert.FOREVER);
		    	  		midlet.showAlert(alert);
					}
    				start = end+1;
    				// Ends the loop once start passes the end of the string; the trailing comma
    				// added above already makes indexOf return -1 at that point.
    				if(start > to.length())
    					break;
    			}
    		}
    		else
    		{
    			OutboxLog.logOutgoing(3, videoFile, to);
    		}
    		ObjectRegistry.remove("TYPE");
    		ObjectRegistry.remove("TO");
    		form.deleteAll();
    		form.append("Video Message submitted for delivery.");
    		// Show the message for 2 secs on the screen
    		try{Thread.sleep(2000);}catch(Exception e){}
    		Networker.setNextCheckTime(-1);
    		Displayable dp = new MainMenuScreen(null);
			midlet.showScreen(dp);
    	}
    	else if(label.startsWith("Cancel") || label.startsWith("MainMenu"))
    	{
    		// Stops the recording thread and releases the player before leaving, so nothing keeps
    		// capturing after the screen is gone.
    		form.requestStop();
			form.releasePlayer();
    		ObjectRegistry.remove("TYPE");
    		ObjectRegistry.remove("TO");
			midlet.showScreen(new MainMenuScreen(null));
    	}
    }
}
