/*
 * Handles the commands on the account login form. "Save" checks the entered id and password
 * against the selected provider number. If they pass, it stores them through ImAccountStore and
 * opens AccountTypeList. "Cancel" returns to AccountList, and any other label opens the main menu
 * with its IM entry passed in. Each failed check shows an error alert that stays until dismissed
 * and returns without saving, so one press reports at most one problem.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/*
 * This class represents the listeners for Account login screen
 */

public final class AccountListener implements CommandListener {
    public AccountListener() {
    }
    
    /**
     * The callback method for the commands.
     *
     */
    public final void commandAction(Command c, Displayable d) {
        // Commands are routed by their label text, so a command whose label changes falls through
        // to the final else and opens the main menu.
        String label = c.getLabel();
        
        if(label.equals("Save")) {
            IMMidlet mainMidlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
            // The cast holds only while this listener is attached to an AccountLoginForm; a "Save"
            // command on any other screen would throw ClassCastException.
            AccountLoginForm loginForm = (AccountLoginForm) d;
            String loginId = loginForm.getLoginId();
            String loginPwd = loginForm.getPassword();
            // accountType selects the domain rule below: values 0, 1 and 2 each require that
            // provider's "@domain." marker somewhere in the id. Any other value skips the domain
            // check entirely.
            int providerId = loginForm.accountType;
            
            if(loginId == null || loginId.trim().length() == 0) {
                Alert a = new Alert("", "Please enter a valid account name", null, AlertType.ERROR);
                a.setTimeout(Alert.FOREVER);
                mainMidlet.showAlert(a);
                return;
            } else if(loginId != null && loginId.trim().length() > 0) {
                if(providerId == 0) {
                    if(loginId.indexOf("@gmail.") == -1) {
                        Alert a = new Alert("", "Please enter full Gmail ID ex: abc@gmail.com", null, AlertType.ERROR);
                        a.setTimeout(Alert.FOREVER);
                        mainMidlet.showAlert(a);
                        return;
                    }
                } else if(providerId == 1) {
                    if(loginId.indexOf("@yahoo.") == -1) {
                        Alert a = new Alert("", "Please enter full Yahoo ID ex: abc@yahoo.com", null, AlertType.ERROR);
                        a.setTimeout(Alert.FOREVER);
                        mainMidlet.showAlert(a);
                        return;
                    }
                } else if(providerId == 2) {
                    if(loginId.indexOf("@hotmail.") == -1) {
                        Alert a = new Alert("", "Please enter full Hotmail ID ex: abc@hotmail.com", null, AlertType.ERROR);
                        a.setTimeout(Alert.FOREVER);
                        mainMidlet.showAlert(a);
                        return;
                    }
                }
            }
            
            // The password is checked only after the id passes. A whitespace-only value counts as
            // empty, but the untrimmed value is what gets saved.
            if(loginPwd == null || loginPwd.trim().length() == 0) {
                Alert a = new Alert("", "Please enter valid password", null, AlertType.ERROR);
                a.setTimeout(Alert.FOREVER);
                mainMidlet.showAlert(a);
                return;
            } else {
                ImAccountStore.saveAccount(loginId, loginPwd);
                mainMidlet.showScreen(new AccountTypeList());
            }
        } else if(label.equals("Cancel")) {
            IMMidlet mainMidlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
            mainMidlet.showScreen(new AccountList());
        } else {
            IMMidlet mainMidlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
            mainMidlet.showScreen(new MainMenuScreen("IM Y! Google MSN"));
        }
    }
}
