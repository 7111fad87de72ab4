/*
 * Records a voice message for the given recipients. The form first offers Record and Cancel,
 * handled by VoiceRecordListener. run, executed on its own thread, captures microphone audio into
 * memory, swaps Record for Send, and keeps recording until stopRecording sets the flag it polls.
 * It then closes the player, copies the bytes to recordedData and sets finished, which other
 * threads wait on. Any error ends in an alert with finished left false.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Allows recording of voice messages.
 */

public final class VoiceMessageForm extends Form implements Runnable {
	/** Command to initiate the recording process. */
	private Command recordCommand;

	/** Command to cancel recording. */
	private Command cancelCommand;

	/*
	 * Flag to indicate whether the user has instructed to stop the recording.
	 */
	private volatile boolean stopRequested = false;

	/*
	 * Flag to indicate whether recording has completed and the recorded audio
	 * data is ready.
	 */
	public boolean finished = false;

	/*
	 * Recipient(s) of the message
	 */
	public String[] recipients;

	/**
	 * Recorded audio data
	 */
	public byte[] recordedData;

	/**
	 * Constructor.
	 * 
	 * @param to
	 *            Recipient(s) of the message
	 */
	public VoiceMessageForm(String[] to) {
		super("IMsg Voice");

		// The array is stored as passed, and nothing in this form reads it.
		recipients = to;

		append("Press 'Record' and speak your message.\r\r");
		append("When finished, select 'Send'");
		// Record is later replaced by Send in this same field, so releaseCommands removes
		// whichever of the two is current.
		recordCommand = new Command("Record", Command.BACK, 1);
		addCommand(recordCommand);
		cancelCommand = new Command("Cancel", Command.OK, 1);
		addCommand(cancelCommand);

		// Register for user events
		setCommandListener(new VoiceRecordListener());
	}

	/**
	 * Runs on a separate thread to record audio data.
	 * 
	 */
	public final void run() {
		// Sync stays paused for the whole recording. The finally block resumes it, including after
		// the early return when permission is refused.
		ImCommunicator.getInstance().pauseSync();
		Player p = null;
		try {
			// A failure creating the capture player is caught by the outer catch and reported as a
			// recording error.
			p = Manager.createPlayer("capture://audio");

			try {
				// Realizing is where a refused permission surfaces as SecurityException, so it is
				// caught on its own to show the longer permission message.
				p.realize();
			} catch (SecurityException se) {
				String err = "Error recording Voice message: "
						+ "You have not authorized the application to record audio. "
						+ "Please authorize the application to use device's multimedia resources. "
						+ "Please go to Application Manager of your device and grant permission "
						+ "to MobiChat to access multimedia and network resources.";

				AppLog.log(err);
				Alert a = new Alert("Error", err, null, AlertType.ERROR);
				a.setTimeout(Alert.FOREVER);

				IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
				midlet.showAlert(a);
				return;
			}

			// The RecordControl is requested only after realize, because MMAPI makes a player's
			// controls available from the realized state.
			RecordControl rc = (RecordControl) p.getControl("RecordControl");

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			rc.setRecordStream(output);
			// Caps the in-memory capture at 1,300,000 bytes.
			rc.setRecordSizeLimit(1300000);

			// startRecord only arms the control; under MMAPI, capture begins once the player is
			// started on the next line.
			rc.startRecord();
			p.start();

			// Replace Record Command with 'Send' Command
			removeCommand(recordCommand);
			recordCommand = new Command("Send", Command.BACK, 1);
			addCommand(recordCommand);

			// Wait until recording is stopped
			while (!stopRequested) {
				Thread.sleep(1000);
			}

			// Disable mic
			p.stop();
			rc.stopRecord();
			// commit completes the recording into the output stream, so after it the buffer holds
			// the whole message.
			rc.commit();
			p.close();

			// Waits for the player to reach CLOSED and then one more second before reading the
			// buffer.
			while (p.getState() != Player.CLOSED) {
				Thread.sleep(100);
			}

			Thread.sleep(1000);
			output.flush();
			output.close();
			// toByteArray returns a copy, so recordedData is a finished array that is independent
			// of the stream.
			recordedData = output.toByteArray();

			AppLog.log("IMsg Voice message size: " + recordedData.length);
			// finished is set only after recordedData is filled, so check it before using the
			// data. On any error it stays false.
			finished = true;

			Thread.sleep(500);
		} catch (Exception e) {
			AppLog.log("Error recording voice IMsg: " + e.getClass().getName()
					+ ": " + e.toString());
			Alert a = new Alert("", "Error recording Voice IMsg",
					null, AlertType.ERROR);
			a.setTimeout(Alert.FOREVER);

			IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
			midlet.showAlert(a);
		} finally {
			// a player left open by the return or an error above is released here
			if (p != null) {
				p.close();
			}
			ImCommunicator.getInstance().resumeSync();
		}
	}

	/**
	 * Stops recording.
	 */
	public final void stopRecording() {
		// Only sets the flag. run notices it on its next one-second poll.
		stopRequested = true;
	}

	/**
	 * Unregisters obsolete command in preparation for loading the next command.
	 * 
	 */
	public final void releaseCommands() {
		if (recordCommand != null) {
			removeCommand(recordCommand);
		}
		removeCommand(recordCommand);
		removeCommand(cancelCommand);
	}

}
