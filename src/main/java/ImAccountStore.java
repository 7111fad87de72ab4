/*
 * Keeps instant-messaging accounts in the "IMSTR" record store, one record per account holding the
 * id, a space and the password. Saving overwrites the first record whose text contains the same
 * provider keyword as the new id, or appends a new record if none does. Removal overwrites the
 * matching record with "#" instead of deleting it, and listing skips those markers. Because
 * records are never deleted, record IDs stay contiguous from 1, which the loops from 1 to
 * getNumRecords rely on.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class ImAccountStore
{
	public static void saveAccount(String id, String password)
	{
		StringBuffer sb = new StringBuffer(id);

		sb.append(" ");

		sb.append(password);

		byte[] data = sb.toString().getBytes();
		
		try
		{
			RecordStore rs = RecordStore.openRecordStore("IMSTR", true);
			
			boolean recordAdded = false;

			
			// Stays null when the id names none of the three keywords. In that case no stored
			// record can match, so the account is always appended.
			String providerToAdd = null;
			
			if(id.indexOf("yahoo") > -1)
			{
				providerToAdd = "yahoo";
			}
			else if(id.indexOf("gmail") > -1)
			{
				providerToAdd = "gmail";
			}
			else if(id.indexOf("hotmail") > -1)
			{
				providerToAdd = "hotmail";
			}

			if(rs.getNumRecords() > 0)
			{
				for(int i = 1; i <= rs.getNumRecords(); i++)
				{
					// Provider detection scans the whole stored string, id and password together.
					String account = new String(rs.getRecord(i));

					String provider = null;
					
					if(account.indexOf("yahoo") > -1)
					{
						provider = "yahoo";
					}
					else if(account.indexOf("gmail") > -1)
					{
						provider = "gmail";
					}
					else if(account.indexOf("hotmail") > -1)
					{
						provider = "hotmail";
					}

					//replace the existing account of the same provider
					if(provider != null && provider.equals(providerToAdd))
					{
						rs.setRecord(i, data, 0, data.length);
						
						recordAdded = true;

						break;
					}				
				}
			}

			if(!recordAdded)
			{
				rs.addRecord(data, 0, data.length);
			}

			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			AppLog log = new AppLog();
			log.log("Error adding IM account: " + e.toString());
		}
	
	}

	public static void removeAccount(String id)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("IMSTR", true);
			
			if(rs.getNumRecords() > 0)
			{
				for(int i = 1; i <= rs.getNumRecords(); i++)
				{
					String account = new String(rs.getRecord(i));
					
					// The stored string is the id, a space, then the password.
					if(account.startsWith(id + " "))
					{
						//remove this record
				
						rs.setRecord(i, "#".getBytes(), 0, 1);

						break;
					}
				}
			}

			rs.closeRecordStore();

		}
		catch(Exception e)
		{
			AppLog log = new AppLog();
			log.log("Error removing IM account: " + e.toString());
		}
	}

	public static Vector listAccounts()
	{
		// Returns null when the store has no records at all, but an empty Vector when every record
		// is a "#" marker, so callers must handle both.
		Vector accounts = null;
		
		try
		{
			RecordStore rs = RecordStore.openRecordStore("IMSTR", true);
			
			if(rs.getNumRecords() > 0)
			{
				accounts = new Vector();
				
				
				for(int i = 1; i <= rs.getNumRecords(); i++)
				{
					String account = new String(rs.getRecord(i));
				
					if(!account.equals("#"))
					{
						accounts.addElement(account);	
					}
				}
			}

			rs.closeRecordStore();

		}
		catch(Exception e)
		{
			AppLog log = new AppLog();
			log.log("Error adding new IM account: " + e.toString());
		}

		return accounts;

	}


}
