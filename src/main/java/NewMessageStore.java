/*
 * Keeps messages as key/value records in an RMS store. The public methods are bound to "NEWMSGS",
 * and package-level twins take any store name. Every lookup scans record IDs from 1 upward and
 * splits each record at its first "@#@" to get the key, so keys must not contain that separator.
 * Reading through the public readMessage also queues the key as an analytics message in the
 * outbox.
 */
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Each "NEWMSGS" record holds the key bytes, "@#@", then the value. A deleted record is
 * overwritten with "#" rather than removed, so record IDs stay contiguous.
 */
public final class NewMessageStore
{
	public static void saveMessage(String key, byte[] value) throws RecordStoreFullException, Exception
	{
		saveMessage("NEWMSGS", key, value);
	}

	/**
	 * The same record format serves the saved messages (SavedMessageStore) in a store of their own.
	 */
	static void saveMessage(String storeName, String key, byte[] value) throws RecordStoreFullException, Exception
	{
		// Records are only ever appended, so saving a key twice leaves two records. Reads and
		// deletes then find the lower ID first.
		RecordStore recStore = RecordStore.openRecordStore(storeName, true);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(key.getBytes());

		baos.write("@#@".getBytes());

		baos.write(value);

		byte[] data = baos.toByteArray();

		recStore.addRecord(data, 0, data.length); 

		recStore.closeRecordStore();
	}

	public static void deleteMessage(String key) throws RecordStoreFullException, Exception
	{
		deleteMessage("NEWMSGS", key);
	}

	static void deleteMessage(String storeName, String key) throws RecordStoreFullException, Exception
	{
		RecordStore recStore = RecordStore.openRecordStore(storeName, true);

		// Only the first record with a matching key is marked deleted.
		for(int i = 1; i < recStore.getNextRecordID(); i++)
		{
			// getRecord is called for every ID below getNextRecordID, which relies on no record
			// ever being removed from the store.
			byte[] recBytes = recStore.getRecord(i);
			
			String record = new String(recBytes);

			if(!record.equals("#"))
			{
				// The key is the text before "@#@"; for example, record "k1@#@data" gives "k1".
				String recKey = record.substring(0, record.indexOf("@#@"));

				if(recKey.equals(key))
				{
					//mark the record as deleted
					
					byte[] rep = "#".getBytes();

					recStore.setRecord(i, rep, 0, rep.length);

					return;
				}
			}
		}
	}

	public static Vector listMessages() throws RecordStoreFullException, Exception
	{
		return listMessages("NEWMSGS");
	}

	static Vector listMessages(String storeName) throws RecordStoreFullException, Exception
	{
		Vector messages = new Vector();
		
		RecordStore recStore = RecordStore.openRecordStore(storeName, true);

		int numRecords = recStore.getNumRecords();

		if(numRecords == 0)
		{
			// An empty store returns null. A store holding only deleted records returns an empty
			// Vector.
			return null;
		}

		// Walks IDs downwards so the newest key comes first.
		for(int i = recStore.getNextRecordID() - 1; i >= 1; i--)
		{
			byte[] recBytes = recStore.getRecord(i);
			
			String record = new String(recBytes);

			if(record.equals("#"))
			{
				continue;
			}
		
			String source = record.substring(0, record.indexOf("@#@"));
			
			messages.addElement(source);
		}

		return messages;


	}

	public final byte[] readMessage(String key) throws RecordStoreFullException, Exception
	{
		byte[] dataBytes = readMessage("NEWMSGS", key);

		if(dataBytes != null)
		{
			// Only a message that was found is logged, and it is logged on every read, not just
			// the first.
			logAnalytics(key);
		}

		return dataBytes;
	}

	/**
	 * Scanning upward means that with duplicate keys the oldest record is returned. The result is
	 * null when no live record has the key.
	 */
	static byte[] readMessage(String storeName, String key) throws RecordStoreFullException, Exception
	{
		RecordStore recStore = RecordStore.openRecordStore(storeName, true);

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
				// Payload length is the record length minus key and separator, assuming one byte
				// per key character. A 20-byte record with key "ab" leaves 15.
				byte[] dataBytes = new byte[recBytes.length - key.length() - "@#@".length()];

				System.arraycopy(recBytes, key.length() + "@#@".length(), dataBytes, 0, dataBytes.length);

				return dataBytes;

				
			}
		}
	
		return null;
	}

	private static void logAnalytics(String adId)
	{
		//log Ad analytics


		OutboxLog.logOutgoing(0, adId.getBytes(), "adanalytics@mailhost.example");
	}


}
