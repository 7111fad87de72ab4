/*
 * Runs the camera part of a picture IMsg. The constructor pauses IM sync, opens a live viewfinder
 * and adds Click and Cancel. takePicture then replaces the viewfinder with the JPEG still and
 * replaces Click with Send. The recipients and snapshot bytes are left in public fields for the
 * command listener. releaseCamera closes the player and drops the video control, so a later
 * takePicture ends in the error alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The camera screen for a picture IMsg. IM sync stays paused while the camera is open; the
 * listener resumes it when the picture is sent or cancelled.
 */
public final class CameraForm extends Form {

    public String[] recipients;
    public byte[] snapshot;
    private Command clickCommand;
    private Player player;
    private VideoControl videoControl;

    /**
     * Public constructor
     * @param recipients Array having recipients to whom the picture will be sent
     */
    public CameraForm(String[] recipients) {
        super("IMsg Picture");

        this.recipients = recipients;

        // Sync is paused before the camera opens and stays paused even if opening fails, so it
        // still has to be resumed when the form is left.
        ImCommunicator.getInstance().pauseSync();

        try {
            player = Manager.createPlayer("capture://video");
            player.realize();

            videoControl = (VideoControl) player.getControl("VideoControl");
            // USE_GUI_PRIMITIVE returns an Item showing the live viewfinder, which is why it can
            // be cast and appended to this Form.
            append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
            videoControl.setDisplayFullScreen(true);

            player.start();
        } catch (Exception e) {
            AppLog.log("Error opening Camera for Picture IMsg: " + e.getMessage());
            // After a failure the commands below are still added, so the user can cancel;
            // videoControl may then be null.
            showError("Error opening Camera");
        }

        clickCommand = new Command("Click", Command.BACK, 1);
        addCommand(clickCommand);
        addCommand(new Command("Cancel", Command.OK, 1));
        setCommandListener(new ChatAlertListener());
    }

    /**
     * Takes a JPEG snapshot from the camera and offers Send
     */
    public final void takePicture() {
        try {
            // The JPEG bytes are kept in snapshot for sending and also decoded below for the
            // preview.
            snapshot = videoControl.getSnapshot("encoding=jpeg");

            // deleteAll removes the viewfinder item so only the still is left on the form.
            deleteAll();
            append(Image.createImage(snapshot, 0, snapshot.length));

            removeCommand(clickCommand);
            // Click has been removed, so no second picture can be taken from this form.
            addCommand(new Command("Send", Command.BACK, 1));
        } catch (Exception e) {
            AppLog.log("Error taking Picture IMsg: " + e.toString());
            showError("Error taking Picture");
        }
    }

    /**
     * Closes the camera
     */
    public final void releaseCamera() {
        // Clearing both fields and allowing a null player lets this run after a failed open, or a
        // second time, without error.
        videoControl = null;
        if (player != null) {
            player.close();
        }
        player = null;
    }

    private static void showError(String text) {
        Alert alert = new Alert("", text, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        ((IMMidlet) ObjectRegistry.get("IMMIDLET")).showAlert(alert);
    }
}
