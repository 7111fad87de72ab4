/*
 * Runs one background thread that authenticates once and then loops over a cycle. Each cycle
 * refreshes the visible inbox screen, POSTs every queued outbox message, polls the server for new
 * messages and waits for the configured interval. startNetworker and stopNetworker manage the
 * single instance through its running flag. The static nextCheckTime sets when the next cycle
 * starts, and writing -1 to it through setNextCheckTime cuts the current wait short. All requests
 * go to the same servlet and differ only in the R parameter.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;

public final class Networker extends Thread {
	private static Networker instance;

	/**
	 * Volatile so that a stop from another thread is seen by the sleep loop within one 5-second
	 * step.
	 */
	private volatile boolean running = true;
	//the absolute time in epoch milis to check
	//for messages next
	private static long nextCheckTime = 0L;
	private Networker() {
	}
	
	public static boolean isRunning() {
		if(instance == null)
			return false;
		else
			return instance.running;
	}
	
	/**
	 * Does nothing while a worker runs; otherwise it drops any stopped instance and starts a new
	 * thread.
	 */
	public static void startNetworker() {
		if(instance != null && instance.running)
			return;
		else if(instance != null && !instance.running)
			instance = null;
		
		instance = new Networker();
		instance.start();
	}
	
	/**
	 * The thread is not interrupted. It sees the cleared flag at its next check, which is at most
	 * one sleep step away while it is waiting.
	 */
	public static void stopNetworker() {
		if(instance != null) {
			instance.running = false;
			instance = null;
		}
	}
	
	public final void run() {
		try {
			final SettingsStore sl = new SettingsStore();
			final String[] altCredentials = sl.getAltCredentials();
			final String[] credentials = sl.getCredentials();
			final String username = credentials[0].trim();
			final String password = credentials[1].trim();
			// Authentication runs only while the stored flag is not "true"; authenticate sets the
			// flag on success, so later starts skip the request.
			if (!sl.getFlag().equals("true")) {
				try {
					authenticate(username, password, altCredentials[0], altCredentials[1]);
				} catch (Exception exception) {
					// Only a failure whose message is "9" ends the thread; any other failure is
					// swallowed and the loop runs anyway.
					if (exception.getMessage().equals("9")) {
						AppLog.log("Login error. Please email contact@messenger.example");
						return;
					}
				}
			}
		
		while (running) {
		try {
			IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
			Displayable currentScreen = midlet.getCurrentScreen();
			if (currentScreen != null) {
				if(currentScreen instanceof MainMenuScreen) {
					MainMenuScreen scr = (MainMenuScreen) currentScreen;
					scr.refreshInbox();
				}
				else if (currentScreen instanceof InboxMenuList) {
					InboxMenuList scr = (InboxMenuList) currentScreen;
					scr.refreshCounts();
				}
			}
			
			byte[] msgBytes;
			String index;
			final Vector oul = OutboxLog.listOutgoing();
			if (oul != null && oul.size() > 0) {
				for (int i = 0; i < oul.size(); i++) {
					index = (String) oul.elementAt(i);
					msgBytes = OutboxLog.readOutgoing(index);
					if (msgBytes == null)
						AppLog.log("Unable to retrieve message from Outbox. Please contact Support.");
					else {
						// Outbox keys hold the recipient first and the message type second,
						// separated by spaces. For example, "12345 2 x" gives toNum "12345" and
						// msgType "2"; anything after that is ignored.
						int indSpace = index.indexOf(" ");
						int indSpace2 = index.indexOf(" ", indSpace + 1);
						String toNum = index.substring(0,indSpace);
						String msgType = index.substring(indSpace + 1, indSpace2);
						sendMessage(credentials[0], credentials[1], altCredentials[0], altCredentials[1], toNum, msgType, msgBytes);
						// Cleared only after sendMessage returns. A send failure throws past this
						// line, so the message stays queued and the rest of the outbox waits for
						// the next cycle.
						OutboxLog.clearOutgoing(index);
						currentScreen = midlet.getCurrentScreen();
			            if (currentScreen != null
	                        && currentScreen instanceof MainMenuScreen) {
	                      MainMenuScreen scr = (MainMenuScreen) currentScreen;
	                      scr.refreshInbox();
	            		}
					}
				}
			}
			
			fetchNewMessages(credentials[0], credentials[1], altCredentials[0], altCredentials[1]);
			
			// The interval setting is in minutes: "5" gives 1000*60*5 = 300000 ms. A missing,
			// blank, unparsable or non-positive value falls back to 600000 ms.
			long delay = 600000L;
			try {
				final String tv = sl.getValue();
				if (tv != null && tv.trim().length() > 0) {
					final int milis = 1000 * 60 * Integer.parseInt(tv);
					delay = milis;
				}
				if (delay <= 0)
					delay = 600000L;
			} catch (Exception exception) {
				delay = 600000L;
			}
			//schedule the next check one interval ahead
			if(nextCheckTime == -1) {
				nextCheckTime = 0;
			}
			if(nextCheckTime == 0) {
				nextCheckTime = System.currentTimeMillis();
			}
			// Adding the delay to the previous target, not to the current time, keeps cycles on a
			// fixed schedule; after a 0 or -1 the count starts from the current time.
			nextCheckTime += delay;
			//sleep until the next check
			//OR stop waiting if we get the -1 flag
			try {
				// Sleeping in 5-second steps lets a -1 or a stop take effect within one step
				// instead of after the whole interval.
				while(System.currentTimeMillis() < nextCheckTime) {
					//sleep 5 sec until it's time or we are supposed to stop waiting
					Thread.sleep(5000L);
					//The next check time was set to -1, or the networker was stopped, so stop waiting immediately
					if(nextCheckTime == -1 || !running) {
						break;
					}
				}
			} catch (InterruptedException ex) {
				AppLog.log("Error with Networker sleeper: "+ex.toString());
			}
		}
		catch(Exception x) {
			// After a failed cycle the same scheduling runs, so the next attempt waits one
			// interval instead of retrying at once.
			AppLog.log("Error with Networker: "+x.toString());
			//wait one interval before we try connecting again
			if(nextCheckTime == -1) {
				nextCheckTime = 0;
			}
			
			long delay = 600000L;
			try {
				final String tv = sl.getValue();
				if (tv != null && tv.trim().length() > 0) {
					final int milis = 1000 * 60 * Integer.parseInt(tv);
					delay = milis;
				}
				if (delay <= 0)
					throw new Exception();
			} catch (Exception exception) {
				delay = 600000L;
			}
			//let's see when we should check for new messages
			if(nextCheckTime == 0) {
				nextCheckTime = System.currentTimeMillis();
			}
			nextCheckTime += delay;
			//sleep until the next check
			//OR stop waiting if we get the -1 flag
			try {
				while(System.currentTimeMillis() < nextCheckTime) {
					//sleep 5 sec until it's time or we are supposed to stop waiting
					Thread.sleep(5000L);
					//The next check time was set to -1, or the networker was stopped, so stop waiting immediately
					if(nextCheckTime == -1 || !running) {
						break;
					}
				}
			} catch (Exception ex) {
			}
		}
		}
		}
		catch(Exception x) {
			AppLog.log(x.toString());
		}
	}

	
	/**
	 * Sends a delivery request (R=D) with the recipient as T, the type as TY and the byte count as
	 * S, and POSTs msgData as the body. Any failure is logged and rethrown, so run leaves the
	 * message queued.
	 */
	private void sendMessage(String username, String password, String server,
			String serverPort, String toNum, String msgType, byte[] msgData) throws Exception {
		AppLog.log("Delivering new message to: " + toNum);
		try {
			String pNum = username;
			// A leading '+' in the username is sent as %2B, e.g. "+4412" becomes "%2B4412", so the
			// query string does not read it as a space.
			if (username.startsWith("+")) {
				String pNumSansPlus = pNum.substring(1);
				pNum = "%2B" + pNumSansPlus;
			}
			StringBuffer oneNumber = new StringBuffer();
			char aChar;
			char[] toChars = toNum.toCharArray();
			// Every '+' in the recipient is encoded this way, not just a leading one.
			for (int charCount = 0; charCount < toChars.length; charCount++) {
				aChar = toChars[charCount];
				if (aChar == '+')
					oneNumber.append("%2B");
				else
					oneNumber.append(aChar);
			}

			final StringBuffer nsb = new StringBuffer();
			nsb.append("http://");
			nsb.append(server.trim());
			if (serverPort != null && serverPort.trim().length() > 0
					&& !serverPort.trim().equals("0")) {
				nsb.append(":");
				nsb.append(serverPort.trim());
			}
			nsb.append("/");
			nsb.append("servlet/MxRequestProcessor");
			nsb.append("?U=");
			nsb.append(pNum);
			nsb.append("&P=");
			nsb.append(password);
			nsb.append("&R=D");
			nsb.append("&T=" + oneNumber.toString());		
			nsb.append("&TY=" + msgType);
			nsb.append("&S=" + msgData.length);
			final String url = nsb.toString();
			HttpConnection sc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			sc.setRequestMethod(HttpConnection.POST);
			AppLog.log("Opening os...");
			OutputStream os = sc.openOutputStream();
			AppLog.log("os opened.");
			AppLog.log("Sending message...");
			AppLog.log("message size: " + msgData.length);
			os.write(msgData);
			os.flush();
			AppLog.log("msg submitted.");
			try {
				if(os!=null)
					os.close();
			}
			catch(Exception x) {}
			// Reading the response code completes the request; its value is not checked.
			sc.getResponseCode();
			sc.close();
		} catch (Exception e) {
			AppLog.log("Exception sending message: " + e.toString());
			throw e;
		}
	}
