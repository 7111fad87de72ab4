/*
 * Drives the reactivation check screen. Verify clears the ConfirmRequestForm, removes the Verify
 * command and waits on a worker thread for AccountStatusThread's verdict. Reactivate wipes the
 * stored credentials, stops background networking and ad fetching, and opens account activation.
 * Back or OK return to the settings list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class VerifyCommandListener implements CommandListener {
	public void commandAction(Command command, Displayable displayable) {
		String commandLabel = command.getLabel();
		IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
		if (commandLabel.equals("Verify")) {
			ConfirmRequestForm requestForm = (ConfirmRequestForm) displayable;
			requestForm.deleteAll();
			requestForm.removeCommand(command);
			requestForm.append("Verifying... Please wait\r\n");
			// The check runs on its own thread, so this command callback returns and the message
			// above is shown while it runs.
			new Thread() {
				public void run() {
					AccountStatusThread accountStatus = new AccountStatusThread();
					accountStatus.start();
					// Polls once a second, and reads failed and accepted only after finished is
					// true.
					while (!accountStatus.finished) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
					if (accountStatus.failed) {
						requestForm.append("Unable to connect to server. Please try after some time.");
						requestForm.addCommand(new Command("OK", Command.BACK, 1));
						return;
					}
					// When accepted is false, no reactivation is needed, so an OK command is added
					// to leave. When it is true, no command is added here.
					if (!accountStatus.accepted) {
						SettingsStore settingsStore = new SettingsStore();
						String mobileNo = settingsStore.getCredentials()[0];
						requestForm.append("No reactivation is needed for your mobile no "
										+ mobileNo
										+ " on this phone. If you have changed your mobile no please select 'Reactivate'");
						requestForm.addCommand(new Command("OK", Command.BACK, 1));
						return;
					} else {
						requestForm
								.append("Reactivation is needed for your account. Please select 'Reactivate' to continue");
						return;
					}
				}
			}.start();
		} else if (commandLabel.equals("Reactivate")) {
			SettingsStore settingsStore = new SettingsStore();
			// Single spaces overwrite the stored number and device id before the networker and ad
			// fetcher are stopped and activation is shown.
			settingsStore.saveCredentials(" ", " ");
			settingsStore.disableFlag();
			Networker.stopNetworker();
			AdFetcher.stopFetching();
			midlet.showScreen(new ActivateAccountForm());
		} else if (commandLabel.equals("Back") || commandLabel.equals("OK")) {
			midlet.showScreen(new SettingsList("REACTIVATE"));
		}
	}
}
