/*
 * On any command from the PictureSmsForm, queues its picture in the outbox, moves the next network
 * check to now, and returns to the main menu with nothing preselected.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This class represents the listener for the command on the PictureSmsForm
 * 
 * 
 */
public final class SendResultListener implements CommandListener {
    
    /**
     * Overridden method
     * 
     * @param command The command
     * 
     * @param disp The PictureSmsForm
     */
    public final void commandAction(Command command, Displayable disp) {
        PictureSmsForm pictureForm = (PictureSmsForm) disp;

        OutboxLog outLog = new OutboxLog();
        // Outbox type 6 marks a puzzle and 2 a plain picture; the picture name is passed as the
        // third argument.
        int type = pictureForm.isPuzzle() ? 6 : 2;
        outLog.logOutgoing(type, pictureForm.pictureData, pictureForm.pictureName);

        //Set the time to current so that messages are sent out immediately
        Networker.setNextCheckTime(-1);

        //Go back to Main Menu
        ((IMMidlet) ObjectRegistry.get("IMMIDLET")).showScreen(new MainMenuScreen(null));
    }
}
