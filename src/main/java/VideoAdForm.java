/*
 * Shows a video ad. The constructor starts a VideoAdThread on the ad bytes with this form, and
 * addEndCommands, restartVideo and the mute pair are public hooks for the stages of playback. The
 * Go command and its prompt appear only in addEndCommands, and only when the ad name is set and is
 * not "NA". getTargetUrl returns that name.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class VideoAdForm extends Form {

    private AdRecord adInfo;
    private VideoAdThread videoPlayer = null;
    private Command replayCommand = null, okCommand = null, muteCommand = null, unmuteCommand = null;
    private boolean commandsAdded = false;

    public VideoAdForm(AdRecord adInfo) throws Exception {
        super("Sponsored Ad");
        super.append("Loading...");
        this.adInfo = adInfo;
        
        AppLog.log("Playing Video Ad");
        
        videoPlayer = new VideoAdThread(adInfo.adData, this);
        videoPlayer.start();

        muteCommand = new Command("Mute", Command.OK, 2);
        unmuteCommand = new Command("Unmute", Command.OK, 2);
        super.addCommand(muteCommand);
        super.setCommandListener(new PlaybackCommandListener());
    }  //public VideoAdForm(AdRecord adInfo)

    public final void addEndCommands() {
        // This check runs on every call, so each end of play replaces the form's items with the Go
        // prompt. The commands below are added only the first time.
        if (adInfo.adName != null && !adInfo.adName.equals("NA")) {
            super.deleteAll();
            super.append("Select Go to get details...");
        }

        if (!commandsAdded) {
            replayCommand = new Command("Replay", Command.OK, 1);
            okCommand = new Command("OK", Command.BACK, 1);
            super.addCommand(replayCommand);
            super.addCommand(okCommand);
            if (adInfo.adName != null && !adInfo.adName.equals("NA")) {
                super.addCommand(new Command("Go", Command.OK, 1));
            }
            commandsAdded = true;
        }
    }  //public final void addEndCommands()

    public final void restartVideo() {
        System.gc();
        // Clears the items, including the Go prompt, before a fresh thread plays the same bytes.
        super.deleteAll();
        videoPlayer = new VideoAdThread(adInfo.adData, this);
        videoPlayer.start();
    }

    public final void muteVideo() {
        // Precondition: Mute is the command on screen. The swap keeps exactly one of Mute and
        // Unmute visible.
        videoPlayer.mute();
        super.removeCommand(muteCommand);
        super.addCommand(unmuteCommand);
    }

    public final void unmuteVideo() {
        videoPlayer.unmute();
        super.removeCommand(unmuteCommand);
        super.addCommand(muteCommand);
    }

    public final String getTargetUrl() {
        return adInfo.adName;
    }

}  //public final class VideoAdForm extends Form
