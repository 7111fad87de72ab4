/*
 * Builds the two-row Inbox menu, each row labelled with a message count from NewMessageStore or
 * SavedMessageStore. Counts are read when the list is built and again on refreshCounts. A store
 * that cannot be read counts as zero instead of failing the screen. Handling a selected row is
 * left to InboxMenuCommandListener, which matches the row text by prefix.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Shows new messages from NewMessageStore at index 0 and saved messages from SavedMessageStore at index
 * 1.
 */
public final class InboxMenuList extends List {

    private Command selectCommand, mainMenuCommand;

    public InboxMenuList() {
        super("Inbox", List.IMPLICIT);
        super.setFitPolicy(List.TEXT_WRAP_OFF);
        int new_msg_count = countNewMessages();
        int saved_msg_count = countSavedMessages();

        super.append("New [" + new_msg_count + "]", null);
        super.append("Saved [" + saved_msg_count + "]", null);
        selectCommand = new Command("Select", Command.BACK, 1);
        mainMenuCommand = new Command("MainMenu", Command.OK, 1);

        super.addCommand(selectCommand);
        super.addCommand(mainMenuCommand);
        super.setCommandListener(new InboxMenuCommandListener());

    }  //public InboxMenuList()

    /**
     * A read failure is logged and counted as zero messages.
     */
    private static int countSavedMessages() {
        SavedMessageStore store;
        Vector messages = null;
        int totalNewMessages = 0;

        try {
            store = new SavedMessageStore();
            messages = store.listMessages();
        } catch (Exception e) {
            AppLog.log("Error reading saved messages: " + e.toString());
        }

        // messages stays null if the read threw, so the count is 0.
        if (messages != null) {
            totalNewMessages = messages.size();
        }
        return totalNewMessages;
    }  //private int countSavedMessages()

    /**
     * Returns 0 when the store cannot be read or holds no messages.
     */
    private static int countNewMessages() {
        NewMessageStore store;
        Vector messages = null;

        try {
            store = new NewMessageStore();
            messages = store.listMessages();
        } catch (Exception e) {
            AppLog.log("Error reading new messages: " + e.toString());
        }

        // NewMessageStore.listMessages returns null for an empty store and skips deleted records,
        // so this counts live messages only.
        if (messages == null || messages.size() <= 0) {
            return 0;
        } else {
            return messages.size();
        }
    }  //private int countNewMessages()

    /**
     * Relies on the two rows built in the constructor, at indexes 0 and 1.
     */
    public final void refreshCounts() {
        int new_msg_count = countNewMessages();
        int saved_msg_count = countSavedMessages();
        // The longer labels still start with "New" and "Saved", which is all
        // InboxMenuCommandListener checks.
        super.set(0, "New Messages [" + new_msg_count + "]", null);
        super.set(1, "Saved Messages [" + saved_msg_count + "]", null);
    }
}
