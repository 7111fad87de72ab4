/*
 * Composes a text message. When the registry holds a string under "MSG_DATA", the box is prefilled
 * with it and titled "Forward message". Send, Cancel and MainMenu go to a TextComposeListener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SendTextBox extends TextBox
{
	private Command sendCommand,cancelCommand,mainMenuCommand;

	public SendTextBox()
	{
    	super("","",5000,TextField.ANY);

    	// Only presence is checked here; the value must be a String, or the cast below throws
    	// ClassCastException.
    	if(ObjectRegistry.get("MSG_DATA") != null)
    	{
    		this.setTitle("Forward message");
    		this.setString((String)ObjectRegistry.get("MSG_DATA"));
    	}
    	else
    	{
    		this.setTitle("Send Text message");
    	}

    	sendCommand = new Command("Send",Command.BACK,1);
		cancelCommand = new Command("Cancel",Command.OK,1);
		mainMenuCommand = new Command("MainMenu",Command.OK,1);
    	addCommand(sendCommand);
		addCommand(cancelCommand);
		addCommand( mainMenuCommand );
		setCommandListener(new TextComposeListener());
	}

    public final byte[] getMessageBytes()
    {
    	// The bytes use the platform default character encoding.
    	return this.getString().getBytes();
    }
}
