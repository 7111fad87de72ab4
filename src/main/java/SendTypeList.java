/*
 * Builds an implicit list for choosing a content type, titled by mode, with Select and MainMenu
 * commands handled by a SendTypeListener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class SendTypeList extends List
{
	private Command selectCommand = null;
	
	private Command mainMenuCommand = null;
	
	public int mode = -1;
	
	public SendTypeList(int mode)
	{
		super("", List.IMPLICIT);
		
		this.mode = mode;
		
		// Both branches add the same four items, which the listener matches by label prefix. Here
		// mode only changes the title; the listener reads it later to choose the next screen.
		if(mode == 0 || mode == 2)
		{
			this.setTitle("Send Message");
			
			append("Text", null);
			
			append("Voice", null);
			
			append("Picture", null);

			append("Video", null);
		}
		else
		{
			this.setTitle("Send Email");
			
			append("Text", null);

			append("Voice", null);
			
			append("Picture", null);

			append("Video", null);
		}



		selectCommand = new Command("Select", Command.BACK, 1);
		
		mainMenuCommand = new Command("MainMenu", Command.OK, 1);
		
		this.addCommand(selectCommand);

		this.addCommand(mainMenuCommand);

		SendTypeListener listener = new SendTypeListener();

		this.setCommandListener(listener);
	}


}
