/*
 * Shows a form with email, country code and mobile number fields plus Invite and MainMenu
 * commands, and exposes the entered text through getters. An InviteCommandListener handles both
 * commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * form to invite a friend by email or mobile number
 */

public final class InviteFriendForm extends Form {
	
	//main mneu
	private Command mainMenuCommand;	
	
	//to send the invite
	private Command inviteCommand;	
	
	//email
	private TextField emailField = new TextField("Email ID", "", 50, TextField.ANY);
	
	//country code
	private TextField countryCodeField = new TextField("Country Code", "", 10, TextField.NUMERIC);
	
	//mobile number
	private TextField mobileField = new TextField("Mobile No", "", 20, TextField.NUMERIC);	
	
	/**
	 * ctor
	 */
	public InviteFriendForm() {
		super("Invite Friend");
		
		//append fields
		this.append(emailField);
		this.append(countryCodeField);
		this.append(mobileField);
		
		//command to invite
		inviteCommand = new Command("Invite", Command.BACK, 0);
		// Both commands have priority 0; Invite has type BACK and MainMenu has type OK, which
		// decides where the device places them.
		mainMenuCommand = new Command("MainMenu", Command.OK, 0);
		
		this.addCommand(inviteCommand);
		this.addCommand(mainMenuCommand);
		
		//set listener
		this.setCommandListener(new InviteCommandListener());
	}
	
	public final String getEmail() {
		// The text is returned as typed and may be empty; no format checks happen here.
		return emailField.getString();
	}		
	
	public final String getCountryCode() {
		return countryCodeField.getString();
	}		
	
	public final String getMobile() {
		return mobileField.getString();
	}	
}
