/*
 * Offers the four kinds of instant message, text, voice, picture and video, for the given
 * contacts. SendIMsgCommandListener handles the choice.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class SendIMsgMenu extends List {

    private Command selectCommand;
    private Command backCommand;
    public String[] contacts;

    /**
     * Public constructor
     * @param contacts An array containing all the buddies name for the conversation
     */
    public SendIMsgMenu(String[] contacts) {
        super("Send IMsg", List.IMPLICIT);
        // The array is stored as given, so later changes to it by the caller show through here.
        this.contacts = contacts;

        // The entries are at indexes 0 to 3 in this order, so adding or reordering entries changes
        // what each index means.
        super.append("Text IMsg", null);
        super.append("Voice IMsg", null);
        super.append("Picture IMsg", null);
        super.append("Video IMsg", null);

        selectCommand = new Command("Select", Command.BACK, 1);
        backCommand = new Command("Back", Command.OK, 1);

        addCommand(selectCommand);
        addCommand(backCommand);

        SendIMsgCommandListener listener = new SendIMsgCommandListener();
        setCommandListener(listener);

    }
}
