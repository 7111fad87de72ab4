/*
 * Stores sent messages in the "OUTMSGS" record store as a text key, the separator "@#@", then the
 * raw payload. The key is built from the recipient, the content type and a padded time-and-date
 * stamp. clearOutgoing and readOutgoing find records by this key, and listOutgoing returns it.
 * Clearing overwrites a record with "#" rather than deleting it, so every ID below getNextRecordID
 * stays readable for the loops that walk them. Failures are shown as alerts that stay until
 * dismissed, through the midlet fetched from ObjectRegistry.
 */
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

public final class OutboxLog
{
	public static void logOutgoing(int type, byte[] data, String to)
	{
		try
		{
			//put into recordstore
			
			StringBuffer key = new StringBuffer(to);

			// The key layout is recipient, space, type, space, then HH.mm.ss:MM.dd.yyyy. For
			// example, recipient "x" and type 2 give "x 2 " before the stamp.
			key.append(" "); //add a space

			key.append(type);

			key.append(" "); //add a space

			//timestamp

			Calendar cal = Calendar.getInstance();

			String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));

			// Each field is zero-padded to two digits, e.g. hour 9 becomes "09", so the stamp
			// keeps a fixed width.
			if(hour.length() < 2)
			{
				hour = "0" + hour;
			}

			key.append(hour);

			key.append(".");

			String minute = String.valueOf(cal.get(Calendar.MINUTE));

			if(minute.length() < 2)
			{
				minute = "0" + minute;
			}

			key.append(minute);

			key.append(".");

			String second = String.valueOf(cal.get(Calendar.SECOND));

			if(second.length() < 2)
			{
				second = "0" + second;
			}


			key.append(second);

			key.append(":");

			//months start from 0
			
			String month = String.valueOf(cal.get(Calendar.MONTH) + 1);

			if(month.length() < 2)
			{
				month = "0" + month;
			}

			key.append(month);

			key.append(".");

			String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

			if(day.length() < 2)
			{
				day = "0" + day;
			}

			key.append(day);

			key.append(".");

			String year = String.valueOf(cal.get(Calendar.YEAR));

			if(year.length() < 4)
			{
				year = "20" + year;
			}


			key.append(year);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
			baos.write(key.toString().getBytes());

			baos.write("@#@".getBytes());

			baos.write(data);

			RecordStore recStore = RecordStore.openRecordStore("OUTMSGS", true);
		
			byte[] recData = baos.toByteArray();
		
			recStore.addRecord(recData, 0, recData.length);

			recStore.closeRecordStore();

			// Messages to these two recipients are stored without showing the confirmation alert.
			if(to.indexOf("adanalytics@mailhost.example") > -1 || to.indexOf("support@mailhost.example") > -1)
			{
				return;
			}

			Alert successAlert = new Alert("", "Message submitted for delivery.", null, AlertType.INFO);

			// The confirmation closes itself after 1000 ms, while the error alerts below stay
			// until dismissed.
			successAlert.setTimeout(1000);

			IMMidlet main = (IMMidlet)ObjectRegistry.get("IMMIDLET");

			main.showAlert(successAlert);
		}
		catch(Exception recStoreEx)
		{
			Alert successAlert = new Alert("Error", recStoreEx.getMessage() + ". Please report the error to Example Support.", null, AlertType.INFO);

			successAlert.setTimeout(Alert.FOREVER);

			IMMidlet main = (IMMidlet)ObjectRegistry.get("IMMIDLET");
			
			main.showAlert(successAlert);
		}
	}

	public static void clearOutgoing(String key)
	{
		try
		{
			RecordStore recStore = RecordStore.openRecordStore("OUTMSGS", true);

			for(int i = 1; i < recStore.getNextRecordID(); i++)
			{
				byte[] recBytes = recStore.getRecord(i);
				
				String record = new String(recBytes);

				// Markers must be skipped first: "#" has no separator, so indexOf returns -1 and
				// substring would throw.
				if(record.equals("#"))
				{
					continue;
				}

				String recKey = record.substring(0, record.indexOf("@#@"));
				
				if(recKey.equals(key))
				{
					//mark the record as deleted
					
					byte[] dataBytes = "#".getBytes();

					recStore.setRecord(i, dataBytes, 0, dataBytes.length);

					// Only the first record with an equal key is cleared. Two sends to the same
					// recipient and type within one second share a key, so each call clears just
					// one of them.
					return;
				}
			}
			
		}
		catch(Exception e)
		{
			Alert successAlert = new Alert("Error", e.getMessage() + ". Please report the error to Example Support.", null, AlertType.INFO);

			successAlert.setTimeout(Alert.FOREVER);

			IMMidlet main = (IMMidlet)ObjectRegistry.get("IMMIDLET");
			
			main.showAlert(successAlert);
		}
	}

	public static Vector listOutgoing()
	{
		try
		{
			Vector messages = new Vector();

			RecordStore recStore = RecordStore.openRecordStore("OUTMSGS", true);

			int numRecords = recStore.getNumRecords();

			// Returns null for an empty store, but an empty Vector when every record is a "#"
			// marker.
			if(numRecords == 0)
			{
				return null;
			}

			
			// Walks from the highest record ID down, so the newest messages come first.
			for(int i = recStore.getNextRecordID() - 1; i >= 1; i--)
			{
				byte[] recBytes = recStore.getRecord(i);
				
				String record = new String(recBytes);

				if(record.equals("#"))
				{
					continue;
				}

				String key = record.substring(0, record.indexOf("@#@"));
				
				messages.addElement(key);
			}

			return messages;
		}
		catch(Exception e)
		{
			Alert successAlert = new Alert("Error", e.getMessage() + ". Please report the error to Example Support.", null, AlertType.INFO);

			successAlert.setTimeout(Alert.FOREVER);

			IMMidlet main = (IMMidlet)ObjectRegistry.get("IMMIDLET");
			
			main.showAlert(successAlert);
		}

		return null;
	}

	public static byte[] readOutgoing(String key)
	{
		try
		{
			RecordStore recStore = RecordStore.openRecordStore("OUTMSGS", true);

			for(int i = 1; i < recStore.getNextRecordID(); i++)
			{
				byte[] recBytes = recStore.getRecord(i);
				
				String record = new String(recBytes);
				
				if(record.equals("#"))
				{
					continue;
				}

				String recKey = record.substring(0, record.indexOf("@#@"));
			
				if(recKey.equals(key))
				{
					//record data is represented as key@#@{whateverdatafollows}

					byte[] bytes = new byte[recBytes.length - key.length() - "@#@".length()];

					System.arraycopy(recBytes, recBytes.length - bytes.length, bytes, 0, bytes.length);

					return bytes;
				}
			}
			
		}
		catch(Exception e)
		{
			Alert successAlert = new Alert("Error", e.getMessage() + ". Please report the error to Example Support.", null, AlertType.INFO);

			successAlert.setTimeout(Alert.FOREVER);

			IMMidlet main = (IMMidlet)ObjectRegistry.get("IMMIDLET");
			
			main.showAlert(successAlert);
		}

		return null;
	}
		
}
