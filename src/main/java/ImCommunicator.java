/*
 * Runs one background thread that drives the IM session with the server through HTTP requests
 * built from the stored server, port and credentials. Each pass first takes one queued login
 * order. If there is one, it performs only that login and starts over; otherwise it pulls
 * presence, posts queued message bundles, fetches incoming chats and sends queued logouts, waiting
 * while paused between steps. Active accounts are kept in a Vector that is also published in
 * ObjectRegistry under "IM_ACT", and the thread ends once that list is empty. Replies and request
 * bodies use fixed-width text fields padded with X.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;

/**
 * IM Communication between client and server
 */

public final class ImCommunicator extends Thread {
	
	//singleton
	private static ImCommunicator instance;
	
	//is it already running?
	private static boolean running = false;
	
	//should we pause connections?
	private boolean paused = false;		
	
	//URL for delivering messages
	private String loginSendUrl;
	
	//URL for fetching messages
	private String fetchUrl;
	
	//URL for fetching presence
	private String presenceUrl;
	
	//set once presence items have been received
	private boolean presenceReceived = false;	
	
	//list of active logins
	private Vector activeLogins = new Vector();
	
	//midlet
	private IMMidlet midlet;	
	
	//last sync time
	public long lastSyncTime = 0;
	
	/**
	 * Created and started the first time a pass finds no login order waiting, and never replaced
	 * after that.
	 */
	private IMMonitor poller;
	
	/**
	 * ctor
	 */
	private ImCommunicator() {
		// The midlet must already be registered under "IMMIDLET", since run uses it without a null
		// check.
		activeLogins = new Vector();
		midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
	}
	
	public static boolean isRunning() {
		return running;
	}
	
	public static void startService() {
		// A new instance is made whenever the previous thread has left its loop, because a Thread
		// that has finished cannot be started again.
		if(instance==null || !running) {
			instance = new ImCommunicator();
			//running from the start, so a second login order doesn't start a second thread
			running = true;
			instance.start();
		}
	}
	
	public static ImCommunicator getInstance() {
		// This returns null until startService has been called once.
		return instance;
	}
	
