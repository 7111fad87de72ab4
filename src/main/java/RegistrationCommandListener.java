/*
 * Drives the registration screen. Next validates age, email and mobile model, then on a background
 * thread tests data connectivity and sends an activation SMS, writing progress onto the same
 * RegisterForm. Success starts AccountInitThread, stores a "Me" contact with the entered email and
 * shows ActivationRequestedForm. MainMenu leaves for the main menu, and any label starting with
 * "Cancel" shows a closing alert and ends the MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * RegisterForm commands.
 */

public final class RegistrationCommandListener implements CommandListener {
	/**
	 * Called by the IM-Midlet when the user selects a command.
	 * Registration commands: Next / Cancel
	 * 
	 * @param c
	 *            Command object
	 * @param s
	 *            Displayable screen that contains Command
	 */
	public final void commandAction(Command c, Displayable s) {
		String label = c.getLabel();
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

		if (label.equals("Next")) {
			// Next
			RegisterForm rform = (RegisterForm) s;
			String age = rform.getAge();
			String sex = rform.getSex();
			String email = rform.getEmail();
			String mob = rform.getMobileModel();

			// Simple input validation
			if ((age == null) || (age.trim().length() == 0)) {
				Alert a = new Alert("Age Error", "Invalid Age", null,
						AlertType.ERROR);
				a.setTimeout(Alert.FOREVER);
				midlet.showAlert(a);
				return;
			} else {
				String agegroup = age.trim();
				// Simple input validation
				try {
					// Age must parse as a positive integer after trimming, so "0", "-3" or "12a"
					// all reach the catch and the same alert. The trimmed text, not the parsed
					// number, is what gets sent.
					int age_int = Integer.parseInt(agegroup);
					if (age_int <= 0) {
						throw new Exception();
					}
				} catch (Exception e) {
					Alert a = new Alert("Age Error", "Invalid Age", null,
							AlertType.ERROR);
					a.setTimeout(Alert.FOREVER);
					midlet.showAlert(a);
					return;
				}

				if ((email == null) || (email.trim().length() == 0)) {
					Alert a = new Alert("Email Error", "Invalid Email.", null,
							AlertType.ERROR);
					a.setTimeout(Alert.FOREVER);
					midlet.showAlert(a);
					return;
				} else {

					email = email.trim();
					if ((mob == null) || (mob.trim().length() == 0)) {
						Alert a = new Alert("Error", "Invalid Mobile Model",
								null, AlertType.ERROR);
						a.setTimeout(Alert.FOREVER);
						midlet.showAlert(a);
						return;
					} else {
						String model = mob.trim();

						// Clearing the form and removing Next stops a second submission while the
						// tests run; the same command is re-added only if the SMS fails.
						rform.deleteAll();
						rform.removeCommand(c);
						rform.append("Testing GPRS connectivity to mobichat.example VAS server...");

						// The tests run on their own thread, so this command callback returns and the
						// progress text is shown while they run.
						final String mail = email;
						new Thread() {
							public void run() {
								GprsTester tester = new GprsTester();
								tester.start();
								// Polls every half second while status is 0. A status of -1 is failure; any other
								// nonzero value counts as success.
								while (tester.status == 0) {
									try {
										Thread.sleep(500);
									} catch (Exception e) {
									}
								}

								// On failure Next stays removed, and the added MainMenu command
								// with priority 0 gives the user a way off the form.
								if (tester.status == -1) {
									rform
											.append("Unable to connect to mobichat.example VAS server. Registration failed.\r\n");
									rform
											.append("Please activate access to Internet (data service GPRS/EDGE/WCDMA/WiFi) on your mobile to use MobiChat\r\n");
									rform
											.append("Select MainMenu to navigate the application meanwhile; Cancel to Exit\r\n");

									rform.addCommand(new Command("MainMenu",
											Command.BACK, 0));
								} else {
									rform.append("Tested OK\r\n");
									rform.append("Activating account...\r\n");

									// Send user info and account details
									ActivationSmsSender smssender = new ActivationSmsSender(agegroup, sex, mail, model);
									smssender.start();
									// Waits in one-second steps until the sender sets finished,
									// then reads sent; neither wait has a time limit.
									while (!smssender.finished) {
										try {
											Thread.sleep(1000);
										} catch (Exception e) {
										}
									}

									if (smssender.sent == false) {
										rform
												.append("Account activation request could not be sent. Select Next "
														+ "and allow MobiChat to send text message.\r");
										// Re-adding the original Next command means pressing it
										// runs this whole handler again from the start.
										rform.addCommand(c);
									} else {
										(new AccountInitThread()).start();

										try {
											// Errors while storing the "Me" contact are ignored,
											// so they never block the switch to
											// ActivationRequestedForm.
											ContactEntry me = new ContactEntry("Me", null, null, mail);
											ContactStore.appendRecord(me);
										} catch (Exception e) {}

										midlet
												.showScreen(new ActivationRequestedForm());
									}
								}
							}
						}.start();
					}
				}
			}
		} else if (label.equals("MainMenu")) {
			midlet.showScreen(new MainMenuScreen(null));
		} else if (label.startsWith("Cancel")) {
			Alert a = new Alert("", "Closing application...", null,
					AlertType.INFO);
			a.setTimeout(Alert.FOREVER);
			midlet.showAlert(a);

			// notifyDestroyed is called straight after showAlert, without waiting for the alert to
			// be dismissed.
			midlet.notifyDestroyed();
		}
	}
}
