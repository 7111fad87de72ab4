/*
 * Lets the user enter a sync interval in minutes, pre-filled with the value currently in
 * SettingsStore, and exposes the entry through getFrequency. Save, Cancel and Back are always
 * added, and MainMenu is added only when ObjectRegistry has no "FIRST_TIME" entry. A
 * SettingsCommandListener handles every command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * ask user for certain time period in minutes 
 * to poll server to fetch messages
 */

public final class RefreshTimeForm extends Form {
	
	//save command
	private Command saveCommand;
	
	//cancel command
	private Command cancelCommand;
	
	//back cohmand
	private Command backCommand;
	
	//main mneu
	private Command mainMenuCommand;	
	
	//frequency field
	private TextField frequencyField;
	
	/**
	 * ctor
	 */
	public RefreshTimeForm() {
		super("Refresh Time");
		
		//read default frequency, if any
		String strFrequency = getSavedFrequency();
		
		//store frequency in local field
		frequencyField = new TextField("Frequency (mins)", strFrequency, 2, TextField.NUMERIC);
		
		// The field accepts at most 2 digits, such as "15". The saved value becomes its initial
		// text, and TextField rejects initial text longer than its maximum size or not numeric.
		this.append(frequencyField);
		this.append("Please set the time interval to synchronize with server to send and receive messages.");
		
		//save command
		saveCommand = new Command("Save", Command.BACK, 1);
		
		//cancel command
		cancelCommand = new Command("Cancel", Command.OK, 1);

		//back command
		backCommand = new Command("Back", Command.OK, 1);
		
		this.addCommand(saveCommand);
		this.addCommand(cancelCommand);
		this.addCommand(backCommand);
		
		//show main menu command only if NOT first
		//time activation
		if(ObjectRegistry.get("FIRST_TIME")==null) {
		
			mainMenuCommand = new Command("MainMenu", Command.OK, 1);		
			this.addCommand(mainMenuCommand);			
		}
		
		//listener
		this.setCommandListener(new SettingsCommandListener());
	}
	
	public final String getFrequency() {
		// The raw text is returned and may be empty, so parsing it into a number is left to the
		// caller.
		return frequencyField.getString();
	}
	
	private static String getSavedFrequency() {
		// A new SettingsStore is created on each call, and its getValue result is returned
		// unchanged.
		SettingsStore store = new SettingsStore();
		String strFrequency = store.getValue();
		return strFrequency;
	}	

}
