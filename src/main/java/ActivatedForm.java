/*
 * Builds the screen shown after activation. Its text uses the app name from CoBrandStore, or a
 * fixed default when none is stored. It also keeps the privacy notice as a stored message, plays a
 * short tone, and offers a single OK command that leads back to a fresh main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/*
 * Represents the Activated info screen
 *
 */

public final class ActivatedForm extends Form {    
    private Command okCommand;

    /**
     * Constructs a form for displaying Activated message 
     *
     * @param mobileNo
     */
    public ActivatedForm(String mobileNo) {
        super("Account Activated");
        
        CoBrandStore cbStore = new CoBrandStore();
        String appName = cbStore.getAppName();
        // A null name means no co-brand name is stored, so the default is used in every sentence
        // below.
        if(appName == null) {
            appName = "MobiChat";
        }
        
        append("Congratulations! Your " + appName + " account is activated on this phone for mobile no " + mobileNo + ".\r\n");
        append("You can send Text, Voice, Picture and Video messages FREE to other " + appName + " users worldwide.\r\n");
        append("You can also send Voice, Video, Picture and Text email with " + appName + "\r\n");
        String psMessage = "PLEASE NOTE: For your privacy, " + appName + " is activated on your current phone and mobile no. If you change your mobile no or use " + appName +
                           " on other phones, please use " + "Settings->Reactivate to reactivate " +
                           appName + " back on your current phone.";
        append(psMessage);
        append("For assistance, please email support@mobichat.example");
        
        // A failure to store the notice is swallowed so the form still appears; the notice is then
        // simply absent from the stored messages.
        try {
            NewMessageStore.saveMessage("support@mobichat.example 0 00.00.00:00.00.0000", psMessage.getBytes());
        } catch(Exception e) {
        }
        
        // A device that cannot play the tone raises MediaException, which is ignored so the form
        // is still built.
        try {
            Manager.playTone(90, 500, 100);
        } catch(MediaException me) {
        }   

        okCommand = new Command("OK", Command.BACK, 0);
        addCommand(okCommand);
        // BackToMainListener ignores which command fired, so every command added to this form
        // leads to the main menu.
        setCommandListener(new BackToMainListener());
    }
}
