/*
 * Builds the recipient list for an email. The form shows a prompt and an address field, then one
 * line per recipient, then a "Select Next when done" hint as the last item once any recipient
 * exists. Starting recipients come from the comma-separated string stored under "TO" in
 * ObjectRegistry, and addRecipient appends more. RecipientsCommandListener handles the commands,
 * and nextAdded makes sure the Next command is added at most once.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EmailComposeForm extends Form {  

    private TextField recipientField;
    public Vector recipients;
    private boolean nextAdded = false;

    public EmailComposeForm() {
        super("Send Email");
        recipients = new Vector();
        super.append("Enter Email OR Select from Contacts");
        recipientField = new TextField("", "", 50, TextField.EMAILADDR);
        super.append(recipientField);

        if (ObjectRegistry.get("TO") != null) {
            String toAddresses = (String) ObjectRegistry.get("TO");
            // The added trailing comma lets the loop find the last address. For example, "a,b"
            // becomes "a,b,": p2=1 yields "a" and p1=2; p2=3 yields "b" and p1=4 equals the
            // length, so the loop ends.
            if (!toAddresses.endsWith(",")) {
                toAddresses += ",";
            }

            int p1 = 0, p2 = 0;
            String toUser;
            while (true) {
                p2 = toAddresses.indexOf(",", p1);
                if (p2 > -1) {
                    // Each piece is trimmed, and two commas in a row add an empty entry.
                    toUser = toAddresses.substring(p1, p2).trim();
                    recipients.addElement(toUser);
                    super.append(toUser + "\r\n");
                    
                } else {  //if(p2>-1)
                    break;
                }
                p1 = p2 + 1;
                if (p1 >= toAddresses.length()) {
                    break;
                }
            }  //while(true)
              
        }  //if(ObjectRegistry.get("TO")!=null)

        super.addCommand(new Command("Contacts", Command.BACK, 1));
        super.addCommand(new Command("Add", Command.OK, 1));
        if (recipients.size() > 0) {
            super.addCommand(new Command("Next", Command.OK, 1));
            nextAdded = true;
            super.append("Select Next when done\r\n");
        }
        super.addCommand(new Command("Cancel", Command.OK, 2));
        super.setCommandListener(new RecipientsCommandListener());

    }  //public EmailComposeForm()

    public final String getRecipientText() {
        return recipientField.getString();
    }

    public final void addRecipient(String emailId) {
        if (recipients.size() > 0) {
            // When recipients exist, the last item is the hint line. It is removed here and
            // appended again after the new address so that it stays last.
            super.delete(super.size() - 1);
        }
        recipients.addElement(emailId);
        super.append(emailId + "\r\n");

        super.append("Select Next when done\r\n");
        if (nextAdded == false) {
            super.addCommand(new Command("Next", Command.OK, 1));
            nextAdded = true;
        }
    }

    public final void clearRecipientField() {
        recipientField.setString("");
    }

}  //public final class EmailComposeForm extends Form
