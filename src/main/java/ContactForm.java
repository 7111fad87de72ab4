/*
 * Provides the add and edit screens for a contact, with name, country code, mobile and email
 * fields. Save and Cancel are handled by a ContactSaveListener. The no-argument constructor builds
 * an empty Add form, and the two-string constructor reuses it and prefills the number. The
 * ContactEntry constructor builds an Edit form whose name field can't be changed. The getters hand
 * over the field text, and the last three turn a null into an empty string.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * This Form class is displayed for adding a new contact.
 *
 */
public final class ContactForm extends Form {

	private TextField contact,countryCode,mobile,email;
	private Command saveCommand,cancelCommand;
	/**
	 * -1 marks a form that wasn't built from an existing entry. Only the edit constructor replaces
	 * it with the entry's id.
	 */
	public int contactId = -1;
	
	public ContactForm(){
		super("Add Contact");
		
		// The name is limited to 8 characters, and the edit form keeps the same limit.
		contact = new TextField("Name", "", 8, TextField.ANY);
	    countryCode = new TextField("Country Code (without +)", "", 10, TextField.NUMERIC);
	    mobile = new TextField("Mobile No", "", 20, TextField.NUMERIC);
	    email = new TextField("Email", "", 50, TextField.ANY);
	    
	    this.append(contact);
	    this.append(countryCode); 
	    this.append(mobile);
	    this.append(email);
	    
	    saveCommand = new Command("Save", Command.BACK, 1);
	    cancelCommand = new Command("Cancel", Command.OK, 1);
	    
	    this.addCommand(saveCommand);
	    this.addCommand(cancelCommand);
	    
	    this.setCommandListener(new ContactSaveListener());

	}
	
	/**
	 * The Constructor for prefilling the ContactForm Screen
	 * @param cc	The String representing the Country Code
	 * @param number	The String representing the Mobile Number without country code
	 */
	public ContactForm(String cc,String number){
		// this() runs first and builds every field and command, so the two setString calls have
		// fields to fill.
		this();
		this.countryCode.setString(cc);
		this.mobile.setString(number);
	}
	
	/**
	 * The Constructor for Editting an existing ContactForm
	 * @param ce The Contact Entry for editing
	 */
	public ContactForm(ContactEntry ce){
		// This constructor repeats the layout instead of calling this(), because the title and
		// field settings differ. The name is UNEDITABLE, the country code label drops its no-plus
		// hint, and email uses EMAILADDR.
		super("Edit Contact");
		this.contactId = ce.id;
		
		contact = new TextField("Name", ce.name, 8, TextField.UNEDITABLE);
	    countryCode = new TextField("Country Code", ce.countryCode, 10, TextField.NUMERIC);
	    mobile = new TextField("Mobile No", ce.phoneNumber, 20, TextField.NUMERIC);
	    email = new TextField("Email", ce.email, 50, TextField.EMAILADDR);
	    
	    this.append(contact);
	    this.append(countryCode); 
	    this.append(mobile);
	    this.append(email);
	    
	    saveCommand = new Command("Save", Command.BACK, 1);
	    cancelCommand = new Command("Cancel", Command.OK, 1);
	    
	    this.addCommand(saveCommand);
	    this.addCommand(cancelCommand);
	    
	    this.setCommandListener(new ContactSaveListener());

	}
	
	
	/**
	* Used to get the name typed by the User for saving it in the RecordStore
	* @return	The Name of the contact
	*/
	public final String getName(){
		return this.contact.getString();		
	}
	
	
	/**
	* Used to get the countryCode typed by the User for saving it in the RecordStore
	* @return	The country code of the contact
	*/
	public final String getCountryCode(){
		String ccode =  this.countryCode.getString();		
		if(ccode == null){
			ccode ="";	
		}
		
		return ccode;
	}
	
	public final String getMobile(){		
		String mo = this.mobile.getString();	
		if(mo == null){
			mo ="";	
		}
		
		return mo;
	}
	
	
	/**
	* Used to get the email typed by the User for saving it in the RecordStore
	* @return	The Email Id of the contact
	*/
	public final String getEmail(){		
		String em = this.email.getString();	
		if(em == null){
			em ="";	
		}
				
		return em;
	}
	
}
