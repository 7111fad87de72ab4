/*
 * Polls the server once a minute until it reports that account initialization is complete. The
 * request URL is built once from the stored alternate server and port and the stored credentials.
 * Each pass reads a one-byte status and, on "7", a 20-byte id padded with X. Only a non-empty id
 * ends the loop: it replaces the stored user, keeps the stored password, shows an ActivatedForm
 * and starts the background services. Any other reply, or any failure inside a pass, is logged and
 * retried a minute later.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * thread to do IM account initialization
 */

public final class AccountInitThread extends Thread {
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		
		
		// This outer try catches failures outside the per-pass try, such as building the URL or an
		// interrupted sleep; the thread then logs the error and ends without polling again.
		try {
			
			//check for account initialization completion
			String strInitUrl = buildInitUrl();
			
			StreamConnection cReply = null;
			InputStream istr = null;
			boolean fDone = false;
			while(!fDone) {
				// The sleep comes before the request, so the first check happens a minute after
				// the thread starts.
				Thread.sleep(60000);
				// These are reset on every pass so that the finally block closes only what this
				// pass opened.
				cReply = null;
				istr = null;
				try {
					cReply = (StreamConnection) Connector.open(strInitUrl, Connector.READ);
					istr = cReply.openInputStream();
					
					byte[] bRegReply = new byte[1];
					
					// This is a single read; if the stream ends at once, the byte stays zero and
					// the reply can never equal "7".
					istr.read(bRegReply);
					
					String strReply = new String(bRegReply);
					
					//got 7, which means it was successful
					if("7".equals(strReply)) {
						
						//got account name
						byte[] bAcName = new byte[20];
						// readFully blocks until all 20 bytes arrive and throws EOFException on a
						// shorter reply, which the catch below logs before the next retry.
						new DataInputStream(istr).readFully(bAcName);
						
						String strAcName = new String(bAcName);
						
						//alt id is present
						if(strAcName.trim().length() > 0) {
							
							strAcName = strAcName.trim();
							
							//remove Xs
							if(strAcName.indexOf("X")!=-1) {
								// The padding is cut at the first X, so "abc12XXXX…" yields
								// "abc12"; an id that begins with X becomes empty and is rejected
								// by the next check.
								strAcName = strAcName.substring(0, strAcName.indexOf("X"));
							}
							
							//still alt name?
							if(strAcName.trim().length() > 0) {
								
								//save the received id with the stored password
								String id = strAcName.trim();
								
								// Slot 1 of getCredentials is the password, the same slot that
								// buildInitUrl sends; slot 0 is overwritten with the id from the
								// server.
								SettingsStore store = new SettingsStore();
								String password = store.getCredentials()[1];		
								
								//save these credentials
								store.saveCredentials(id, password);
								
								//start the networker if not running
								if(!Networker.isRunning()) {
									Networker.startNetworker();
								}								
								
								//show activation form
								IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
								ActivatedForm actForm = new ActivatedForm(id);
								midlet.showScreen(actForm);	
								
								//background service startup
								startServices();
								
								//initialization completed
								fDone = true;
							}
							
						}					
					}
				}
				catch(Exception ex) {
					AppLog.log("Error getting Ac init: " + ex.toString());
				}
				finally {
					// Closes happen in their own try so that a failing close can't escape the
					// finally and end the polling loop.
					try {
						//release, in reverse order
						if(istr != null)
							istr.close();
						if(cReply != null)
							cReply.close();
					}
					catch(Exception ex) { }
				}
			}
		}
		catch(Exception ex) {
			AppLog.log("Error starting Ac init thread: " + ex.toString());
		}
	}
	
	/**
	 * start the service in the background
	 */
	private static void startServices() {
		
		//start the networker
		Networker.startNetworker();
		
		//start adfetcher
		AdFetcher.ensureStarted();
		
		//fetch cobranding ids
		new CoBrandDownloader().start();
		
		//start SMS Service
		try {
			SmsService.startListening();
		}
		catch(Exception ex) {
			
			AppLog.log("Error starting SMS Service: " + ex.toString());
		}			
	}
	
	/**
	 * build the URL
	 * 
	 * @return
	 */
	private static String buildInitUrl() 
		throws Exception {
			
			// The store supplies alt[0] as host, alt[1] as port, and credentials[0] and [1] as
			// user and password; the user is appended exactly as stored.
			SettingsStore store = new SettingsStore();
			
			//read from store
			String[] alt = store.getAltCredentials();
			String[] store_cred = store.getCredentials();
			
			//alt credentials
			String server = alt[0];
			String port = alt[1];
			
			//credentials
			String user = store_cred[0];
			String password = store_cred[1];		
			
			String strUser = user;
			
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
			sb.append(strUser);
			
			sb.append("&P=");
			sb.append(password);
			
			sb.append("&R=IA");
			
			//send version
			sb.append("&V=4x");
			
			return sb.toString();
		}
	
}
