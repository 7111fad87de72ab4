/*
 * Builds a picture screen in one of two modes. When the registry holds MSG_DATA, the stored image
 * bytes are shown for forwarding with a Send command; otherwise a camera viewfinder is started and
 * a Click command offered. capturePicture takes a JPEG snapshot into imageData, replaces the
 * viewfinder with it, and swaps Click for Add or Send. stopCamera releases the player after the
 * camera mode is used.
 */
import java.io.ByteArrayInputStream;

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
 * The form shows a camera screen to capture the pictures.
 */
public final class PictureComposeForm extends Form {
	/**
	 * Holds the forwarded bytes or the latest snapshot. In compose mode it is null until a capture
	 * succeeds.
	 */
	public byte[] imageData;
	private Command actionCommand;
	private Command cancelCommand = new Command("Cancel",
			Command.OK, 1);
	private Command mainMenuCommand = new Command("MainMenu",
			Command.OK, 1);
	/**
	 * Chooses "Add" over "Send" after a capture; it is only read here.
	 */
	private boolean addMode = false;

	public PictureComposeForm() {
		super("");
		if (ObjectRegistry.get("MSG_DATA") != null) {
			super.setTitle("Forward");
			byte[] imgData = (byte[]) ObjectRegistry.get("MSG_DATA");
			imageData = imgData;
			try {
				// Bytes that do not decode as an image fall back to a text item, and Send is still
				// offered.
				this.append(Image.createImage(new ByteArrayInputStream(imgData)));
			} catch (Exception e) {
				AppLog.log("Error loading image: " + e.toString());
				this.append("Picture Message");
			}
			this.actionCommand = new Command("Send", Command.BACK,
					1);
		} else {
			super.setTitle("Compose");
			startCamera();
			this.actionCommand = new Command("Click", Command.BACK,
					1);
		}
		this.addCommand(actionCommand);
		this.addCommand(cancelCommand);
		this.addCommand(mainMenuCommand);
		this.setCommandListener(new PictureMessageListener());
	}

	/**
	 * realize must come before getControl, since the controls of an unrealized player are not
	 * available. On failure videoControl stays null, which capturePicture turns into an error
	 * alert.
	 */
	private void startCamera() {
		try {
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			// USE_GUI_PRIMITIVE returns an LCDUI Item, so the viewfinder can be appended to this
			// form.
			this.append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
			videoControl.setDisplayFullScreen(true);
			player.start();
		} catch (Exception e) {
			Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
			midlet.showAlert(alert);
		}
	}

	public void capturePicture() {
		try {
			if (videoControl == null) {
				throw new Exception("The device does not support this feature.");
			}
			imageData = videoControl.getSnapshot("encoding=jpeg");
			// Removes the viewfinder and any earlier image, so the form shows only the new
			// snapshot.
			this.deleteAll();
			try {
				Image img = Image.createImage(imageData, 0, imageData.length);
				this.append(img);
			} catch (Exception e) {
				this.append("Select 'Send' to send the Picture message");
			}
			// The Click command is removed by reference before its replacement is added, so only
			// one action command is ever present.
			this.removeCommand(actionCommand);
			if (addMode) {
				this.actionCommand = new Command("Add", Command.BACK,
						1);
			} else {
				this.actionCommand = new Command("Send",
						Command.BACK, 1);
			}
			this.addCommand(actionCommand);
		} catch (Exception e) {
			StringBuffer errorBuffer = new StringBuffer();
			errorBuffer.append(e.getMessage());
			errorBuffer.append(" Please report the error to Support.");
			Alert alert = new Alert("Error", errorBuffer.toString(),
					null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
			midlet.showAlert(alert);
		}
	}

	private VideoControl videoControl;

	private Player player;

	/**
	 * Closing the player frees the camera. Calling this twice does nothing more, because player is
	 * nulled.
	 */
	public void stopCamera() {
		if (videoControl != null) {
			videoControl = null;
		}
		if (player != null) {
			player.close();
		}
		player = null;
	}
}
