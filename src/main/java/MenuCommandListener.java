/*
 * Handles the recipient form's commands. "Next" chooses the next screen from the recipient mode
 * and from whether message data is already held in ObjectRegistry under "MSG_DATA".
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MenuCommandListener implements CommandListener {

    public MenuCommandListener() {
    }

    public final void commandAction(Command cmd, Displayable screen) {
        String label = cmd.getLabel();

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        // The screen is cast to RecipientForm, so this listener must only be set on that form.
        if (label.equals("Next")) {
            RecipientForm recipForm = (RecipientForm) screen;
            int recipientMode = recipForm.getRecipientType();
            boolean suppress = false;
            if (ObjectRegistry.get("MSG_DATA") != null) {
                suppress = true;
            }

            // Mode 0 goes to RecipientListForm(0) or SendTypeList(0). Any other mode goes to
            // AddRecipientsForm or SendTypeList(2). Existing message data skips the send-type
            // list.
            if (recipientMode == 0) {
                if (suppress) {
                    midlet.showScreen(new RecipientListForm(0));
                } else {
                    midlet.showScreen(new SendTypeList(0));
                }
            } else {
                if (suppress) {
                    midlet.showScreen(new AddRecipientsForm());
                } else {
                    midlet.showScreen(new SendTypeList(2));
                }
            }
        } else {
            //Back
            midlet.showScreen(new MainMenuScreen("Send Message"));
        }
    }
}
