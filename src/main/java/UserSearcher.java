/*
 * Runs on its own thread to ask the server whether mobileNumber belongs to a registered user. run
 * builds a query URL from the stored server address and the device's credentials, then reads one
 * response byte. It reports the result through SearchResultForm callbacks and public flags.
 * Pollers must check failed as well as finished, since finished is set only when an answer
 * arrives.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class UserSearcher extends Thread {
	private String mobileNumber;
	private SearchResultForm listener;
	public boolean finished = false;
	public boolean registered = false;
	public boolean failed = false;

	public UserSearcher(String mobileNumber, SearchResultForm listener) {
		this.mobileNumber = mobileNumber;
		this.listener = listener;
	}

	public void run() {
		try {
			String searchURL = buildSearchUrl();
			StreamConnection streamConnection = null;
			InputStream versionStream = null;
			streamConnection = (StreamConnection) Connector.open(searchURL,
					Connector.READ);
			versionStream = streamConnection.openInputStream();
			byte[] responseBytes = new byte[1];
			// Only the first byte matters, and 7 means registered. If the stream is already at its
			// end, the byte stays 0 and counts as not registered.
			versionStream.read(responseBytes);
			versionStream.close();
			streamConnection.close();
			if (responseBytes[0] == 7) {
				registered = true;
				if (listener != null)
					listener.showResult(true);
			} else {
				registered = false;
				if (listener != null)
					listener.showResult(false);
			}
			finished = true;
		} catch (Exception e) {
			AppLog.log("Error searching for user: " + e.toString());
			if (listener != null)
				listener.showConnectionError();
			failed = true;
		}
	}

	private String buildSearchUrl() throws Exception {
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
		// Encode a leading + as %2B
		if (sourceMobileNo.startsWith("+")) {
			String sub = sourceMobileNo.substring(1);
			sourceMobileNo = "%2B" + sub;
		}
		String mobileToSearch = mobileNumber;
		if (mobileToSearch.startsWith("+")) {
			String sub = mobileToSearch.substring(1);
			mobileToSearch = "%2B" + sub;
		}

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
		queryBuffer.append("&R=SU");
		queryBuffer.append("&SU=");
		queryBuffer.append(mobileToSearch);
		return queryBuffer.toString();
	}
}
