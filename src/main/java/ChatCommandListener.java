/*
 * Handles Send and Cancel on a MessageTextBox. Send queues the typed bytes for the box's
 * recipients through MessageQueue, and both actions then leave for another screen. With exactly
 * one recipient who has a ChatForm in the IM_CHAT registry table, that form is shown; otherwise
 * the OnlineContactsList singleton is shown. Labels are matched by prefix, so any label that
 * starts with Send or Cancel takes these paths.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listens to commands on the MessageTextBox
 *
 */
public final class ChatCommandListener implements CommandListener {

  public final void commandAction(Command c, Displayable d) {

    String action = c.getLabel();
    MessageTextBox box = (MessageTextBox)d;
    String[] to = box.recipients;
    
    IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
    
    if(action.startsWith("Send")){
    	byte[] msg = box.getMessageBytes();
    	// A null or empty message shows a modal error alert and stays on the text box with nothing
    	// queued.
    	if(msg == null || msg.length == 0){
    		Alert alert = new Alert("Error", "Please type text message and then press Send.", null, AlertType.ERROR);
    	    alert.setTimeout(Alert.FOREVER);
    	    midlet.showAlert(alert);
    	    return;
    	}
    	
    	//send IM
    	MessageBundle mb = new MessageBundle(to,0,msg);
    	MessageQueue.addMessage(mb);
    	
    	//check if only one recipient, show ChatForm
    	if(to.length == 1 && ObjectRegistry.get("IM_CHAT") != null){
    		Hashtable all = (Hashtable)ObjectRegistry.get("IM_CHAT");
    		if(all.containsKey(to[0])){
    			ChatForm form = (ChatForm)all.get(to[0]);
    			midlet.showScreen(form);
    			return;
    		}
    	}
    	
    	midlet.showScreen(OnlineContactsList.getInstance());  
    	return;
      }
    
    if(action.startsWith("Cancel")){  
    	
    	//check if only one recipient, show ChatForm
    	if(to.length == 1 && ObjectRegistry.get("IM_CHAT") != null){
    		Hashtable all = (Hashtable)ObjectRegistry.get("IM_CHAT");
    		if(all.containsKey(to[0])){
    			ChatForm form = (ChatForm)all.get(to[0]);
    			midlet.showScreen(form);
    			return;
    		}
    	}
    	
    	midlet.showScreen(OnlineContactsList.getInstance()); 
    	return;
    }
  }
  	  	
}
