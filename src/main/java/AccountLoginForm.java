/*
 * Builds a login form for one of three account kinds, chosen by accountType 0, 1 or 2, and
 * prefills it from the first matching stored account. Entries from ImAccountStore are matched by
 * the mail-domain marker for that kind and split at the first space into login and password.
 * AccountListener handles the form's commands and reads the entered values back through getLoginId
 * and getPassword.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AccountLoginForm extends Form {    
    /**
     * Only 0, 1 and 2 set a title, field label and stored-account marker. Any other value leaves
     * the title and label empty and prefills nothing.
     */
    public int accountType;

    
    private TextField loginIdField;
    private TextField passwordField;
    

    
    public AccountLoginForm(int accountType) {
        super("");
        this.accountType = accountType;
        
        String login_label = "";
        if (accountType == 0) {
            super.setTitle("Google Account");
            login_label = "Gmail ID";
        } else if (accountType == 1) {
            super.setTitle("Yahoo Account");
            login_label = "Yahoo ID";
        } else if (accountType == 2) {
            super.setTitle("MSN Account");
            login_label = "Hotmail ID";
        }

        
        // Stored accounts are "<login> <password>" strings
        String cached_loginid = "";
        String cached_password = "";
        ImAccountStore store = new ImAccountStore();
        Vector accounts = store.listAccounts();
        if (accounts != null && accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                String acct = (String) accounts.elementAt(i);

                if (this.accountType == 0) {
                    if (acct.indexOf("@gmail") > -1) {
                        cached_loginid = acct.substring(0, acct.indexOf(" "));
                        cached_password = acct.substring(acct.indexOf(" ") + 1);
                        break;
                    }
                }
                else if (this.accountType == 1) {
                    if (acct.indexOf("@yahoo") > -1) {
                        cached_loginid = acct.substring(0, acct.indexOf(" "));
                        cached_password = acct.substring(acct.indexOf(" ") + 1);
                        break;
                    }
                }
                else if (this.accountType == 2) {
                    if (acct.indexOf("@hotmail") > -1) {
                        cached_loginid = acct.substring(0, acct.indexOf(" "));
                        cached_password = acct.substring(acct.indexOf(" ") + 1);
                        break;
                    }
                }
            }
        }

        
        this.loginIdField = new TextField(login_label, cached_loginid, 30, TextField.EMAILADDR);
        this.passwordField = new TextField("Password", cached_password, 30, TextField.PASSWORD);
        
        
        append(this.loginIdField);
        append(this.passwordField);

        
        // Save uses type BACK while Cancel and MainMenu use type OK, all at priority 1, which
        // decides where the device places them.
        Command mnu_save_account = new Command("Save", Command.BACK, 1);
        super.addCommand(mnu_save_account);
        Command mnu_cancel = new Command("Cancel", Command.OK, 1);
        super.addCommand(mnu_cancel);
        Command mnu_mainmenu = new Command("MainMenu", Command.OK, 1);
        super.addCommand(mnu_mainmenu);

        super.setCommandListener(new AccountListener());
    }
    
    
    public final String getLoginId() {
        return this.loginIdField.getString();
    }    
    
    public final String getPassword() {
        return this.passwordField.getString();
    }
}
