/*
 * Routes a main menu selection by reading the selected item's text and opening the matching
 * screen. Settings is always reachable. Every other item requires stored credentials; without
 * them, an alert tells the user to wait for activation. Each branch builds a new screen object and
 * returns.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/*
 * Listener for MainMenu
 *
 */

public final class MainMenuListener implements CommandListener {
    public MainMenuListener() {
    }
    /**
     * The callback method for the commands.
     *
     */
    public final void commandAction(Command c, Displayable d) {
        // The cast assumes the menu is a List. With no selection, getSelectedIndex returns -1 and
        // getString then throws.
        List menu = (List) d;
        int index = menu.getSelectedIndex();
        // Most items must match exactly. Inbox, Search and Invite match by prefix, so labels that
        // start with those words but carry extra text still route correctly.
        String item = menu.getString(index);
        IMMidlet mainMidlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
        
        if(item.equals("Settings")) {
            SettingsList sl = new SettingsList(null);
            mainMidlet.showScreen(sl);
            return;
        } else {
            SettingsStore sStore = new SettingsStore();
            String[] creds = sStore.getCredentials();
            // A first credential equal to "UNameIsStillNull" is treated the same as missing
            // credentials, i.e. the account is not yet activated.
            if(creds == null || (creds != null && creds[0].equals("UNameIsStillNull"))) {
                Alert a = new Alert("", "Please wait for your account to be activated to use MobiChat. To re-register, go to Settings->Reactivate", null, AlertType.INFO);
                a.setTimeout(Alert.FOREVER);            
                mainMidlet.showAlert(a);
                return;
            } else {
                if(item.equals("IM Y! Google MSN")) {
                    mainMidlet.showScreen(new ImWelcomeCanvas());
                    return;
                } else if(item.equals("Send Message")) {
                    mainMidlet.showScreen(new RecipientForm());
                    return;
                } else if(item.equals("Send Email")) {
                    // The SendTypeList constructor can throw; its message is shown in an alert and
                    // the menu stays in place.
                    try {
                        SendTypeList stl = new SendTypeList(1);
                        mainMidlet.showScreen(stl);
                    } catch(Exception e) {
                        Alert al = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
                        al.setTimeout(Alert.FOREVER);
                        mainMidlet.showAlert(al);
                    }
                    return;
                } else if(item.startsWith("Inbox")) {
                    mainMidlet.showScreen(new InboxMenuList());
                    return;
                } else if(item.equals("Refresh")) {
                    ReconcileForm rf = new ReconcileForm();
                    mainMidlet.showScreen(rf);
                    return;
                } else if(item.equals("Contacts")) {
                    ContactsListForm cl = new ContactsListForm();
                    mainMidlet.showScreen(cl);
                    return;
                } else if(item.startsWith("Search")) {
                    mainMidlet.showScreen(new SearchFriendForm());
                    return;
                } else if(item.startsWith("Invite")) {
                    mainMidlet.showScreen(new InviteFriendForm());
                    return;
                } else if(item.equals("Close")) {
                    mainMidlet.showScreen(new CloseAppForm());
                    return;
                }
            }
        }
    }
}