/**
 * Polls with R=ND and reads a fixed-width reply: a one-digit result code, then, if that code is 7,
 * a 3-byte message count. Each message follows as a 92-byte header, a 10-byte size and that many
 * body bytes. Failures are logged and not rethrown, so the run loop still goes on to its wait.
 */
private void fetchNewMessages(String username, String password, String server,
			String serverPort) throws Exception {
		try {
			String pNum = username;
			if (username.startsWith("+")) {
				String pNumSansPlus = pNum.substring(1);
				pNum = "%2B" + pNumSansPlus;
			}

			final StringBuffer nsb = new StringBuffer();
			nsb.append("http://");
			nsb.append(server.trim());
			if (serverPort != null && serverPort.trim().length() > 0
					&& !serverPort.trim().equals("0")) {
				nsb.append(":");
				nsb.append(serverPort.trim());
			}
			nsb.append("/");
			nsb.append("servlet/MxRequestProcessor");
			nsb.append("?U=");
			nsb.append(pNum);
			nsb.append("&P=");
			nsb.append(password);
			nsb.append("&R=ND");		
			final String url = nsb.toString();
			StreamConnection sc = null;
			InputStream is = null;
			AppLog.log("Checking new messages...");
			sc = (StreamConnection) Connector.open(url, Connector.READ_WRITE);
			is = sc.openInputStream();
			AppLog.log("Opened is...");
			byte[] rcReturn = new byte[1];
			//read error code
			is.read(rcReturn);
			String rc = new String(rcReturn).trim();
			int errCode = Integer.parseInt(rc);
			if(errCode == 7) {
				AppLog.log("Have new messages!");
				IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
				byte[] header;
				byte[] sized;
				//read message count
				byte[] msgCntArr = new byte[3];
				new DataInputStream(is).readFully(msgCntArr);
				String msgCntStr = new String(msgCntArr);
				AppLog.log(msgCntStr+" new messages.");
				// Fields are padded with 'X', so "12X" is cut to "12" before parsing.
				if(msgCntStr.indexOf("X")>-1) {
					msgCntStr = msgCntStr.substring(0,msgCntStr.indexOf("X"));
				}
				int msgCount = Integer.parseInt(msgCntStr);
				String fv;
				String hd;
				String size;
				byte[] jpga;
				for(int i = 0; i < msgCount; i++) {
					// Each message has its own catch, so an error on one message does not stop the
					// loop over the count.
					try {
						header = new byte[92];
						new DataInputStream(is).readFully(header);
						fv = new String(header);
						AppLog.log(fv);
						hd = parseHeader(fv);
						AppLog.log("New message from: " + hd.substring(0,hd.indexOf(" ")));
						AppLog.log("Downloading...");
						sized = new byte[10];
						new DataInputStream(is).readFully(sized);
						size = new String(sized);
						AppLog.log("Size: "+size);
						String sloppyInt = size;
						if(sloppyInt.indexOf("X")>-1) {
							int xIndex = sloppyInt.indexOf("X");
							sloppyInt = sloppyInt.substring(0,xIndex);
						}
						// A size field of "2048XXXXXX" parses to 2048; a size of zero means no
						// body is read or saved for that header.
						int jpgSize = Integer.parseInt(sloppyInt);
						if(jpgSize>0) {
							AppLog.log("Size (int): "+jpgSize);
							ByteArrayOutputStream received = new ByteArrayOutputStream();
							byte[] chunk = new byte[Math.min(jpgSize, 4096)];
							int remaining = jpgSize;
							// Reads chunks of at most 4096 bytes until the declared size has
							// arrived. An early end of stream stops the loop, and the shorter body
							// is saved as it is.
							while (remaining > 0) {
								int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
								if (n < 0)
									break;
								received.write(chunk, 0, n);
								remaining -= n;
							}
							jpga = received.toByteArray();
							AppLog.log("Message downloaded.");
							NewMessageStore.saveMessage(hd, jpga);
							Manager.playTone(90,500,100);
							// With no screen showing, the inbox menu opens; with the main menu
							// showing, its inbox is refreshed.
							if(midlet.getCurrentScreen()==null) {
								midlet.showScreen(new MainMenuScreen("Inbox"));
							}
							else if (midlet.getCurrentScreen() instanceof MainMenuScreen) {
								((MainMenuScreen) midlet.getCurrentScreen())
										.refreshInbox();
							}
						}
					}
					catch(Throwable x) {
						AppLog.log("Error fetching new message: "+x.toString());
					}
				}
			}
			else {
				AppLog.log("No new messages.");
			}
			is.close();
			sc.close();
		} catch (Exception e) {
			AppLog.log("Exception fetching new message headers: " + e.toString());
		}
	}	
