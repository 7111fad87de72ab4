/*
 * Handles a command by asking a new AdManager for the next multimedia ad and showing a screen
 * chosen by the ad's type code. When no ad is available, or building its screen throws, the main
 * menu is shown instead and the failure is queued as an outgoing message.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AdCommandListener implements CommandListener {
	public final void commandAction(Command c, Displayable s) {
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
		AdRecord ad = (new AdManager()).nextMmAd();
		if (ad == null) {
			midlet.showScreen(new MainMenuScreen(null));
			return;
		}

		AppLog.log("Showing MM ad: " + ad.adType);

		try {
			// Codes "1", "2" and "3" select the audio, plain and video forms; any other code calls
			// no showScreen, so the current screen stays.
			if (ad.adType.equals("1")) {
				midlet.showScreen(new AudioAdForm(ad));
			} else if (ad.adType.equals("2")) {
				midlet.showScreen(new AdForm(ad));
			} else if (ad.adType.equals("3")) {
				midlet.showScreen(new VideoAdForm(ad));
			}
		} catch (Exception e) {
			OutboxLog.logOutgoing(0, ("Error showing MM Ad: " + ad.adId + e
					.toString()).getBytes(), "support@mobichat.example");
			midlet.showScreen(new MainMenuScreen(null));
		}
	}
}
