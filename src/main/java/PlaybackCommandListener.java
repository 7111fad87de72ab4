/*
 * Handles the video ad screen's commands by label. Go restores the previous screen and opens the
 * ad's target URL. Replay, Mute and Unmute act on the VideoAdForm in place. Any other label just
 * restores the previous screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * VideoAdForm commands.
 */
public final class PlaybackCommandListener implements CommandListener {
    public final void commandAction(Command c, Displayable s) {
        String label = c.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        if (label.equals("Go")) {
            // The screen is restored before openUrl, so on failure the user is already back and
            // the error is only queued as an outgoing message.
            midlet.restoreScreen();

            try {
                midlet.openUrl(((VideoAdForm)s).getTargetUrl());
            } catch (Exception e) {
                OutboxLog.logOutgoing(0, ("Error opening "+((VideoAdForm)s).getTargetUrl()+": "+e.toString()).getBytes(), "support@mobichat.example");
            }
        } else if (label.equals("Replay")) {
            ((VideoAdForm)s).restartVideo();
	} else if (label.equals("Mute")) {
            ((VideoAdForm)s).muteVideo();
	} else if (label.equals("Unmute")) {
            ((VideoAdForm)s).unmuteVideo();
        } else {
            midlet.restoreScreen();
        }
    }
}
