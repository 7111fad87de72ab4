/*
 * Handles commands on the recipient picker. "Done" joins the selected contacts into a
 * comma-separated string: "+" plus country code and number when filterMode is 0, otherwise email
 * addresses. It then acts on that string in one of three ways. In mode 1 it appends to the TO
 * entry and opens the email composer. If content is already waiting under MSG_DATA, it sends it
 * with TYPE. Otherwise it stores TO and opens the composer chosen by TYPE. The ObjectRegistry keys
 * TO, MSG_DATA and TYPE are state shared with the composing screens.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/*
 * This class represents the listeners for Recipient select/cancel commands
 */

public final class RecipientSelectListener implements CommandListener {
    public RecipientSelectListener() {
    }
    
    /**
     * The callback method for the commands.
     *
     */
    public final void commandAction(Command c, Displayable d) {
        String label = c.getLabel();
        IMMidlet mainMidlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");        
        
        if(label.equals("Done")) {
            // Count the selected recipients
            int count = 0;
            
            RecipientListForm recipientListForm = (RecipientListForm)d;
            StringBuffer sb = new StringBuffer();

            // Each selected entry's display string is used to look up its ContactEntry, and the
            // code assumes a match is found.
            for(int cntr=0; cntr<recipientListForm.size(); cntr++) {
                if(recipientListForm.isSelected(cntr)) {
                    String name = recipientListForm.getString(cntr);
                    
                    ContactEntry ce = recipientListForm.findContact(name);
                    if(recipientListForm.filterMode == 0) {
                        // For example, country code "44" and number "1234" append "+441234,".
                        sb.append("+" + ce.countryCode + ce.phoneNumber);
                        sb.append(",");
                    } else {
                        sb.append(ce.email);
                        sb.append(",");
                    }
                    count++;
                }
            }
            
            if(count == 0) {
                Alert a = new Alert("", "Please select at least one recipient to send message.", null, AlertType.ERROR);
                a.setTimeout(Alert.FOREVER);
                mainMidlet.showAlert(a);
                return;
            }

            String to = sb.toString();
            // The trailing comma is removed, so "+441234,+445678," becomes "+441234,+445678".
            if(to.endsWith(",")) to = to.substring(0, to.length()-1);
            
            if(recipientListForm.filterMode == 1) {
                String temp = to;
                // An existing TO value is kept and the new addresses are appended, so picking
                // twice accumulates recipients.
                if(ObjectRegistry.get("TO") != null) temp = ((String)ObjectRegistry.get("TO")) + "," + to;
                ObjectRegistry.put("TO", temp);
                EmailComposeForm ecf = new EmailComposeForm();
                mainMidlet.showScreen(ecf);
                return;
            }

            // Content already stored under MSG_DATA is queued straight away. Both keys are then
            // removed so a later pick does not send it again.
            if(ObjectRegistry.get("MSG_DATA") != null) {
                int msgType = ((Integer)ObjectRegistry.get("TYPE")).intValue();
                byte[] data = (byte[])ObjectRegistry.get("MSG_DATA");
                OutboxLog.logOutgoing(msgType, data, to);

                ObjectRegistry.remove("MSG_DATA");
                ObjectRegistry.remove("TYPE");
                
                //Message submitted for delivery.
                Alert a = new Alert("", "Message submitted for delivery.", null, AlertType.CONFIRMATION);
                a.setTimeout(Alert.FOREVER);
                mainMidlet.showScreen(a);
                
                mainMidlet.showScreen(new SavedMessagesList());
            } else {
                ObjectRegistry.put("TO", to);
                // TYPE must already be set. 0 opens SendTextBox, 1 VoiceRecorderForm, 2
                // PictureComposeForm and 3 VideoRecordForm; any other value opens nothing.
                int msgType = ((Integer)(ObjectRegistry.get("TYPE"))).intValue();
                if(msgType == 0) {
                    mainMidlet.showScreen(new SendTextBox());
                } else if(msgType == 1) {
                    mainMidlet.showScreen(new VoiceRecorderForm());
                } else if(msgType == 2) {
                    mainMidlet.showScreen(new PictureComposeForm());
                } else if(msgType == 3) {
                    mainMidlet.showScreen(new VideoRecordForm(1));
                }
            }
            return;
        } else if(label.equals("Cancel")) {
            RecipientListForm recipientListForm = (RecipientListForm)d;
            // In phone mode, "Cancel" drops any pending message content. In other modes it returns
            // to the email composer and leaves TO as it is.
            if(recipientListForm.filterMode == 0) {
                if(ObjectRegistry.get("MSG_DATA") != null) {
                    ObjectRegistry.remove("MSG_DATA");
                    ObjectRegistry.remove("TYPE");
                }
                mainMidlet.showScreen(new MainMenuScreen("Send Message"));
            } else {
                mainMidlet.showScreen(new EmailComposeForm());
            }
            return;
        } else if(label.equals("Add Contact")) {
            mainMidlet.showScreen(new ContactForm());
            return;
        }
    }
}
