/*
 * Appends each ad name shown to a persistent record store and, once 25 names have gathered, joins
 * them into one comma-separated report, hands it to OutboxLog and deletes the store so counting
 * starts over.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

public final class AdExposureReport
{
	public static void logAdExposure(String adName)
	{
		byte[] data = adName.getBytes();
		
		try
		{
			RecordStore store = RecordStore.openRecordStore("ADEXP", true);
			store.addRecord(data, 0, data.length);
			// Checked after the add, so the call that stores the 25th name sends the report;
			// deleting the store lets record IDs restart at 1 for the loop below.
			if(store.getNumRecords() >= 25)
			{
				// Time to send the ad exposures report
				ByteArrayOutputStream fullReport = new ByteArrayOutputStream();
				String tmp = "Ad Exposures report: ";
				fullReport.write(tmp.getBytes());
				for(int i=1;i<=store.getNumRecords();i++)
				{
					byte[] rec = store.getRecord(i);
					fullReport.write(rec);
					tmp = ", ";
					fullReport.write(tmp.getBytes());
				}
				OutboxLog.logOutgoing(0, fullReport.toByteArray(), "analytics@mail.example");

				// Delete the adexposures store
				store.closeRecordStore();
				RecordStore.deleteRecordStore("ADEXP");
			}
			else
			{
				store.closeRecordStore();
			}
		}
		catch(Exception e){
			OutboxLog.logOutgoing(0, ("Error saving Ad Exposures: "+e.toString()).getBytes(), "analytics@mail.example");
		}
	}
}
