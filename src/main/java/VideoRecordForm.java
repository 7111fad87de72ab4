/*
 * Shows a live camera preview and records video into memory. The constructor opens the capture
 * player and adds Record and Cancel commands. run is meant for its own thread: it records until
 * requestStop is called or 30 one-second ticks pass, then closes the player and stores the bytes
 * in recordedData before setting recordingFinished. mode 1, 2 or 3 only picks the label of the
 * command offered during recording and the closing prompt.
 */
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

public final class VideoRecordForm extends Form implements Runnable {
    private int mode;

    private VideoControl videoControl;
    private Player player;
    private RecordControl recordControl;
    /**
     * volatile because requestStop is called from another thread while run checks the flag each
     * second.
     */
    private volatile boolean stopRequested = false;
    /**
     * Holds the recording once run completes, so it should be read only after recordingFinished is
     * true.
     */
    public byte[] recordedData;
    public boolean recordingFinished = false;
    private Command actionCommand;
    private Command cancelCommand;
    
    public VideoRecordForm(int mode) {
        super("");
        this.mode = mode;
        
        super.setTitle("Compose");
        initPlayer();
        
        actionCommand = new Command("Record", Command.BACK, 1);
        super.addCommand(actionCommand);
        cancelCommand = new Command("Cancel", Command.OK, 1);
        super.addCommand(cancelCommand);
        super.setCommandListener(new VideoRecordListener());
    }
    
    
    public final void requestStop() {
        this.stopRequested = true;
    }
    
    
    /**
     * If any step fails, an error alert is shown and the fields not yet set stay null. A later run
     * then fails too and shows its own alert.
     */
    private void initPlayer() {
        try {
            this.player = Manager.createPlayer("capture://video");
            this.player.realize();
            this.videoControl = (VideoControl) this.player.getControl("VideoControl");

            Item videoItem = (Item) this.videoControl.initDisplayMode(
                VideoControl.USE_GUI_PRIMITIVE, null
            );
            
            append(videoItem);
            this.videoControl.setDisplayFullScreen(true);
            
            this.recordControl = (RecordControl) this.player.getControl("RecordControl");

            // Set record size limit to 1.3 MB
            this.recordControl.setRecordSizeLimit(1300000);

            this.player.start();
        } 
        catch (Exception e) {
            Alert exit_alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
            exit_alert.setTimeout(Alert.FOREVER);
            IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
            midlet.showAlert(exit_alert);
        }
    }

    
    public final void run() {
        try {
            ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            this.recordControl.setRecordStream(recordStream);
            this.recordControl.startRecord();

            removeCommand(this.actionCommand);
            // For a mode other than 1, 2 or 3, the Record command is re-added unchanged.
            if (this.mode == 2) this.actionCommand = new Command("Add", Command.BACK, 1);
            else if (this.mode == 1) this.actionCommand = new Command("Send", Command.BACK, 1);
            else if (this.mode == 3) this.actionCommand = new Command("Next", Command.BACK, 1);
            addCommand(this.actionCommand);
            
            setTicker(new Ticker("Recording..."));
            
            int iter = 0;

            while (true) {
                if (this.stopRequested) {
                    break;
                }

                Thread.sleep(1000);
                iter++;
                // The title counts in twos against 60: after the first tick it reads "2/60 sec",
                // and after the 30th it reads "60/60 sec".
                setTitle(Integer.toString(iter * 2) + "/60 sec");

                // At 30 ticks the preview is replaced by the prompt matching the mode's command
                // label.
                if (iter >= 30) {
                    deleteAll();
                    if (this.mode == 2) append("Select Add to continue");
                    else if (this.mode == 1) append("Select Send to continue");
                    else if (this.mode == 3) append("Press Next to continue");
                    break;
                }
            }

            setTicker(null);
            
            // Recording is stopped and committed before the player is closed. The stream is read
            // only after the player reports CLOSED and a further second has passed.
            this.player.stop();
            this.recordControl.stopRecord();
            this.recordControl.commit();
            this.player.close();            
  
            while (this.player.getState() != Player.CLOSED) {
                Thread.sleep(100);
            }

            Thread.sleep(1000);
            recordStream.flush();
            recordStream.close();
            
            recordedData = recordStream.toByteArray();
            this.recordingFinished = true;

            Thread.sleep(500);

        }catch (Exception e) {
            Alert exit_alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
            exit_alert.setTimeout(Alert.FOREVER);
            IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
            midlet.showAlert(exit_alert);
        }
    }
    
    
    public final void removeCommands() {
        if (this.actionCommand != null) removeCommand(actionCommand);
        removeCommand(cancelCommand);
    }
    
    
    /**
     * Closes the player if one exists and drops both references. A second call does nothing
     * because player is then null.
     */
    public final void releasePlayer() {
        if (this.videoControl != null) {
            this.videoControl = null;
        }
        if (this.player != null) {
            this.player.close();
        }
        this.player = null;
    }
}
