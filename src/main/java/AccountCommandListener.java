/*
 * Handles the commands of the account list screen: logging selected accounts in or out, adding,
 * editing or deleting accounts, and moving to the contacts or main menu screens. The midlet is
 * fetched from ObjectRegistry under "IMMIDLET" and used to show every screen and alert. Login
 * matches each selected account against the stored entries, which hold an account and its password
 * separated by a space, and passes the pair to MessageQueue. Both Login and Logout read the Vector
 * of active accounts kept in ObjectRegistry under "IM_ACT" to decide what to do with each selected
 * account.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AccountCommandListener implements CommandListener {

    public AccountCommandListener() {
    }

    /**
     * The label decides the action, so the command labels set on the account screens must match
     * these strings exactly. Login, Logout, Edit and Delete cast the screen to AccountList, so
     * those commands must only be attached to that list.
     */
    public final void commandAction(Command cmd, Displayable screen) {
        String label = cmd.getLabel();

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        if (label.equals("Login")) {
            AccountList accountList = (AccountList) screen;

            ImAccountStore store = new ImAccountStore();
            Vector stored = store.listAccounts();
            int loginCounter = 0;
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.isSelected(i)) {
                    loginCounter++;

                    String account = accountList.getString(i);

                    boolean running = false;
                    // An account already in the active list is not queued again, and the user gets
                    // an alert that stays until dismissed.
                    if (ObjectRegistry.get("IM_ACT") != null) {
                        Vector active = (Vector) ObjectRegistry.get("IM_ACT");

                        for (int j = 0; j < active.size(); j++) {
                            if (account.equals(active.elementAt(j))) {
                                running = true;

                                Alert alert = new Alert("", account + " is already logged in.", null, AlertType.INFO);
                                alert.setTimeout(Alert.FOREVER);
                                midlet.showAlert(alert);
                                break;
                            }
                        }
                    }

                    if (!running) {
                        String password = null;
                        String storedAccount;

                        for (int j = 0; j < stored.size(); j++) {
                            storedAccount = (String) stored.elementAt(j);

                            // The match is by prefix, and the first matching entry wins. If no
                            // entry matches, password stays null and nothing is queued for this
                            // account.
                            if (storedAccount.startsWith(account)) {
                                password = storedAccount.substring(storedAccount.indexOf(" ") + 1);
                                break;
                            }
                        }

                        if (account != null && password != null) {
                            MessageQueue.addLogin(account, password);
                        }
                    }
                }//end if
            }//end for

            // Once at least one account was selected, LoginForm is shown, even when every selected
            // account was already logged in.
            if (loginCounter <= 0) {
                Alert alert = new Alert("", "Please select at least one account to Login", null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert);
            } else {
                midlet.showScreen(new LoginForm());
            }
        } else if (label.equals("Logout")) {
            AccountList accountList = (AccountList) screen;

            int loginCounter = 0;
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.isSelected(i)) {
                    loginCounter++;

                    String account = accountList.getString(i);

                    boolean running = false;
                    if (ObjectRegistry.get("IM_ACT") != null) {
                        Vector active = (Vector) ObjectRegistry.get("IM_ACT");

                        for (int j = 0; j < active.size(); j++) {
                            if (account.equals(active.elementAt(j))) {
                                running = true;
                                break;
                            }
                        }
                    }

                    if (running) {
                        MessageQueue.addText(account);
                        OnlineContactsList.getInstance().removeContactsMatching(account.substring(account.indexOf("@")));

                    }
                }//end if
            }//end for

            if (loginCounter == 0) {
                Alert alert = new Alert("", "Please select at least one account to Login", null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                midlet.showAlert(alert);
            } else if (ObjectRegistry.get("IM_ACT") == null || ((Vector) ObjectRegistry.get("IM_ACT")).size() == 0) {
                //All are logged out.
                midlet.showScreen(new MainMenuScreen("IM Y! Google MSN"));
            }
        } else if (label.equals("Add")) {
            midlet.showScreen(new AccountTypeList());
        } else if (label.equals("Edit")) {
            AccountList accountList = (AccountList) screen;
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.isSelected(i)) {
                    String account = accountList.getString(i);
                    AccountLoginForm form = null;
                    // The form type comes from a substring of the account name: yahoo gives 1,
                    // gmail 0 and hotmail 2. Any other name leaves form null, which showScreen
                    // ignores.
                    if (account.indexOf("yahoo") > -1) {
                        form = new AccountLoginForm(1);
                    } else if (account.indexOf("gmail") > -1) {
                        form = new AccountLoginForm(0);
                    } else if (account.indexOf("hotmail") > -1) {
                        form = new AccountLoginForm(2);
                    }
                    midlet.showScreen(form);
                    // Only the first selected account is edited.
                    return;
                }
            }
        } else if (label.equals("Delete")) {
            AccountList accountList = (AccountList) screen;
            ImAccountStore store = new ImAccountStore();
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.isSelected(i)) {
                    String account = accountList.getString(i);
                    store.removeAccount(account);
                }
            }
            // A new AccountList is built so the deleted accounts no longer appear.
            midlet.showScreen(new AccountList());
        } else if (label.equals("MyContacts")) {
            midlet.showScreen(OnlineContactsList.getInstance());
        } else if (label.equals("MainMenu")) {
            midlet.showScreen(new MainMenuScreen("IM Y! Google MSN"));
        }
    }
}
