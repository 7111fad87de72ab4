/*
 * Background thread that waits two minutes, then asks the server for co-branding details using the
 * stored alternate host and port and the account's user and password. It parses a short
 * length-prefixed reply into CoBrandStore, or clears the stored details. Any failure is logged
 * locally and also reported through OutboxLog.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class CoBrandDownloader extends Thread
{
	public void run()
	{
		try
		{	
			try
			{	
				Thread.sleep(120000);
			}
			catch(Exception ex){}
			
			SettingsStore settings = new SettingsStore();
			String[] creds = settings.getAltCredentials();
			String[] cellCreds = settings.getCredentials();
			String url = creds[0];
			String port = creds[1];
			String user = cellCreds[0];
			String pass = cellCreds[1];
			
			// Encode a leading '+' so it survives in the query string
			if(user.startsWith("+"))
			{
				String userStr = user.substring(1);
				user = "%2B" + userStr;
			}
			StringBuffer sbuf = new StringBuffer();
			{
				sbuf.append("http");
				sbuf.append("://");
				sbuf.append(url.trim());
				// The port is added only when it is non-blank and not "0"; otherwise the scheme's
				// default port applies.
				if(port != null && port.trim().length() > 0 && !port.trim().equals("0"))
				{
					sbuf.append(":");
					sbuf.append(port.trim());
				}
				sbuf.append("/");
				sbuf.append("servlet/MxRequestProcessor");
				sbuf.append("?U=");
				sbuf.append(user);
				sbuf.append("&P=");
				sbuf.append(pass);
				sbuf.append("&R=");
				sbuf.append("COBRAND");
			}	
			url = sbuf.toString();
			
			HttpConnection con = (HttpConnection)Connector.open(url, Connector.READ);
			InputStream is = con.openInputStream();
			byte[] responseBuf = new byte[1];
			is.read(responseBuf);

			String resp = new String(responseBuf);

			// Reply "7" carries details: one ASCII digit for the app-name length (so a name of at
			// most 9 bytes), then the name, then a five-character logo length that may be padded
			// with 'X' ("312XX" gives 312), then that many logo bytes. Reply "6" clears the stored
			// details; any other reply changes nothing.
			if(resp.equals("7"))
			{
				responseBuf = new byte[1];
				new DataInputStream(is).readFully(responseBuf);
				int appLen = Integer.parseInt(new String(responseBuf));
				responseBuf = new byte[appLen];
				new DataInputStream(is).readFully(responseBuf);
				String appName = new String(responseBuf);
				CoBrandStore.setAppName(appName);
				
				
				responseBuf = new byte[5];
				new DataInputStream(is).readFully(responseBuf);
				String logoLenStr = new String(responseBuf);
				if(logoLenStr.indexOf("X") > 0)
					logoLenStr = logoLenStr.substring(0, logoLenStr.indexOf("X"));
				int logoLen = Integer.parseInt(logoLenStr);
				byte[] logoData;
				// A zero logo length leaves any previously stored logo as it was.
				if(logoLen > 0)
				{
					logoData = new byte[logoLen];
					new DataInputStream(is).readFully(logoData);
					CoBrandStore.setLogo(logoData);
				}
			}
			else if(resp.equals("6"))
			{
				CoBrandStore.clearDetails();
			}
			is.close();
			con.close();
		}
		catch(Throwable t)
		{
			// Log error
			AppLog.log("Error downloading co-brand: " + t.toString());
			OutboxLog.logOutgoing(0, ("Error downloading co-brand: " + t.toString()).getBytes(), "analytics@mail.example");
		}
	}
}
