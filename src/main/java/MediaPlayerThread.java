/*
 * Plays a message's media on its own thread. run builds a Player from the in-memory bytes, clears
 * the loading text on the MessageForm, adds a video item for type 3 and starts playback. The
 * player is kept in a field so stopPlayer can close it later. Any failure, errors included, is
 * only logged.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * This Thread class is used to load and play a voice (type 1) or video (type 3) message in a
 * MessageForm
 */
public final class MediaPlayerThread extends Thread {

	private byte[] data;
	private int type;
	private Form form;
	private Player player;

	public MediaPlayerThread(byte[] data, int type, Form form) {
		this.data = data;
		this.type = type;
		this.form = form;
	}

	public final void run() {
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), getContentType());
			player.realize();

			//Delete Loading... Text Item on the screen
			((MessageForm) form).refresh();

			if (type == 3) {
				VideoControl videoControl = (VideoControl) player.getControl("VideoControl");
				form.append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
				videoControl.setVisible(true);
			}

			player.start();
		} catch (Throwable t) {
			AppLog.log("Error playing message: " + t.toString());
		}
	}

	/**
	 * The content type is read from the data, as the senders name the files
	 */
	private String getContentType() {
		if (type == 3) {
			return "video/3gpp";
		}
		// At most the first 16 bytes are read as text, so short data works too. An AMR file begins
		// with "#!AMR" and a WAV header carries "WAVE" within these bytes. Any type other than 3
		// takes this audio path.
		String header = new String(data, 0, Math.min(data.length, 16)).toUpperCase();
		if (header.indexOf("AMR") > -1) {
			return "audio/amr";
		} else if (header.indexOf("WAV") > -1) {
			return "audio/x-wav";
		}
		return "audio/basic";
	}

	/**
	 * Stops the playback
	 */
	public final void stopPlayer() {
		// player is null until run has created it, so a stop before then does nothing.
		if (player != null) {
			player.close();
		}
	}
}
