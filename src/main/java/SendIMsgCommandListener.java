/*
 * Handles the commands of SendIMsgMenu, the screen for choosing how to message a group of
 * contacts. Back returns to the open chat for that exact contacts array, or to the online contacts
 * list if there is none. Select opens the text, voice, picture or video composer, and each
 * receives the same contacts array as its recipients. Labels are matched by prefix, so any label
 * starting with "Back" or "Select" takes that branch.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SendIMsgCommandListener implements CommandListener {

    public final void commandAction(Command command, Displayable displayable) {
        String label = command.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        // The displayable is always cast to SendIMsgMenu, so this listener fits only that screen.
        SendIMsgMenu menu = (SendIMsgMenu) displayable;
        // The contacts array is read from the menu's own field, and that array instance is both
        // the chat lookup key and the composers' recipient list.
        String contacts[] = menu.contacts;
        if (label.startsWith("Back")) {
            Hashtable tab = null;
            // "IM_CHAT" maps contact arrays to open chats. A Hashtable compares arrays by
            // identity, so only this same array instance finds an existing chat.
            if (ObjectRegistry.get("IM_CHAT") != null && ((Hashtable) ObjectRegistry.get("IM_CHAT")).containsKey(contacts)) {
                tab = (Hashtable) ObjectRegistry.get("IM_CHAT");
                ChatForm chatForm = (ChatForm) tab.get(contacts);
                midlet.showScreen(chatForm);
            } else {
                // With no open chat for these contacts, Back goes to the online contacts list.
                midlet.showScreen(OnlineContactsList.getInstance());
            }
            return;
        } else if (label.startsWith("Select")) {
            // The same screen is also read as a List, so SendIMsgMenu has to be a List whose row
            // texts begin with the message type names.
            List list = (List) displayable;
            int selectedIndex = list.getSelectedIndex();
            String selectedItem = list.getString(selectedIndex);
            // The message type is chosen by the prefix of the selected row's text; a row matching
            // no prefix does nothing.
            if (selectedItem.startsWith("Text")) {
                // Each composer receives the menu's array itself; no copy is made here.
                MessageTextBox messageTextBox = new MessageTextBox(contacts);
                midlet.showScreen(messageTextBox);
            } else if (selectedItem.startsWith("Voice")) {
                VoiceMessageForm voiceRecorderForm = new VoiceMessageForm(contacts);
                midlet.showScreen(voiceRecorderForm);
            } else if (selectedItem.startsWith("Picture")) {
                CameraForm cameraForm = new CameraForm(contacts);
                midlet.showScreen(cameraForm);
            } else if (selectedItem.startsWith("Video")) {
                VideoMessageForm videoForm = new VideoMessageForm(contacts);
                midlet.showScreen(videoForm);
            }
        }
    }  //public final void commandAction(Command command, Displayable displayable)

}  //public final class SendIMsgCommandListener implements CommandListener
