/*
 * Runs on its own thread to ask the server whether a newer client than clientVersion exists. The
 * caller polls done, which is set in finally whether or not the request worked, then reads failed,
 * upgradeAvailable, latestVersion and upgradeMessage. Errors are logged and also queued in the
 * outbox for support.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The class checks for any Version upgrade available with server.
 * Design Details: Separate thread does the following activity
 * 1. HTTP call to server for asking for version details.
 * 2. Parse the response and extract out the latest version, and the version upgrade message.
 * upgradeAvailable is set when the server reports an upgrade; latestVersion and
 * upgradeMessage then hold its details.
 */
public final class VersionChecker extends Thread {
	private String clientVersion;
	public boolean done = false;
	public boolean failed = false;
	public boolean upgradeAvailable = false;
	public String latestVersion;
	public String upgradeMessage;

	public VersionChecker(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void run() {
		try {
			String versionURL = buildVersionUrl();
			StreamConnection streamConnection = (StreamConnection) Connector.open(
					versionURL, Connector.READ);
			InputStream versionStream = streamConnection.openInputStream();

			// The reply is fixed-width: one code byte, up to 10 version bytes, then up to 100
			// message bytes, each text field cut at its first "X". Example: "71.2XXXXXXXNew UI X"
			// gives latestVersion "1.2" and upgradeMessage "New UI ".
			byte[] responseBytes = new byte[1];
			versionStream.read(responseBytes);
			String responseCode = new String(responseBytes);
			if ("7".equals(responseCode)) {
				// Set on the code alone, so it can be true while latestVersion and upgradeMessage
				// stay null.
				upgradeAvailable = true;
				responseBytes = new byte[10];
				versionStream.read(responseBytes);
				String version = new String(responseBytes);
				// A short read leaves zero bytes, which trim drops, so an empty version field
				// counts as absent and the message is then not read.
				if (version.trim().length() > 0) {
					// "X" marks the end of the value
					if (version.indexOf("X") != -1) {
						version = version.substring(0, version.indexOf("X"));
					}
					if (version.trim().length() > 0) {
						if (version.indexOf("X") > -1) {
							version = version.substring(0, version.indexOf("X"));
						}
						latestVersion = version;
						responseBytes = new byte[100];
						versionStream.read(responseBytes);
						String message = new String(responseBytes);
						if (message.trim().length() > 0) {
							if (message.indexOf("X") > -1) {
								message = message.substring(0, message.indexOf("X"));
							}
							upgradeMessage = message;
						}
					}
				}
			}
			versionStream.close();
			streamConnection.close();
		} catch (Exception e) {
			AppLog.log("Error getting Version upgrade details: " + e.toString());
			OutboxLog outboxLog = new OutboxLog();
			outboxLog.logOutgoing(0, ("Error getting Version upgrade details: " + e.toString()).getBytes(), "helpdesk@messenger.example");
			this.failed = true;
		} finally {
			this.done = true;
		}
	}

	/**
	 * Same URL form as UserSearcher, with request VC and the client version passed as CV; the port
	 * is omitted when it is empty or "0".
	 */
	private String buildVersionUrl() throws Exception {
		StringBuffer queryBuffer;
		String serverIP;
		String serverPort;
		String sourceMobileNo;
		String deviceID;
		SettingsStore settingsStore = new SettingsStore();
		String[] altCreds = settingsStore.getAltCredentials();
		String[] mobileCreds = settingsStore.getCredentials();
		serverIP = altCreds[0];
		serverPort = altCreds[1];
		sourceMobileNo = mobileCreds[0];
		deviceID = mobileCreds[1];
		queryBuffer = new StringBuffer();
		queryBuffer.append("http://");
		queryBuffer.append(serverIP.trim());
		if (serverPort != null && serverPort.trim().length() > 0 && !serverPort.trim().equals("0")) {
			queryBuffer.append(":");
			queryBuffer.append(serverPort.trim());
		}
		queryBuffer.append("/");
		queryBuffer.append("servlet/MxRequestProcessor");
		queryBuffer.append("?U=");
		queryBuffer.append(sourceMobileNo);
		queryBuffer.append("&P=");
		queryBuffer.append(deviceID);
		queryBuffer.append("&R=VC");
		queryBuffer.append("&CV=");
		queryBuffer.append(clientVersion);
		return queryBuffer.toString();
	}
}