/**
 * Turns a header into "date number filename". The first two space-separated tokens are cut at
 * their first 'X', the second must parse as an int, and the rest is trimmed. For example, "0930XX
 * 12345 pic.jpg  " gives "0930 12345 pic.jpg". Returns null when there are fewer than two spaces
 * or the number does not parse.
 */
private String parseHeader(String s) {
	int firstInd = s.indexOf(" ");
	int secondInd = s.indexOf(" ", firstInd+1);
	if(firstInd != -1 && secondInd != -1) {
		String date = s.substring(0,firstInd);
		if(date.indexOf("X")!=-1) {
			int clipX = date.indexOf("X");
			date = date.substring(0,clipX).trim();
		}
		String number = s.substring(firstInd+1, secondInd);
		if(number.indexOf("X")!=-1) {
			int clipX = number.indexOf("X");
			number = number.substring(0,clipX).trim();
		}
		try {
			Integer.parseInt(number);
		}
		catch(Throwable x) {
			AppLog.log("Invalid message header: "+s);
			return null;
		}
		//have a valid number now, scan until end
		//of line - there could be spaces, etc.
		int endLineInd = secondInd + 1;
		String filename = s.substring(endLineInd);
		filename = filename.trim();
		return date + " " + number + " " + filename;
	}
	else {
		return null;
	}
}
public static long getNextCheckTime() {
	return nextCheckTime;
}
/**
 * Setting -1 ends the current wait early; the run loop then schedules from the current time.
 */
