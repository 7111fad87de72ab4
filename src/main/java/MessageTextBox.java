/*
 * A text box of up to 5000 characters for writing a message to the given recipients. Send and
 * Cancel are handled by a ChatCommandListener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessageTextBox extends TextBox
{
	public String[] recipients;
	private Command sendCommand,cancelCommand;

    public MessageTextBox(String[] recipients)
    {
    	super("IMsg Text","",5000,TextField.ANY);
    	this.recipients = recipients;
    	sendCommand = new Command("Send",Command.BACK,1);
		cancelCommand = new Command("Cancel",Command.OK,1);
    	addCommand(sendCommand);
		addCommand(cancelCommand);
		setCommandListener(new ChatCommandListener());
    }

    public final byte[] getMessageBytes()
    {
      // The bytes use the platform default character encoding.
      return this.getString().getBytes();
    }
}
