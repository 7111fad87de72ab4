/*
 * Turns the contacts selected on a GroupSelectList into a String array and opens a SendIMsgMenu
 * for them. Cancel returns to the OnlineContactsList singleton.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listens to Commands on the GroupSelectList
 *
 */
public final class GroupImCommandListener implements CommandListener {

  public final void commandAction(Command c, Displayable d) {

    String action = c.getLabel();
    IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
    
    if(action.equals("Send IMsg")){
    	
    	GroupSelectList list = (GroupSelectList)d;
    	Vector sel = list.getSelectedKeys();
    	
    	// With no selection, a modal alert is shown and the list stays on screen, so SendIMsgMenu
    	// is never built with an empty array.
    	if(sel == null || sel.size() == 0){
    		Alert alert = new Alert("", "Please select one or more Contacts for Group IM", null, AlertType.ERROR);
    		alert.setTimeout(Alert.FOREVER);
    		midlet.showAlert(alert);
    		return;
    	}
    	
    	// Every element of the selection Vector is cast to String.
    	String[] selItems = new String[sel.size()];
    	for(int i=0;i<sel.size();i++){
    		selItems[i] = (String)sel.elementAt(i);
    	}
    	
    	SendIMsgMenu sMenu = new SendIMsgMenu(selItems);
    	midlet.showScreen(sMenu);
    	
    	return;
    	
    }
    
    if(action.equals("Cancel")){
    	midlet.showScreen(OnlineContactsList.getInstance());
    	return;
    }
    
  }
  
  	  	
}