public static void setNextCheckTime(long next) {
	nextCheckTime = next;
}
/**
 * Sends R=A with V=4x and reads a one-byte result. "7" sets the stored flag; any other result is
 * thrown as the exception message for run to inspect. A connection error is only logged and then
 * falls through to the same comparison.
 */
private static void authenticate(String username, String password,
		String server, String serverPort) throws Exception {

	SettingsStore sl = new SettingsStore();
	if (sl.getFlag().equals("true")) {
		// user authenticated already, skip the rest
		AppLog log = new AppLog();
		log.log("User A: true");
		return;
	}

	AppLog log = new AppLog();
	log.log("User A: false");

	String pNum = username;
	if (username.startsWith("+")) {
		String pNumSansPlus = pNum.substring(1);
		pNum = "%2B" + pNumSansPlus;
	}

	final StringBuffer nsb = new StringBuffer();
	nsb.append("http://");
	nsb.append(server.trim());
	if (serverPort != null && serverPort.trim().length() > 0
			&& !serverPort.trim().equals("0")) {
		nsb.append(":");
		nsb.append(serverPort.trim());
	}
	nsb.append("/");
	nsb.append("servlet/MxRequestProcessor");
	nsb.append("?U=");
	nsb.append(pNum);
	nsb.append("&P=");
	nsb.append(password);
	nsb.append("&R=A");
	nsb.append("&V=4x");
	final String url = nsb.toString();
	StreamConnection sc = null;
	InputStream is = null;
	// read the one-byte result code from the server;
	// 7 means the user is authenticated
	byte[] rcArr = new byte[1];
	try {
		sc = (StreamConnection) Connector.open(url, Connector.READ);
		is = sc.openInputStream();
		is.read(rcArr);
	}
	catch(Exception x) {
		log = new AppLog();
		log.log("Error connecting to server to auth user: "+x.toString());
	}
	final String rc = new String(rcArr);

	if (rc.equals("7")) {
		log = new AppLog();
		log.log("Setting User A: true");
		sl.enableFlag();
	} else {
		throw new Exception(rc);
	}
}
}
