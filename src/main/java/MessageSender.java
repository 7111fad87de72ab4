/*
 * Posts a byte array to a servlet over one HTTP connection on its own thread. buildUrl takes the
 * server address and port from SettingsStore's alternate credentials and the user and password
 * from its main credentials. It also adds the file name and the byte count as query parameters.
 * run writes the bytes, closes the output stream, then opens and closes the input stream. sent
 * marks that the attempt has finished, and failed tells whether an exception happened along the
 * way.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * This Thread is used to send a TextMessage(Popup Ack Message) to the Web Server
 *
 */
public final class MessageSender
  extends Thread {
	
	private String fileName;
	private byte[] message;
	public boolean sent = false;
	public boolean failed = false;
	
	public MessageSender(byte[] message,String fileName){
		this.message = message;
		this.fileName = fileName;
	}
 
  // Makes a Web request posting the message
  public final void run() {
	  
    StreamConnection conn = null;
    OutputStream os = null; 
    
    try {
    	
      String url = buildUrl();
      conn = (StreamConnection) Connector.open(url,Connector.READ_WRITE);
      os = conn.openOutputStream(); 
      os.write(this.message); 
      
	  os.flush();
	  os.close();
	  // Opening the input stream makes the exchange finish before the thread ends. The response
	  // body is not read.
	  conn.openInputStream().close();
    }
    catch (Exception e) {
    	failed = true;
    }
    finally{
    	// sent is set in finally, so it becomes true after a failure as well as after a success.
    	sent = true;
    }
    
  }
  
  /**
   * Builds the request URL for posting messages to the Server on the Web
   * @return String representing the Web Request
   */
  private String buildUrl() {

    SettingsStore sSettings = new SettingsStore();
    String[] altProps      = sSettings.getAltCredentials();
    String[] connProps    = sSettings.getCredentials();
    String serverAddr     = altProps[0];
    String serverPort     = altProps[1];
    String username       = connProps[0];
    String password       = connProps[1].trim();

    String userId = username.trim();
    if(userId.startsWith("+")){
		   String tmp = userId.substring(1);
		   // A leading plus is percent-encoded, because a raw + in a query string reads as a
		   // space. So +44 becomes %2B44.
		   userId = "%2B"+ tmp;
    }

    StringBuffer url = new StringBuffer();
    url.append("http://");
    url.append(serverAddr.trim());

    if ( (serverPort != null) && (serverPort.trim().length() > 0) &&
        ( !"0".equals(serverPort.trim()))) {
      url.append(":");
      url.append(serverPort.trim());
    }

    url.append("/");
    url.append("servlet/MxRequestProcessor");

    url.append("?U=");
    url.append(userId);
    url.append("&P=");
    url.append(password);
    url.append("&R=");
    url.append("WM");
    url.append("&F=");
    url.append(this.fileName);
    url.append("&S=");
    url.append(message.length);
    
    return url.toString();
  }
}