	public final void clearActiveLogins() {
		activeLogins.removeAllElements();
		
		// Putting the same Vector back keeps the registry entry pointing at the list this thread
		// edits.
		ObjectRegistry.put("IM_ACT", activeLogins);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		running = true;
		StreamConnection c = null;
		InputStream is = null;
		
		while(true) {
			
			String strUser = null;
			String strPass;
			
			//if there are login orders in the queue, process them
			if((strPass = MessageQueue.pollLogin()) != null) {
				// The order is split at its first space: "user1 pass word" gives user "user1" and
				// password "pass word".
				strUser=strPass.substring(0, strPass.indexOf(" "));
				String imUser = strUser;
				strPass=strPass.substring(strPass.indexOf(" ") + 1);
				String imPass = strPass;
				
				try {
					
					AppLog.log("IM Logging in: " + strUser);
					// The URL carries both the stored account credentials and the IM credentials,
					// with the IM credentials percent-encoded.
					String url = buildLoginUrl(imUser, imPass);
					
					//send HTTP GET
					c = null;
					is = null;
					c = (StreamConnection) Connector.open(url, Connector.READ);
					is = c.openInputStream();
					
					//response buffer
					byte[] bResponse = new byte[1];
					// Only the first byte of the reply is read, and "7" counts as success.
					is.read(bResponse);
					
					String strResponse = new String(bResponse);
					AppLog.log("Login: " + strResponse);
					
					//check result status...
					//7 means success
					if(strResponse.equals("7")) {
						
						AppLog.log("Logged in!");

						//add the account where active logins are held
						activeLogins.addElement(imUser);
						
						//put active list in registry for global access
						ObjectRegistry.put("IM_ACT", activeLogins);
						
						//show account list
						if(midlet.getCurrentScreen() instanceof AccountList) {
							// A fresh AccountList is built so that it reflects the account just
							// added.
							midlet.showScreen(new AccountList());
						}
						//or show the online contacts when coming from the login form
						else if(midlet.getCurrentScreen() instanceof LoginForm) {
							midlet.showScreen(OnlineContactsList.getInstance());
						}
						
						//show alert indicating login succeeded
						Alert a = new Alert("", imUser + " logged in sucessfully", null, AlertType.CONFIRMATION);
						a.setTimeout(2000);
						midlet.showAlert(a);							
					}
					//indicates a failure
					else {
						//show alert indicating login failure
						Alert a = new Alert("", "Could not login " + imUser + ". Verify password or try later", null, AlertType.ERROR);
						// A failure alert stays until the user dismisses it, while a success alert
						// closes after 2 seconds.
						a.setTimeout(Alert.FOREVER);
						midlet.showAlert(a);
					}
					
					is.close();
					c.close();
					
					//set last sync time
					this.lastSyncTime = System.currentTimeMillis();
				}
				catch(Throwable th) {
					AppLog.log("Error IM logging in: " + th.toString());
					// After a failure the account is not added and the order is not queued again.
					close(is, c);
				}
				
				// Starting the loop over means presence, delivery and fetching wait until the
				// login queue is empty.
				continue;
			}			
			else {
				
				//activate the poller
				if(poller == null) {
					poller = new IMMonitor(this);
					poller.start();
				}
				
				try {
					//pause if asked to pause
					while(paused) {
						Thread.sleep(2000);
					}
				}
				catch(Exception ex) {
				}	
				
				//wait 2 secs until presence items have been received
				if(!presenceReceived) {
					// Until the first non-empty presence reply, each pass waits an extra 2 seconds
					// before asking.
					try {Thread.sleep(2000);} catch(Exception ex) {}
				}			
				
				//////////////////////////////////////////////////////////////
				//get presence 
				//////////////////////////////////////////////////////////////
				try {
					
					AppLog.log("Getting Presence...");
					if(presenceUrl==null) {
						// All URLs are built once and cached, so changes to the stored settings
						// after that don't reach this instance.
						presenceUrl = buildPresenceUrl();
					}
					
					c = (StreamConnection) Connector.open(presenceUrl, Connector.READ);
					is = c.openInputStream();
					
					//response buffer
					byte[] bCount = new byte[2];
					// The reply starts with a 2-character count, and "XX" means no items.
					new DataInputStream(is).readFully(bCount);
					
					String strCount = new String(bCount);
					
					//"XX" means no presence items returned
					if(!strCount.equals("XX")) {
						
						//trim extra chars if any
						if(strCount.indexOf("X") > -1) {
							// A one-digit count arrives padded, as in "3X", and keeping the first
							// character gives 3.
							strCount = strCount.substring(0, 1);
						}
						
						int count = Integer.parseInt(strCount);
						
						//if there are presence items, read the packets
						if(count > 0) {
							
							//update last received
							this.presenceReceived = true;
							
							boolean fAvailable = false;
							
							//get all presence packets
							for(int i=0; i < count; i++) {
								
								try {
									//response buffer
									byte[] bLen = new byte[10];
									// Each packet is a 10-character X-padded length, such as
									// "27XXXXXXXX" for 27 bytes, followed by that many bytes of
									// text.
									new DataInputStream(is).readFully(bLen);
									
									String strLen = new String(bLen);
									
									//trim extra chars if any
									if(strLen.indexOf("X") > -1) {
										strLen = strLen.substring(0, strLen.indexOf("X"));
									}
									
									byte[] _bPresence = new byte[Integer.parseInt(strLen)];
									
									new DataInputStream(is).readFully(_bPresence);
									
									String strPresence = new String(_bPresence);
									
									//get first char which is status
									String strStatus = strPresence.substring(0, 1);
									
									//get buddy email
									String strBuddy = strPresence.substring(2, strPresence.indexOf(" ", 2));
									
									//get buddy display name
									String strDisplayName = strPresence.substring(strPresence.indexOf(" ", 2) + 1);
									
									//active?
									if(strStatus.equals("1")) {
									
										//is available now
										fAvailable = true;
										
										//update the presence list
										OnlineContactsList.getInstance().addOrUpdateContact(strBuddy, strDisplayName);
									}
									//offline
									else {
										OnlineContactsList.getInstance().removeContact(strBuddy);
									}
									
									// Once any buddy in this reply is online, fAvailable stays
									// true, so every later packet also beeps while the contacts
									// list isn't showing.
									if(fAvailable 
										&& !(midlet.getCurrentScreen() instanceof OnlineContactsList)) {
										
										//audible alert
										Manager.playTone(50, 250, 50);
									}
								}
								catch(Exception ex) {
									// A failed packet is logged and the loop goes on with the next
									// count.
									AppLog.log("Error with Presence Packet: " + ex.toString());
								}
							}
						}
					}
					
					// Only a completed pull updates lastSyncTime and removes the fetching
					// placeholder from the contacts list.
					is.close();
					c.close();
					
					//set last sync time
					this.lastSyncTime = System.currentTimeMillis();
					
					//one presence pull was completed
					OnlineContactsList.getInstance().removeFetchingPlaceholder();
				}
				catch(Throwable th) {
					AppLog.log("Error with Presence Packet Communicator: " + th.toString());
					close(is, c);
				}				
				
				try {
					//pause if asked to pause
					while(paused) {
						Thread.sleep(2000);
					}
				}
				catch(Exception ex) {
				}							
				
				///////////////////////////////////////////////////////////////
				//Deliver messages
				///////////////////////////////////////////////////////////////
				if(MessageQueue.hasMessages()) {
					AppLog.log("Delivering IMsg");
					HttpConnection con = null;
					//the bundles taken from the queue, put back if they can't be delivered
					Vector sending = new Vector();
					// Bundles move into sending as they are polled, so any failure, including a
					// rejecting reply, puts every one of them back on the queue for a later pass.
					try {
						
						//construct URL if not constructed
						if(loginSendUrl==null) {
							loginSendUrl = buildSyncUrl(2);
						}
						
						con = (HttpConnection) Connector.open(loginSendUrl, Connector.READ_WRITE);
						// Every bundle polled in this pass goes into the body of a single POST.
						con.setRequestMethod(HttpConnection.POST);
						
						OutputStream out = con.openOutputStream();
						
						//deliver one by one
						MessageBundle bundle;
						while ((bundle=MessageQueue.pollMessage())!= null) {
							sending.addElement(bundle);
							
							//1. write count of names; up to 3 chars
							String[] names = bundle.names;
							// The name count is padded to 3 characters with X, so 2 names gives
							// "2XX": the loop runs i from 2 to 3 and adds two Xs.
							String strCount = String.valueOf(names.length);
							
							//pad with X for length; to be exactly 3
							//if less
							if(strCount.length() < 3) {
								for(int i=strCount.length()+1; i <= 3; i++) {
									strCount = strCount + "X";
								}
							}
							
							out.write(strCount.getBytes());							
							
							//2. write each of the names; up to 30 chars each
							for(int i=0; i < names.length; i++) {
								
								String str = names[i];
								
								//write im ids in lowercase
								str = str.toLowerCase();
								
								//pad with X for length if less; cut to the field if longer
								if(str.length() < 30) {
									for(int j=str.length()+1; j <= 30; j++) {
										str = str + "X";
									}
								}
								else if(str.length() > 30) {
									str = str.substring(0, 30);
								}
								
								//actual bytes
								out.write(str.getBytes());
							}
							
							//3. write type of message; single digit
							out.write(String.valueOf(bundle.kind).getBytes());
							
							//4. write content length
							byte[] bSend = bundle.payload;
							
							//pad with X for length if less
							String strLength = String.valueOf(bSend.length);
							// The payload length is padded to 10 characters, so 120 bytes gives
							// "120XXXXXXX".
							if(strLength.length() < 10) {
								for(int i=strLength.length()+1; i <= 10; i++) {
									strLength = strLength + "X";
								}
							}
							
							//5. write length and byte message
							out.write(strLength.getBytes());
							out.write(bSend);
							
							out.flush();
						}
						
						//write 3 more Xs to indicate end of list
						out.write("XXX".getBytes());
						// The "XXX" just written sits where the next bundle's count would go,
						// which marks the end of the list.
						out.flush();
						out.close();
						//7 means the server took the messages
						InputStream in = con.openInputStream();
						// Only a first reply byte of '7' counts as accepted; anything else,
						// including end of stream (-1), throws and puts the bundles back on the
						// queue.
						if(in.read() != '7') {
							throw new Exception("IMsgs not accepted");
						}
						in.close();
						con.close();
						
						//set last sync time
						this.lastSyncTime = System.currentTimeMillis();
					}
					catch(Throwable th) {
						AppLog.log("Error delivering IMsg: " + th.toString());						
						close(null, con);
						for(int i=0; i < sending.size(); i++) {
							MessageQueue.addMessage((MessageBundle) sending.elementAt(i));
						}
					}
					
					// This line runs after a failed delivery as well as a successful one.
					AppLog.log("IMsg delivered.");
				}
				
				
				try {
					//pause if asked to pause
					while(paused) {
						Thread.sleep(2000);
					}
				}
				catch(Exception ex) {
				}			
				
				////////////////////////////////////////////////////////
				//Get messages
				////////////////////////////////////////////////////////
				try {
					
					//construct URL if not constructed
					if(fetchUrl==null) {
						// Any request type other than 2 selects the fetch request.
						fetchUrl = buildSyncUrl(1);
					}					
					
					AppLog.log("Fetching IMsg");
					c = (StreamConnection) Connector.open(fetchUrl, Connector.READ);
					is = c.openInputStream();
					
					//read the header
					boolean fEnd = false;
					while(!fEnd) {
						
						//response buffer
						byte[] bClientId = new byte[30];
						// Each message starts with a 30-character X-padded sender id, and a field
						// that begins with X ends the list.
						new DataInputStream(is).readFully(bClientId);
						
						String strClientId = new String(bClientId);
						
						//end of list marker
						if(strClientId.startsWith("X")) {
							is.close();
							c.close();
							fEnd = true;
							
							//set last sync time
							this.lastSyncTime = System.currentTimeMillis();
							break;		
						}
						
						//trim extra chars, if any
						if(strClientId.indexOf("X") > -1) {
							strClientId = strClientId.substring(0, strClientId.indexOf("X"));
						}
						
						//Now, get actual chat text
						//response buffer
						bClientId = new byte[10];
						new DataInputStream(is).readFully(bClientId);
						
						String strLength = new String(bClientId);
						
						//trim extra chars if any
						if(strLength.indexOf("X") > -1) {
							strLength = strLength.substring(0, strLength.indexOf("X"));
						}
						
						// A 10-character X-padded length follows, and a length of 0 skips reading
						// a body for this sender.
						int length = Integer.parseInt(strLength);
						
						if(length > 0) {
							
							//response buffer
							bClientId = new byte[length];
							new DataInputStream(is).readFully(bClientId);
							
							String strMessage = new String(bClientId);
							
							//is this a chat screen already running?
							ChatForm chatForm = null;
							boolean fNew = true;
							Hashtable chats;
							
							//look up existing chats in registry
							if(ObjectRegistry.get("IM_CHAT") != null) {
								chats = (Hashtable) ObjectRegistry.get("IM_CHAT");
								
								if(chats.containsKey(strClientId)) {
									fNew = false;
									chatForm = (ChatForm) chats.get(strClientId);
									chatForm.appendMessage(strMessage);
									
									//mark as away
									OnlineContactsList.getInstance().markAway(strClientId);
									
									//screen not active? beep
									if(midlet.getCurrentScreen() != chatForm) {
										// This beeps only when that chat isn't the screen being
										// shown.
										Manager.playTone(100, 1000, 75);
									}									
								}
								
							}
							
							//else create a new chat
							if(fNew) {
								AppLog.log("Got buddy initiated chat from: " + strClientId);
								// A new ChatForm receives the message but is not shown; the two
								// tones below are the only signal.
								chatForm = new ChatForm(strClientId);
								chatForm.appendMessage(strMessage);
								
								//store in registry
								if(ObjectRegistry.get("IM_CHAT") != null) {
									chats = (Hashtable) ObjectRegistry.get("IM_CHAT");
								}
								else {
									chats = new Hashtable();
									ObjectRegistry.put("IM_CHAT", chats);
								}
								
								//now add this to list
								chats.put(strClientId, chatForm);
								
								//mark as away
								OnlineContactsList.getInstance().markAway(strClientId);
								
								//signal
								Manager.playTone(50, 500, 75);
								Manager.playTone(75, 500, 75);
							}
						}						
					}
				}
				catch(Throwable th) {
					AppLog.log("Communicator Error getting IMsgs: " + th.toString());
					close(is, c);
				}
				
				try {
					//pause if asked to pause
					while(paused) {
						Thread.sleep(2000);
					}
				}
				catch(Exception ex) {
				}			
				
				//////////////////////////////////////////////////////////
				//logout if any
				//////////////////////////////////////////////////////////
				while((strUser=MessageQueue.pollText())!= null) {
					// Each queued text is an IM user to log out, and this pass drains the whole
					// queue.
					String imUser = strUser;
					
					try {
						
						AppLog.log("IM Logout: " + imUser);
						
						//remove from global list
						for(int i=0; i < activeLogins.size(); i++) {
							// Only the first matching entry is removed.
							if(imUser.equals(activeLogins.elementAt(i))) {
								activeLogins.removeElementAt(i);
								break;
							}
						}
						
						//put active list in registry for global access
						ObjectRegistry.put("IM_ACT", activeLogins);
						
						//show account list
						if(midlet.getCurrentScreen() instanceof AccountList) {
							midlet.showScreen(new AccountList());
						}
						
						// The account has already been removed locally, so it stays removed even
						// if this request fails.
						String url = buildLogoutUrl(imUser);
						
						//send HTTP GET
						c = null;
						is = null;
						c = (StreamConnection) Connector.open(url, Connector.READ);
						is = c.openInputStream();
						
						//response buffer
						byte[] bResponse = new byte[1];
						is.read(bResponse);
						
						String strResponse = new String(bResponse);
						
						//check result status...
						//7 means success
						if(strResponse.equals("7")) {
							
							AppLog.log("Logged out!");
						}
						//indicates a failure
						else {
							AppLog.log("Unable to logout: " + strResponse);
						}
						
						is.close();
						c.close();
					}
					catch(Throwable th) {
						AppLog.log("Error IM logging out: " + th.toString());
						close(is, c);
					}
				}
				
				//Garbage Collect
				System.gc();

				try {
					//pause if asked to pause
					do {
						// A do-while always sleeps at least 2 seconds per pass, then keeps
						// sleeping while paused.
						Thread.sleep(2000);
					} 
					while(paused);
				}
				catch(Exception e) {
				}
				
				//check if no more accounts are present
				if(activeLogins.size() <= 0) {
					
					//exit the thread
					running = false;
					// With no account logged in, the thread ends and startService can create a new
					// instance; this check runs only at the end of a full pass.
					break;
				}				
			}
		}
	}
	
