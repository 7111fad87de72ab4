/*
 * Records a voice message from the device microphone. The constructor picks compose or forward
 * mode from the "MSG_DATA" entry in ObjectRegistry. run blocks in a polling loop, capturing audio
 * into memory until requestStop is called from another thread. When capture ends, the bytes go
 * into voiceData and recorded becomes true, even after a failure, so recorded tells other code
 * that run has finished. VoiceComposeListener handles the form's commands.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public final class VoiceRecorderForm extends Form implements Runnable {

    private Command actionCommand, cancelCommand, mainMenuCommand;
    /**
     * These flags are volatile so that a stop set from the command thread is seen by the loop in
     * run.
     */
    private volatile boolean stopRequested = false, isForward = false;
    /**
     * Holds the recorded audio, or in forward mode the message bytes taken from ObjectRegistry.
     */
    public byte voiceData[];
    public boolean recorded = false;

    public VoiceRecorderForm() {
        super("");
        // Without "MSG_DATA" the form records a new message and starts with Record. With it, the
        // form forwards those bytes and starts with Send.
        if (ObjectRegistry.get("MSG_DATA") == null) {
            super.setTitle("Compose");
            super.append("Press 'Record' and speak your message.\r\r");
            super.append("When finished, select 'Send'");
            actionCommand = new Command("Record", Command.BACK, 1);
        } else {
            super.setTitle("Forward");
            voiceData = (byte[]) ObjectRegistry.get("MSG_DATA");
            super.append(new StringItem("Voice Message", ""));
            actionCommand = new Command("Send", Command.BACK, 1);
        }
        super.addCommand(actionCommand);
        cancelCommand = new Command("Cancel", Command.OK, 1);
        mainMenuCommand = new Command("MainMenu", Command.OK, 1);

        super.addCommand(cancelCommand);
        super.addCommand(mainMenuCommand);
        super.setCommandListener(new VoiceComposeListener());

    }  //public VoiceRecorderForm()

    public final void run() {
        Player p = null;
        try {
            p = Manager.createPlayer("capture://audio");  //audio capture
            try {
                p.realize();
            } catch (SecurityException _e) {
                String msg = "Error recording Voice message: You have not authorized the application to record audio. Please authorize the application to use device's multimedia resources. Please go to Application Manager of your device and grant permission to TalkWave to access multimedia and network resources.";

                AppLog.log(msg);

                Alert alert = new Alert("Error", msg, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
                midlet.showAlert(alert);
                p.close();
                return;
            }  //try

            RecordControl rC = (RecordControl) p.getControl("RecordControl");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            rC.setRecordStream(output);
            // Recording stops growing at 1,300,000 bytes even if stop is never requested.
            final int MAX_LIMIT = 1300000;
            rC.setRecordSizeLimit(MAX_LIMIT);
            rC.startRecord();
            p.start();

            super.removeCommand(actionCommand);
            // Once capture is running, Record is replaced by Send, or by Add when isForward is
            // true.
            if (isForward == false) {
                actionCommand = new Command("Send", Command.BACK, 1);
            } else {
                actionCommand = new Command("Add", Command.BACK, 1);
            }
            super.addCommand(actionCommand);

            // The flag is polled once a second, so a stop request can take up to a second to take
            // effect.
            while (stopRequested == false) {
                Thread.sleep(1000);
            }

            // stopRecord and then commit finish the recording into output, and only after commit
            // is the captured data complete.
            p.stop();
            rC.stopRecord();
            rC.commit();
            p.close();

            // Waits for the player to reach CLOSED, then pauses one more second before reading the
            // stream.
            while (p.getState() != Player.CLOSED) {
                Thread.sleep(100);
            }
            Thread.sleep(1000);
            output.flush();
            output.close();

            // A copy of all captured bytes replaces any earlier voiceData.
            voiceData = output.toByteArray();
            AppLog.log("Voice message size: " + voiceData.length);
            Thread.sleep(500);
        } catch (Exception e) {
            AppLog.log("Error recording voice message: " + e.getClass().getName() + ": " + e.toString());
            Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
            midlet.showAlert(alert);
            // p is still null if createPlayer itself failed.
            if (p != null) {
                p.close();
            }
        } finally {
            // set once recording has ended, also when it failed
            recorded = true;
        }
    }  //public final void run()

    public final void requestStop() {
        stopRequested = true;
    }

    /**
     * Removes the action, Cancel and MainMenu commands from the form.
     */
    public final void clearCommands() {
        if (actionCommand != null) {
            super.removeCommand(actionCommand);
        }
        super.removeCommand(actionCommand);
        super.removeCommand(cancelCommand);
        super.removeCommand(mainMenuCommand);
    }  //public final void clearCommands()

}  //public final class VoiceRecorderForm extends Form implements Runnable
