/*
 * Collects phone numbers one at a time into a Vector and lists each added number on the form. The
 * constructor lays out a prompt and a numeric field, and hands all commands to a SmsSendListener,
 * which reads getNumber and calls addRecipient. addRecipient keeps one status line at the bottom
 * of the form and replaces it on each add. It offers a Next or a Send command depending on whether
 * the ObjectRegistry holds a MSG_DATA entry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * This Form class is used to add one or more recipients of a message
 *
 */
public final class AddRecipientsForm extends Form {

	private TextField phoneField;
	private Vector recipients; 
	private Command sendCommand,nextCommand;
	
	public AddRecipientsForm(){
		super("Add Recipients");  
	    append("Mobile No with Country Code (without +)");
	    this.phoneField = new TextField("", "", 20, TextField.NUMERIC);
	    append(phoneField);
	    recipients = new Vector();
	    addCommand(new Command("Add", Command.BACK, 1));
	    addCommand(new Command("Cancel", Command.OK, 2));
	    addCommand(new Command("MainMenu", Command.OK, 2));
	    setCommandListener(new SmsSendListener()); 
	}
	
	
	/**
	* Used to get the Number typed by the User for Adding it to the recipients list
	* @return	The Mobile Number typed by the User
	*/
	public final String getNumber(){
		return this.phoneField.getString();		
	}
	
	
	/**
	* Used to get the Recepients List once the user selects Send Command
	* @return The Vector containing all the Phone numbers Entered, or null if none
	*/
	public final Vector getRecipients(){
		// Returns null rather than an empty Vector, so a caller needs only a null check to know
		// that nothing was added.
		if(recipients == null || recipients.size() == 0){
			return null;	
		}
		
		return recipients;
	}
	
	
	/**
	* Used to add a Recipient's number to the to the recipients list
	* @param	number	The String containing the number
	*/
	public final void addRecipient(String number){
		
		// Numbers are always stored with a leading plus, so typing 4412 stores +4412.
		if(!number.startsWith("+")){
			number = "+"+number;
		}
		
		//delete previous status item
		if(recipients.size() > 0){
			// Once a recipient exists, the last form item is the status line appended below.
			// Removing it first keeps exactly one status line at the end, under the newest number.
			this.delete(this.size()-1);
		}
		
		recipients.addElement(number);
		this.append(number+"\r\n");
			
		//reset phoneField
		this.phoneField.setString("");
		
		//append the STATUS item
		if(ObjectRegistry.get("MSG_DATA") == null){
			//add Only Contact Option	
			if(nextCommand == null){
				// The Next or Send command is created only on the first add and reused afterwards,
				// so repeated adds don't put a second copy on the form.
				nextCommand = new Command("Next", Command.OK, 1);
				this.addCommand(nextCommand);
			}
			this.append("Select Next when done");
		}else{
			//add Send Command
			if(sendCommand == null){
				sendCommand = new Command("Send", Command.OK, 1);
				this.addCommand(sendCommand);
			}
			this.append("Select Send when done");
		}				
	}
	

}
