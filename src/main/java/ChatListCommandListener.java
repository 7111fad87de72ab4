/*
 * Routes the commands of OnlineContactsList by label. Chat opens the conversation with the
 * selected contact, while Group IM, IMAccounts and MainMenu each open a new screen. Open chats are
 * kept in a Hashtable registered under "IM_CHAT" and keyed by contact address, so choosing the
 * same contact again shows the same ChatForm. A label matching none of the cases does nothing.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listens to commands on the OnlineContactsList
 */
public final class ChatListCommandListener implements CommandListener {

    public final void commandAction(Command command, Displayable displayable) {
        String label = command.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        OnlineContactsList list = (OnlineContactsList) displayable;

        if (label.equals("Chat")) {
            int index = list.getSelectedIndex();
            String address = list.getAddress(index);

            // Reuse the open chat with this contact, or start one
            Hashtable chats = (Hashtable) ObjectRegistry.get("IM_CHAT");
            // The shared table is created on first use and registered, so later lookups anywhere
            // see the same instance.
            if (chats == null) {
                chats = new Hashtable();
                ObjectRegistry.put("IM_CHAT", chats);
            }
            ChatForm chatForm = (ChatForm) chats.get(address);
            if (chatForm == null) {
                chatForm = new ChatForm(address);
                chats.put(address, chatForm);
            }

            list.clearAwayAt(index);
            midlet.showScreen(chatForm);
        } else if (label.equals("Group IM")) {
            midlet.showScreen(new GroupSelectList(list.contactLabels));
        } else if (label.equals("IMAccounts")) {
            midlet.showScreen(new AccountList());
        } else if (label.equals("MainMenu")) {
            midlet.showScreen(new MainMenuScreen("IM Y! Google MSN"));
        }
    }
}
