/*
 * Upgrade screen that checks for a newer version in the background. The constructor shows the
 * MIDlet-Version property and starts this form's run on a new thread. run starts a VersionChecker,
 * polls its done flag once a second, then appends the outcome and a matching command. upgradeUrl
 * is set only when an upgrade is offered, for UpgradeListener to read.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class UpgradeForm extends Form implements Runnable {
    private String currentVersion;
    public String upgradeUrl;
    
    public UpgradeForm() {
        super("Upgrade");
        currentVersion = ((IMMidlet)ObjectRegistry.get("IMMIDLET")).getAppProperty("MIDlet-Version");
        append("Current version: " + currentVersion + "\r\n");
        append("Checking for the newer version. Please wait...\r\n");
                
        // Running the check on its own thread lets the constructor return at once, so the form
        // shows while the check proceeds.
        new Thread(this).start();
        addCommand(new Command("Cancel", Command.OK, 1));
        setCommandListener(new UpgradeListener());
    }
    
    public final void run() {
        try {
            VersionChecker v = new VersionChecker(currentVersion);
            v.start();

            // There is no timeout, so this loop ends only when VersionChecker sets done, on
            // failure as well as on success.
            while(!v.done) {
                try { Thread.sleep(1000); } catch(Exception e){}
            }

            if(v.failed) {
                append("Unable to connect with server. Please try later.");
                addCommand(new Command("OK", Command.BACK, 1));
                return;
            }

            // An upgrade is offered only when it is flagged and the message is non-empty. That
            // message becomes upgradeUrl.
            if(v.upgradeAvailable && v.upgradeMessage != null && v.upgradeMessage.length() > 0) {
                upgradeUrl = v.upgradeMessage;
                append(v.latestVersion + " version is available for download\r\n");
                append("Select Install to get the latest version\r\n");
                append("Your messages and emails in Inbox and Contacts are not deleted when you upgrade");
                addCommand(new Command("Install", Command.BACK, 1));
            } else {
                append(currentVersion + " is the latest version available. No upgrade is needed.");
                addCommand(new Command("OK", Command.BACK, 1));
            }
        } catch(Exception e) {
            // Any exception during the check is logged, reported through OutboxLog and shown as
            // the same connection message as a failed check.
            AppLog.log("Error getting App Version: " + e.toString());
            OutboxLog.logOutgoing(0, ("Error getting App Version: " + e.toString()).getBytes(), "support@mobichat.example");

            append("Unable to connect with server. Please try later.");
            addCommand(new Command("OK", Command.BACK, 1));
        }
    }
}
