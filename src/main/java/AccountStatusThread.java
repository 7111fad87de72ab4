/*
 * Makes a single request asking the server whether the stored account has been activated, and
 * reports the outcome through three public flags that another thread can poll. The URL comes from
 * the stored alternate server and port plus the stored user and password, and a one-byte reply of
 * "9" sets accepted.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Used for activating users to check if
 * they have been activated
 */

public final class AccountStatusThread extends Thread {
	
	//finished
	public boolean finished = false;
	
	//failed
	public boolean failed = false;
	
	//accepted?
	public boolean accepted = false;	
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		InputStream is = null;
		StreamConnection c = null;
		try {
			//read from store
			SettingsStore store = new SettingsStore();
			String[] alt = store.getAltCredentials();
			String[] creds = store.getCredentials();
			
			String server = alt[0];
			String port = alt[1];
			
			String username = creds[0].trim();
			String password = creds[1].trim();			
			
			String _username = username;
			
			//build usersname; if starts with +
			//then specially encode
			if(_username.startsWith("+")) {
				// A leading + is replaced with %2B so it isn't read as a space in the query:
				// "+123" becomes "%2B123".
				_username = _username.substring(1);
				_username = "%2B" + _username;
			}			
			
			StringBuffer sb = new StringBuffer();
			sb.append("http://");
			sb.append(server.trim());
			
			//port, if "0" or empty
			//then skip
			if( (port != null && port.trim().length() > 0)  
					&&  !port.trim().equals("0")) {
				
				sb.append(":");
				sb.append(port.trim());
			}
			
			sb.append("/");
			sb.append("servlet/MxRequestProcessor");
			
			//credentials
			sb.append("?U=");
			sb.append(_username);
			
			sb.append("&P=");
			sb.append(password);
			
			sb.append("&R=A");
			
			//send version
			sb.append("&V=4x");			
			
			String strUrl = sb.toString();
			
			//send HTTP GET
			byte[] bReg = new byte[1];
			c = (StreamConnection) Connector.open(strUrl, Connector.READ);
			is = c.openInputStream();
			// Only the first byte of the reply is read; a stream that ends early leaves it zero,
			// which is not "9".
			is.read(bReg);
			is.close();
			c.close();
			
			//response string
			String strReg = new String(bReg);
			
			//it was successful
			if(strReg.equals("9")) {
				accepted = true;
			}
		}
		catch(Exception ex) {
			// Any exception, including a failed connection or a missing store slot, sets failed
			// while accepted stays false.
			failed = true;
		}
		finally {
			// Because this is set in finally, finished becomes true on every path; callers should
			// wait for it before reading failed or accepted.
			finished = true;
		}
	}
}
