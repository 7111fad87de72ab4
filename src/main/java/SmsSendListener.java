/*
 * Handles the recipient screen's commands. "Add" appends a typed number, while "Cancel" and
 * unknown labels navigate away. "Next" and "Send" gather the recipients on a worker thread. If
 * ObjectRegistry already holds MSG_DATA, the message goes by SMS to each recipient, with media
 * uploaded first and sent as a link. Otherwise the numbers are stored under TO and the compose
 * screen for TYPE opens.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SmsSendListener implements CommandListener 
{
    public void commandAction(Command command, Displayable screen) 
    {
		String label = command.getLabel();
		
		IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
		Displayable dp = null;
		if(label.equals("Add"))
		{
			String number = ((AddRecipientsForm)screen).getNumber();
			// A blank or whitespace-only number is rejected with an alert that stays until
			// dismissed.
			if (number!=null && number.trim().length()!=0)
			{
				((AddRecipientsForm)screen).addRecipient(number);
			}
			else
			{
				Alert alert = new Alert("", "Please enter Recipient's mobile number", null, AlertType.ERROR);
	  			alert.setTimeout(Alert.FOREVER);
	  			midlet.showAlert(alert);
			}	
			return;
		}
		else if(label.equals("Next") || label.equals("Send"))
		{
			// The message is sent on its own thread, so this command callback returns while a media
			// message is uploaded.
			new Thread() {
				public void run() {
					Displayable dp = null;
					Vector destList = ((AddRecipientsForm)screen).getRecipients();
					String toList = "";
					String number = ((AddRecipientsForm)screen).getNumber();
			
					// A number still in the field but not yet added counts as a recipient, so the
					// last one needs no Add.
					if(number != null && number.trim().length()>0)
						destList.addElement(number);	
	
					if(destList != null && destList.size() != 0)
					{
						boolean smsContent = false;
				
						// TYPE is read as an Integer in both branches below, so it must be set
						// before this screen is used.
						if (ObjectRegistry.get("MSG_DATA") != null) 
						{
							smsContent = true;
						}
			
						String body = null;
			
						if (smsContent)
						{
							// TYPE 0 is text sent as it is; types 1, 2 and 3 are audio, picture
							// and video content that is uploaded and replaced by a link.
							int type = ((Integer)ObjectRegistry.get("TYPE")).intValue();
							if(type == 0)
								body = new String((byte[]) ObjectRegistry.get("MSG_DATA"));
							else
							{
								byte[] content = (byte[]) ObjectRegistry.get("MSG_DATA");
								SettingsStore credStore = new SettingsStore();
								// The file name is the first stored credential plus a timestamp.
								// For audio, the extension comes from searching the uppercased
								// content for WAV, then AMR, then AU.
								String resFileName = credStore.getCredentials()[0] + Timestamp.getTimestamp();
								if(type == 1)
								{
									String audioType = (new String(content)).toUpperCase();
									if(audioType.indexOf("WAV") > -1)
										resFileName += ".wav";
									else if(audioType.indexOf("AMR") > -1)
										resFileName += ".amr";
									else if(audioType.indexOf("AU") > -1)
										resFileName += ".au";
								}
								else if(type == 2)
									resFileName += ".jpeg";
								else if(type == 3)
									resFileName += ".3gp";
						
				   				String url = "http://media.example/mms?mms="+ resFileName;
				   				MessageSender sender = new MessageSender(content, resFileName);
				   				sender.start();
				   				// Polls once a second until the sender reports it is done; on
				   				// failure an alert is shown and no SMS goes out.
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

				   				if(type == 1)
				   				{
				   					body = "Voice SMS: Select 'Options->Open Link' to listen my message "+url;
				   				}
				   				else if(type == 2)
				   				{
				   					body = "Picture SMS: Select 'Options->Open Link' to view my message "+url;
				   				}
				   				else if(type == 3)
				   				{
				   					body = "Video SMS: Select 'Options->Open Link' to view my message "+url;
				   				}
							}
						}
			
						for(int i=0;i<destList.size();i++)
						{
						    number= (String) destList.elementAt(i);
						    // A failure for one recipient shows its own alert, and the remaining
						    // recipients are still tried.
						    if (smsContent == true)
						    {
								try
								{
									SmsService.sendSms(number, body);
								}catch(Exception e)
								{
									Alert alert = new Alert("", "Sorry! I could not send SMS to "+number, null, AlertType.ERROR);
					    	  		alert.setTimeout(Alert.FOREVER);
					    	  		midlet.showAlert(alert);
								}
						    }
						    else
						    {
						    	// Numbers 123 and 456 give "123:0,456:0,".
						    	toList += number+":0,";
						    }
						}
						if (smsContent == true)
						{
					    	// With MSG_DATA removed, the next use of this screen takes the compose
					    	// path unless MSG_DATA is set again.
					    	ObjectRegistry.remove("MSG_DATA");
					    	dp = new MainMenuScreen("Inbox");
					    	midlet.showScreen(dp);
				    	}
						else
						{
							ObjectRegistry.put("TO", toList);
						
							int type = ((Integer)ObjectRegistry.get("TYPE")).intValue();
							if(type == 0)
							{
								dp = new SendTextBox();
							}
							else if(type == 1)
							{
								dp = new VoiceRecorderForm();
						
							}
							else if(type == 2)
							{
								dp = new PictureComposeForm();						
							}
							else if(type == 3)
							{
								dp = new VideoRecordForm(1);
							}
							else
								return;
							midlet.showScreen(dp);
						}
					}
					else
					{
						Alert alert = new Alert("", "Please add Recipient's mobile number(s)", null, AlertType.ERROR);
					    alert.setTimeout(Alert.FOREVER);
					    midlet.showAlert(alert);
					}	
				}
			}.start();
		}
		else if(label.equals("Cancel"))
		{
			dp = new RecipientForm();
			midlet.showScreen(dp);
		}
		else
		{
			dp = new MainMenuScreen("Send Message");
			midlet.showScreen(dp);
		}
    }
}
