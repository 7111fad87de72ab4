import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Monitors the IM sync thread.
 */
public final class IMMonitor extends Thread {

	/**
	 * Instance of the ImCommunicator client instance that is running the
	 * synchronizer code running in a separate thread
	 */
	private ImCommunicator session;

	/**
	 * Flag that indicates whether the IMMonitor thread is running
	 */
	private boolean running = true;

	/**
	 * Constructor.
	 */
	public IMMonitor(ImCommunicator session) {
		this.session = session;
	}

	/**
	 * Runs in a separate thread. It continuously tracks whether the last IM
	 * synchronization was performed as scheduled. If not, the IM Monitor
	 * clears all active logins and shows an error message notification to the
	 * end user on the phone screen
	 */
	public final void run() {
		// Checks once a second while its session runs. If more than 120000 ms have passed since
		// lastSyncTime, all IM logins are cleared, one alert is shown and the thread ends.
		while (session.isAlive()) {
			try {
				Thread.sleep(1000);

				// If there has been no synchronization in the last 2 minutes
				if ((System.currentTimeMillis() - session.lastSyncTime) > (2 * 60 * 1000)) {
					// Clear active logins
					session.clearActiveLogins();

					// Clear existing contacts list
					OnlineContactsList.getInstance().removeContactsMatching(
							"@gmail");
					OnlineContactsList.getInstance().removeContactsMatching(
							"@yahoo");
					OnlineContactsList.getInstance().removeContactsMatching(
							"@hotmail");

					// Throw "Unable to Sync error"
					IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
					Alert a = new Alert("", "Unable to connect to IM server. All IM accounts are logged out.",
							null, AlertType.ERROR);
					a.setTimeout(Alert.FOREVER);
					midlet.showAlert(a);
					running = false;
				}

				// Once stopped, the monitor does not restart; a new IMMonitor is needed.
				// Exceptions are logged and polling continues, so a recurring failure repeats
				// every second.
				if (running == false) {
					return;
				}
			} catch (Exception e) {
				AppLog.log("Error with IMMonitor: " + e.toString());
			}
		}
	}
}