	/**
	 * build the login URL
	 * 
	 * @param imUser
	 * @param imPassword
	 * @return
	 */
	private static String buildLoginUrl(String imUser, String imPassword) {
		
		// Every URL builder reads the same store slots: alt[0] host, alt[1] port, credentials[0]
		// user and credentials[1] password. The R value selects the request.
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
		
		//build usersname; if starts with +
		//then specially encode
		if(strUser.startsWith("+")) {
			// The stored user has a leading + replaced with %2B, while the stored password is
			// appended as it is.
			strUser = strUser.substring(1);
			strUser = "%2B" + strUser;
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
		sb.append("servlet/IMRequestProcessor");
		
		//credentials
		sb.append("?U=");
		sb.append(strUser);
		
		sb.append("&P=");
		sb.append(password);
		
		sb.append("&R=L");
		
		//add im creds
		sb.append("&IMU=");
		sb.append(encode(imUser));
		
		sb.append("&IMP=");
		sb.append(encode(imPassword));
		
		return sb.toString();
	}
	
	/**
	 * Builds the Logout URL
	 * @param imUser
	 * @return
	 */
	private static String buildLogoutUrl(String imUser) {
		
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
		
		//build usersname; if starts with +
		//then specially encode
		if(strUser.startsWith("+")) {
			strUser = strUser.substring(1);
			strUser = "%2B" + strUser;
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
		sb.append("servlet/IMRequestProcessor");
		
		//credentials
		sb.append("?U=");
		sb.append(strUser);
		
		sb.append("&P=");
		sb.append(password);
		
		sb.append("&R=LO");
		
		//add im creds
		sb.append("&IMU=");
		sb.append(encode(imUser));		
		
		return sb.toString();		
	}
	
	/**
	 * Builds the URL for sending (2) or fetching messages
	 * @return
	 */
	private static String buildSyncUrl(int requestType) {
		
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
		
		//build usersname; if starts with +
		//then specially encode
		if(strUser.startsWith("+")) {
			strUser = strUser.substring(1);
			strUser = "%2B" + strUser;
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
		sb.append("servlet/IMRequestProcessor");
		
		//credentials
		sb.append("?U=");
		sb.append(strUser);
		
		sb.append("&P=");
		sb.append(password);
		
		// Type 2 gives R=S for sending, and any other value gives R=G.
		if(requestType == 2) {
			sb.append("&R=S");		
		}
		else {
			sb.append("&R=G");
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds the URL for presence
	 * @return
	 */
	private static String buildPresenceUrl() {
		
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
		
		//build usersname; if starts with +
		//then specially encode
		if(strUser.startsWith("+")) {
			strUser = strUser.substring(1);
			strUser = "%2B" + strUser;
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
		sb.append("servlet/IMRequestProcessor");
		
		//credentials
		sb.append("?U=");
		sb.append(strUser);
		
		sb.append("&P=");
		sb.append(password);
		
		sb.append("&R=P");

		return sb.toString();
	}	
	
	/**
	 * percent-encodes a query value, byte by byte of its UTF-8 form
	 */
	private static String encode(String value) {
		// Letters, digits, '.', '-', '_' and '@' pass through, and every other UTF-8 byte becomes
		// %XX. OR-ing with 0x100 always yields three hex digits, so substring(1) keeps two with
		// any leading zero: a space (0x20) gives "120", which becomes "%20".
		StringBuffer sb = new StringBuffer();
		try {
			byte[] b = value.getBytes("UTF-8");
			for(int i=0; i < b.length; i++) {
				int ch = b[i] & 0xff;
				if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
						|| ch == '.' || ch == '-' || ch == '_' || ch == '@') {
					sb.append((char) ch);
				}
				else {
					sb.append('%');
					sb.append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
				}
			}
		}
		catch(Exception ex) {
			// If getBytes or a null value throws before the loop, an empty string is returned.
			AppLog.log("Error encoding: " + ex.toString());
		}
		return sb.toString();
	}
	
	/**
	 * closes the stream and connection of a request that failed
	 */
	private static void close(InputStream is, Connection c) {
		// Either argument may be null, and close failures are ignored.
		try {
			if(is != null) {
				is.close();
			}
			if(c != null) {
				c.close();
			}
		}
		catch(Exception ex) {
		}
	}
	
	/**
	 * pause
	 */
	public final void pauseSync() {
		AppLog.log("Start IMM");
		// This only sets the flag; the loop checks it between steps, so a request already in
		// progress finishes first.
		paused = true;
	}
	
	/**
	 * resume
	 */
	public final void resumeSync() {
		AppLog.log("End IMM");
		// The loop checks the flag every 2 seconds, so resuming can take up to that long.
		paused = false;
	}
	
}
