/*
 * Handles the commands of AdForm. The previous screen is restored first for any command, then Go
 * opens the ad's link through the midlet. If opening fails, the error text is queued as an
 * outgoing message to the support address instead of being shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listens to commands on the picture AdForm
 */
public final class GoCommandListener implements CommandListener
{
    public final void commandAction(Command c, Displayable d)
	{
	IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
	//restore the previous screen
	midlet.restoreScreen();
	if(c.getLabel().equals("Go")) {
		try {
			midlet.openUrl(((AdForm)d).getLink());
		}
		catch(Exception x) {
			//store the error in the Outbox
			byte[] msgBytes = ("Error opening "+((AdForm)d).getLink()+": "+x.toString()).getBytes();
			OutboxLog.logOutgoing(0, msgBytes, "support@messenger.example");
		}
	}
	}
}
