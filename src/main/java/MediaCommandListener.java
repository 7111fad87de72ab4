/*
 * Handles commands on an audio ad screen. For every command except the fallback, the displayable
 * is cast to AudioAdForm, so this listener belongs only on that form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MediaCommandListener implements CommandListener
{
    public final void commandAction(Command c, Displayable d)
	{
	String label = c.getLabel();
	IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
	if(label.equals("Go")) {
		// The previous screen comes back before the URL is opened, so it is in place whether or
		// not opening succeeds.
		midlet.restoreScreen();
		try {
			midlet.openUrl(((AudioAdForm)d).getTargetUrl());
		}
		catch(Exception x) {
			//store the error in the Outbox
			OutboxLog store = new OutboxLog();
			byte[] msgBytes = ("Error opening "+((AudioAdForm)d).getTargetUrl()+": "+x.toString()).getBytes();
			// The error text is queued as an outgoing message of type 0, so the Networker loop
			// sends it on its next cycle.
			store.logOutgoing(0, msgBytes, "support@messenger.example");
		}
	}
	else if(label.equals("Replay")) {
		((AudioAdForm)d).restartAd();
	}
	else if(label.equals("Mute")) {
		((AudioAdForm)d).muteAudio();
	}
	else if(label.equals("Unmute")) {
		((AudioAdForm)d).unmuteAudio();
	}
	else {
		//restore the previous screen
		midlet.restoreScreen();
	}
	}
}
