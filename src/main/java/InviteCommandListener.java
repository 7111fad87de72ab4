/*
 * Handles commands on InviteFriendForm. Invite checks that an email, or a country code together
 * with a mobile number, was typed; it starts one InviteThread per filled channel and then returns
 * to the main menu. With neither filled, an error alert is shown and the form stays.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listens to commands on the InviteFriendForm
 */
public final class InviteCommandListener implements CommandListener {

	public final void commandAction(Command c, Displayable d) {
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

		if (c.getLabel().equals("Invite")) {
			InviteFriendForm form = (InviteFriendForm) d;
			String email = form.getEmail().trim();
			String countryCode = form.getCountryCode().trim();
			String mobile = form.getMobile().trim();

			boolean byEmail = email.length() > 0;
			// A mobile number counts only when a country code is also given; either one alone is
			// ignored for SMS.
			boolean bySms = countryCode.length() > 0 && mobile.length() > 0;
			if (!byEmail && !bySms) {
				Alert alert = new Alert("", "Please enter an Email ID or a Country Code and Mobile No", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				midlet.showAlert(alert);
				return;
			}

			if (byEmail) {
				new InviteThread(email).start();
			}
			if (bySms) {
				// Country code 1 and mobile 5550100 give the target +15550100. If both channels
				// are filled, two threads start.
				new InviteThread("+" + countryCode + mobile).start();
			}
		}

		//Invite and MainMenu both return to the main menu
		midlet.showScreen(new MainMenuScreen("Invite Friend"));
	}
}
