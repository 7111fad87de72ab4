/*
 * Dispatches commands from a MessageForm by exact label, except the Forward actions, which are
 * matched by prefix. Go, Stop and Replay act on the form's URL and media. Reply and Forward pass
 * data on through the ObjectRegistry before opening a compose screen, while Delete, Back and
 * MainMenu leave for a list or menu. Every branch returns, so each command runs at most one
 * action.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Listens to commands on a Inbox MessageForm
 *
 */
public final class MessageCommandListener implements CommandListener {

  public final void commandAction(Command c, Displayable d) {

    String action = c.getLabel();
    IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
    
    if(action.equals("Go")){
    	String url = ((MessageForm)d).url;
    	//open URL
	try{		
            midlet.openUrl(url);
	}catch(Exception e){
		// A failure to open the URL isn't shown to the user. Its text is queued as an outgoing
		// type-0 message through OutboxLog instead.
		OutboxLog olog = new OutboxLog();
		olog.logOutgoing(0, ("Error opening URL in the Inbox Ad Message: "+e.toString()).getBytes(), "support@mail.example");
    	}	    	
	return;
    }
    
    if(action.equals("Stop")){
      //stop player
      ((MessageForm)d).stopMedia();
      return;
    }
    
    if(action.equals("Replay")){
    	byte[] data = ((MessageForm)d).data;
  	  	int type = ((MessageForm)d).type;
  	  	
  	  	// Each Replay builds a new MediaPlayerThread from the bytes and type the form kept.
  	  	MediaPlayerThread mediaLoader = new MediaPlayerThread(data,type,(Form)d);
  	  	//the form's player, so Stop stops the replay
  	  	((MessageForm)d).mediaLoader = mediaLoader;
  	  	mediaLoader.start();
  	  	
  	  	return;
    }
    
    if(action.equals("Reply")){
    	String text = ((MessageForm)d).text;
    	// The reply target is the text before the first space, and its form picks the screen. A
    	// colon opens SendTextBox, an @ opens SendTypeList(1) for email, and anything else opens
    	// SendTypeList(0). For the text "a:b hello" the target is "a:b".
    	String whoto = text.substring(0,text.indexOf(" "));
    	
    	ObjectRegistry.put("TO", whoto);
    	if(whoto.indexOf(":") > -1){
    		midlet.showScreen(new SendTextBox());
    	}else if(whoto.indexOf("@") > -1){
    		//send email
    		midlet.showScreen(new SendTypeList(1));
    	}else{
    		midlet.showScreen(new SendTypeList(0));
    	}
    	
    	return;
    }
    
    if(action.startsWith("Forward")){
    	byte[] data = ((MessageForm)d).data;
  	  	int type = ((MessageForm)d).type;
  	    
  	    // MSG_DATA and TYPE stay in the registry for the compose screens. A set MSG_DATA also
  	    // makes AddRecipientsForm offer Send rather than Next.
  	    ObjectRegistry.put("MSG_DATA", data);
  	    ObjectRegistry.put("TYPE", new Integer(type));
  	    
  	    if(action.equals("Forward:SMS")){
  	    	midlet.showScreen(new RecipientForm());
  	    }else{
  	    	midlet.showScreen(new EmailComposeForm());
  	    }
  	  	
  	  	return;
    }
    
    if(action.equals("Delete")){
    	String text = ((MessageForm)d).text;
		
		SavedMessageStore store = new SavedMessageStore();
		try{
			// Messages are deleted by their text. Any failure is logged and shown in an alert, but
			// the screen change below still runs.
			store.deleteMessage(text);			
		}catch(RecordStoreFullException rsfe){
			AppLog alog = new AppLog();
			alog.log("Error deleting message: "+rsfe.toString());
			Alert alert = new Alert("", "Disk full error", null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			midlet.showAlert(alert);
			
    	}catch(Exception e){
    		AppLog alog = new AppLog();
			alog.log("Error deleting message: "+e.toString());
			Alert alert = new Alert("", "Disk error", null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			midlet.showAlert(alert);
			
    	}
	
		
		// archived picks the list: true goes to NewMessagesList and false to SavedMessagesList.
		// Back makes the same choice and falls back to InboxMenuList if building the list throws.
		if(((MessageForm)d).archived){
			midlet.showScreen(new NewMessagesList());
		}else{
			midlet.showScreen(new SavedMessagesList());
		}
		
    	return;
    }
    
    if(action.equals("Back")){	
		
    	  if(((MessageForm)d).archived){
	    	   try{
	    		 midlet.showScreen(new NewMessagesList());
	    	   }catch(Exception e){
	    		 midlet.showScreen(new InboxMenuList()); 
	    	   }
	      }else{
	    	  try{
	    		  midlet.showScreen(new SavedMessagesList());
	    	   }catch(Exception e){
	    		  midlet.showScreen(new InboxMenuList());
	    	   }

		}
    	  
      return;
    }

     if(action.equals("MainMenu")){
    	midlet.showScreen(new MainMenuScreen("Inbox"));
		return;
    }
    
  }
}
