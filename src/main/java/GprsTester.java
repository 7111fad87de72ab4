/*
 * Probes connectivity on its own thread. run builds a GET URL from the stored alternate host and
 * port, opens it read-only and checks the first two reply bytes. On the success code it also reads
 * a length-prefixed service message into the shared static serviceMessage, which is left as it was
 * if that read fails. The result goes into the public status field, which stays 0 until run
 * finishes. Whether the request succeeds or fails, the finally block closes any stream and
 * connection that were opened.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Runs one connectivity probe. Status becomes 1 when the reply starts with "77", and -1 for any
 * other reply or when the request fails.
 */
public final class GprsTester extends Thread
{
	public int status = 0;
	
	/**
	 * Shared by all instances and written only by a successful run whose reply carries a service
	 * message.
	 */
	public static String serviceMessage = null;
	
	public final void run()
	{
		AppLog log = new AppLog();

		String urlStr = buildUrl();

		StreamConnection conn = null;
		
		InputStream is = null;
		
		try
		{
			conn = (StreamConnection)Connector.open(urlStr, Connector.READ);
						
			is = conn.openInputStream();

			byte[] statusBuf = new byte[2];

			is.read(statusBuf);

			String statusStr = new String(statusBuf);

			if(statusStr.equals("77"))
			{
				try
				{
					byte[] servStatusLenBuf = new byte[2];

					new DataInputStream(is).readFully(servStatusLenBuf);

					// The length is two ASCII characters parsed as a decimal number, so at most 99
					// bytes follow. Non-numeric or negative lengths throw and are logged below,
					// and the success status is still set.
					int len = Integer.parseInt(new String(servStatusLenBuf));

					byte[] servStatusBuf = new byte[len];

					new DataInputStream(is).readFully(servStatusBuf);

					serviceMessage = new String(servStatusBuf);
				}
				catch(Throwable ee)
				{
					log.log("Error fetching service no: " + ee.toString());
				}

				status = 1;
			}
			else
			{
				status = -1;
			}

		}
		catch(Exception e)
		{
			log.log("Error testing GPRS connectivity: " + e.toString());
			// no connection is a failed test too
			status = -1;
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}

				if(conn != null)
				{
					conn.close();
				}
			}
			catch(Exception e)
			{
			}

		}
	}

	private static String buildUrl()
	{
		SettingsStore store = new SettingsStore();

		String[] settings = store.getAltCredentials();

		String host = settings[0];
	
		String port = settings[1];

		StringBuffer urlBuffer = new StringBuffer();
		
		urlBuffer.append("http://");
		
		urlBuffer.append(host.trim());
		
		// A blank port or "0" leaves the port out, so the default HTTP port is used. For example,
		// port "8080" adds ":8080" after the host.
		if(port != null && port.trim().length() > 0 && !port.trim().equals("0"))
		{
			urlBuffer.append(":").append(port.trim());
		}

		urlBuffer.append("/");

		urlBuffer.append("servlet/MxRequestProcessor");

		urlBuffer.append("?R=GPRS");

		return urlBuffer.toString();
	}



}
