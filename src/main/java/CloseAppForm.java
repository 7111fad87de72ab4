/*
 * Asks whether to minimize or terminate the application, with the choice read back through
 * getSelectedOption. The Done and MainMenu commands go to an ExitCommandListener.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class CloseAppForm extends Form
{
    private ChoiceGroup actionChoice;
    private Command doneCommand, mainMenuCommand;

	public CloseAppForm()
	{
        super("Close Application");

        actionChoice  = new ChoiceGroup(" ", ChoiceGroup.EXCLUSIVE, new String[] { "Minimize", "Terminate " }, null);

        super.append("Select Minimize to run in background\r\n");
		super.append("Select Terminate to exit");
        super.append(actionChoice);

		doneCommand = new Command("Done",Command.BACK,1);
        mainMenuCommand = new Command("MainMenu",Command.OK ,1);
        addCommand( doneCommand );
        addCommand( mainMenuCommand );
        setCommandListener(new ExitCommandListener());
	}

    public final String getSelectedOption()
    {
    	// An exclusive group always has one entry selected, so the index is valid. The "Terminate
    	// " label keeps its trailing space, so callers must compare against it exactly.
    	return actionChoice.getString(actionChoice.getSelectedIndex());
    }
}
