/*
 * Shows an audio ad on a form: the constructor starts an AudioAdPlayer on the ad bytes and passes
 * it this form, while addEndCommands, restartAd and the mute pair are public hooks that change the
 * form's commands as playback goes on. A Go command appears only when the ad name is set and is
 * not "NA", and getTargetUrl returns that name. Mute and Unmute replace each other, so only one of
 * them is on screen at a time.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class AudioAdForm extends Form {

    private AdRecord adInfo;
    private AudioAdPlayer audioPlayer = null;
    private Command replayCommand = null, okCommand = null, muteCommand = null, unmuteCommand = null;
    /**
     * Guards addEndCommands so Replay and OK are added once, even when it is called after every
     * replay.
     */
    private boolean commandsAdded = false;

    public AudioAdForm(AdRecord adInfo) throws Exception {
        super("Sponsored Ad");
        super.append("Loading...");
        this.adInfo = adInfo;
        
        AppLog.log("Playing Audio Ad");
        
        audioPlayer = new AudioAdPlayer(adInfo.adData, this);
        audioPlayer.start();
        
        // The ad name is also the Go target; null or "NA" means there is no target, so no Go
        // command is offered.
        if (this.adInfo.adName != null && !this.adInfo.adName.equals("NA")) {
            super.append("Select Go to get details...");
            super.addCommand(new Command("Go", Command.OK, 1));
        }
        
        muteCommand = new Command("Mute", Command.OK, 1);
        unmuteCommand = new Command("Unmute", Command.OK, 1);
        super.addCommand(muteCommand);
        super.setCommandListener(new MediaCommandListener());
    }  //public AudioAdForm(AdRecord adInfo)

    public final void addEndCommands() {
        if (!commandsAdded) {
            replayCommand = new Command("Replay", Command.OK, 1);
            okCommand = new Command("OK", Command.BACK, 1);
            super.addCommand(replayCommand);
            super.addCommand(okCommand);
            commandsAdded = true;
        }
    }  //public final void addEndCommands()

    public final void restartAd() {
        System.gc();
        // Each replay builds a fresh player on the same ad bytes instead of reusing the previous
        // one.
        audioPlayer = new AudioAdPlayer(adInfo.adData, this);
        audioPlayer.start();
    }

    public final void muteAudio() {
        // Precondition: Mute is the command on screen. Removing it and adding Unmute keeps exactly
        // one of the pair visible.
        audioPlayer.mute();
        super.removeCommand(muteCommand);
        super.addCommand(unmuteCommand);
    }

    public final void unmuteAudio() {
        audioPlayer.unmute();
        super.removeCommand(unmuteCommand);
        super.addCommand(muteCommand);
    }

    public final String getTargetUrl() {
        return adInfo.adName;
    }

}  //public final class AudioAdForm extends Form
