/*
 * Routes commands from a SearchResultForm by exact label after clearing the form's ticker. Invite
 * and Send SMS build the number as a plus sign followed by the form's countryCode and phoneNumber.
 * Add passes the two parts separately to a prefilled ContactForm.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listens to commands on the SearchResultForm
 *
 */
public final class ContactActionListener implements CommandListener {

  public final void commandAction(Command c, Displayable d) {

    String action = c.getLabel();
    SearchResultForm form = (SearchResultForm)d;
    form.setTicker(null);
    
    IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
    
    if(action.equals("Invite")){
    	//send an Invite message to this person
    	InviteThread inviter = new InviteThread("+"+form.countryCode+form.phoneNumber);
    	inviter.start();
    	try{
    		// The listener blocks for two seconds after starting InviteThread and then goes to the
    		// main menu. The invite goes on running on its own thread.
    		Thread.sleep(2 * 1000);
    	}catch(InterruptedException ie){}
    	
    	midlet.showScreen(new MainMenuScreen("Search Friend"));
    	return;
    }
    
    if(action.equals("Add")){
    	//Add New Contact screen
    	String cc = form.countryCode;
    	String mo = form.phoneNumber;
    	
    	midlet.showScreen(new ContactForm(cc,mo));
    	return;
    }
    
    if(action.equals("Send SMS")){
    	// The target number reaches SendTypeList through the registry key TO, not through its
    	// constructor, which gets only 0.
    	ObjectRegistry.put("TO", "+"+form.countryCode+form.phoneNumber);
    	midlet.showScreen(new SendTypeList(0));
    	return;
    }

    if(action.equals("MainMenu")){
    	midlet.showScreen(new MainMenuScreen("Search Friend"));
    	return;
    }


  }
}
