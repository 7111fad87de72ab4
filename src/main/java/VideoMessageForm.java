import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * The constructor opens the camera preview. run records on its own thread until stopRecording or
 * the loop limit. On success it fills videoData; recorded is set once it has ended.
 */
public final class VideoMessageForm extends Form implements Runnable {

    private boolean stopRequested = false;
    private Command recordCommand;
    private Command cancelCommand;
    public String[] recipients;
    public byte[] videoData;
    public boolean recorded = false;
    private Player player;
    private VideoControl videoControl;
    private RecordControl recordControl;

    /**
     * Public constructor
     * @param recipients Array having recipients to whom the video message will be sent
     */
    public VideoMessageForm(String[] recipients) {
        super("IMsg Video");

        this.recipients = recipients;

        openCamera();

        recordCommand = new Command("Record", Command.BACK, 1);
        addCommand(recordCommand);

        cancelCommand = new Command("Cancel", Command.OK, 1);
        addCommand(cancelCommand);

        VideoMessageListener listener = new VideoMessageListener();
        setCommandListener(listener);
    }

    /**
     * Requests the recording thread to stop
     */
    public final void stopRecording() {
        stopRequested = true;
    }

    /**
     * Opens the camera and starts the video preview
     */
    private void openCamera() {
        // Sync is paused while the camera opens and resumed in finally, even if opening fails.
        ImCommunicator.getInstance().pauseSync();

        try {
            player = Manager.createPlayer("capture://video");
            player.realize();

            videoControl = (VideoControl) player.getControl("VideoControl");
            append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));

            videoControl.setDisplayFullScreen(true);

            recordControl = (RecordControl) player.getControl("RecordControl");
            // Recording is capped at 1300000 bytes.
            recordControl.setRecordSizeLimit(1300000);

            player.start();

        } catch (Exception e) {
            AppLog log = new AppLog();
            log.log("Error opening Camera for Video IMsg: " + e.getMessage());

            Alert alert = new Alert("", "Error opening Camera", null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);

            IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
            midlet.showAlert(alert);
        } finally {
            ImCommunicator.getInstance().resumeSync();
        }
    }

    /**
     * Records video from the camera into a byte array until stopped
     * or the time limit is reached
     */
    public final void run() {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            recordControl.setRecordStream(outStream);
            recordControl.startRecord();

            // Once recording starts, Record is replaced by Send. recordCommand then refers to
            // Send, so removeCommands removes Send.
            removeCommand(recordCommand);
            recordCommand = new Command("Send", Command.BACK, 1);
            addCommand(recordCommand);

            setTicker(new Ticker("Recording..."));

            int counter = 0;
            // stopRequested is checked once per second, so a stop can take up to a second. At most
            // 8 passes run.
            while (!stopRequested) {
                Thread.sleep(1000);
                counter++;
                setTitle(String.valueOf(counter * 2) + "/15 sec");

                if (counter >= 8) {
                    deleteAll();
                    String temp = "Select Send to continue";
                    append(temp);
                    break;
                }
            }

            setTicker(null);

            // Cancel closed the camera while the loop slept
            if (player == null) {
                return;
            }

            // commit writes the recording into outStream. The bytes are read only after the player
            // reports CLOSED.
            player.stop();
            recordControl.stopRecord();
            recordControl.commit();
            player.close();

            while (player.getState() != Player.CLOSED) {
                Thread.sleep(100);

            }
            outStream.flush();
            outStream.close();

            videoData = outStream.toByteArray();

        } catch (Exception e) {
            AppLog log = new AppLog();
            log.log("Error recirding Video IMsg: " + e.getMessage());

            Alert alert = new Alert("", "Error recording Video IMsg", null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);

            IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
            midlet.showAlert(alert);

        } finally {
            // videoData stays unset if any step above throws.
            recorded = true;
            ImCommunicator.getInstance().resumeSync();
        }
    }

    public final void removeCommands() {
        if (recordCommand != null) {
            removeCommand(recordCommand);
        }

        removeCommand(cancelCommand);
    }

    /**
     * Closes the camera safely and make the camera object Null
     */
    public final void closeCamera() {
        if (videoControl != null) {
            videoControl = null;
        }

        if (player != null) {
            player.close();
        }
        player = null;
    }
}
