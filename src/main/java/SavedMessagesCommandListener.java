/*
 * Handles the commands of SavedMessagesList. Back and MainMenu leave for the main menu before the
 * selection is read. Every other command takes the header of the selected row, whose first
 * space-separated field is the sender and whose second is the numeric message type. Open and
 * Forward read the stored bytes by that header, and Delete removes them and rebuilds the list.
 * Reply and Forward pass the recipient, content or type to the next screen through the
 * ObjectRegistry entries "TO", "MSG_DATA" and "TYPE".
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStoreFullException;

/**
 * This class represents the listener for different commands on the SavedMessagesList
 * 
 * 
 */
public final class SavedMessagesCommandListener implements CommandListener {

    /**
     * Overridden method
     * 
     * @param command
     *            The command
     * 
     * @param disp
     *            The Inbox screen
     */
    public final void commandAction(Command command, Displayable disp) {

        String commandName = command.getLabel();

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        // Checked before the cast and the selection below, so these two work even when the list
        // shows only "No messages" and holds no headers.
        if (commandName.equals("Back")) {
            midlet.showScreen(new MainMenuScreen("Inbox"));
            return;
        }

        if (commandName.equals("MainMenu")) {
            // MainMenu
            midlet.showScreen(new MainMenuScreen("Inbox"));
            return;
        }

        // The list adds Open, Reply, Forward and Delete only when it has messages, so by here the
        // selected row has a header.
        SavedMessagesList inbox = (SavedMessagesList) disp;

        int index = inbox.getSelectedIndex();

        String msgHeader = inbox.getMessage(index);

        if (commandName.equals("Open")) {
            try {
            	// The type sits between the first and second spaces: for "+15550999 0
            	// 10.00.00:12.01.2026" the spaces are at 9 and 11, giving "0". A header with fewer
            	// than two spaces makes substring throw, and the catch turns that into the error
            	// alert.
            	int msgTypeDelim1 = msgHeader.indexOf(" ");
            	int msgTypeDelim2 = msgHeader.indexOf(" ", msgTypeDelim1 + 1);
            	
            	String msgType = msgHeader.substring(msgTypeDelim1 + 1, msgTypeDelim2);
            	int iMsgType = Integer.parseInt(msgType);
            	
                SavedMessageStore store = new SavedMessageStore();
                byte[] contents = store.readMessage(msgHeader);
                //Send to MessageForm to display
                if(iMsgType == 6) {
                    midlet.showScreen(new PuzzleCanvas(msgHeader,contents));
                } else {
                MessageForm msgForm = new MessageForm(msgHeader, contents, iMsgType, false);
                midlet.showScreen(msgForm);
                }
            

            } catch (Exception e) {
                AppLog log = new AppLog();
                
               log.log("Error opening message: "
                		+ e.toString());

                Alert alert = new Alert(
                    "",
                    "Error opening message. Please email contact@talkwave.example",
                    null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert);
                return;
            }
        }

        if (commandName.equals("Delete")) {

            // Delete message
            Alert alert = null;
            try {

                // The ticker is set on the current screen before the deletion; on success a
                // freshly built list replaces that screen.
                disp.setTicker(new Ticker("DELETING. PLEASE WAIT..."));

                SavedMessageStore store = new SavedMessageStore();
                store.deleteMessage(msgHeader);
                // The list is rebuilt instead of having a row removed, so its rows and header
                // vector are read again from the store and stay aligned.
                SavedMessagesList inboxList = new SavedMessagesList();
                midlet.showScreen(inboxList);
                return;

            } catch (RecordStoreFullException e) {
                AppLog log = new AppLog();
                log.log("Error deleting saved message: "
                        + e.toString());
                alert = new Alert("Error",
                                  "Unable to delete. Disk full error", null,
                                  AlertType.ERROR);
            } catch (Exception e) {
                AppLog log = new AppLog();
                log.log("Error deleting saved message: "
                        + e.toString());
                alert = new Alert("Error", "Unable to delete. Disk error",
                                  null, AlertType.ERROR);
            }

            // alert is never null here, because success returns early and both catch branches
            // assign it; a full store gets its own wording.
            alert.setTimeout(Alert.FOREVER);
            midlet.showAlert(alert);
        }

        if (commandName.equals("Reply")) {

            // The recipient is the sender field before the first space. With ':' the reply goes to
            // SendTextBox, whose listener sends plain SMS to such recipients; with '@' it goes to
            // the email send types; anything else goes to the SMS or IM types.
            int finIdx = msgHeader.indexOf(" ");
            String to = msgHeader.substring(0, finIdx);

            ObjectRegistry.put("TO", to);

            Displayable nextForm = null;

            if (to.indexOf(":") > -1) {

                nextForm = new SendTextBox();

            } else if (to.indexOf("@") > -1) {
                nextForm = new SendTypeList(1); //Email Message
            } else {
                nextForm = new SendTypeList(0); //SMS or IM Message
            }
            midlet.showScreen(nextForm);
            return;
        }

        if (commandName.startsWith("Forward")) {

            // Only "Forward-SMS" goes to RecipientForm; any other label starting with "Forward",
            // such as "Forward-Email", goes to EmailComposeForm.
            boolean sms = commandName.equals("Forward-SMS");

            int typeDelim1 = msgHeader.indexOf(" ");
            int typeDelim2 = msgHeader.indexOf(" ", typeDelim1 + 1);

            String msgTypeStr = msgHeader.substring(typeDelim1 + 1, typeDelim2);
            int msgType = Integer.parseInt(msgTypeStr);

            SavedMessageStore store = new SavedMessageStore();

            byte[] content = new byte[0];
            try {
                content = store.readMessage(msgHeader);
            } catch (Exception e) {
                AppLog log = new AppLog();
                log
                    .log("Error reading saved message: " +
                         e.toString());

                Alert alert = new Alert(
                    "",
                    "Unable to get message. Disk error. Try later.", null,
                    AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert);
                return;
            }

            // Reached only after a successful read, since the failure path returns, so the empty
            // default content never gets into the registry.
            ObjectRegistry.put("MSG_DATA", content);
            ObjectRegistry.put("TYPE", new Integer(msgType));

            Displayable nextForm = null;

            if (sms) {
                nextForm = new RecipientForm();
            } else {
                nextForm = new EmailComposeForm();
            }
            midlet.showScreen(nextForm);
            return;
        }
    }

}
