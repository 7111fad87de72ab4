import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Saved (already opened) messages. Each "SAVEDMSGS" record holds the key bytes, "@#@", then the
 * value. A deleted record is overwritten with "#" rather than removed, so record IDs stay
 * contiguous.
 */
public final class MessageStore2
{
	public static void saveMessage(String key, byte[] value) throws RecordStoreFullException, Exception
	{
		RecordStore recStore = RecordStore.openRecordStore("SAVEDMSGS", true);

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
		RecordStore recStore = RecordStore.openRecordStore("SAVEDMSGS", true);

		for(int i = 1; i < recStore.getNextRecordID(); i++)
		{
			String record = new String(recStore.getRecord(i));

			if(!record.equals("#") && record.substring(0, record.indexOf("@#@")).equals(key))
			{
				//mark the record as deleted

				byte[] rep = "#".getBytes();

				recStore.setRecord(i, rep, 0, rep.length);

				return;
			}
		}
	}

	public static Vector listMessages() throws RecordStoreFullException, Exception
	{
		Vector messages = new Vector();

		RecordStore recStore = RecordStore.openRecordStore("SAVEDMSGS", true);

		if(recStore.getNumRecords() == 0)
		{
			return null;
		}

		// Newest first
		for(int i = recStore.getNextRecordID() - 1; i >= 1; i--)
		{
			String record = new String(recStore.getRecord(i));

			if(!record.equals("#"))
			{
				messages.addElement(record.substring(0, record.indexOf("@#@")));
			}
		}

		return messages;
	}

	public final byte[] readMessage(String key) throws RecordStoreFullException, Exception
	{
		RecordStore recStore = RecordStore.openRecordStore("SAVEDMSGS", true);

		for(int i = 1; i < recStore.getNextRecordID(); i++)
		{
			byte[] recBytes = recStore.getRecord(i);

			String record = new String(recBytes);

			if(!record.equals("#") && record.substring(0, record.indexOf("@#@")).equals(key))
			{
				byte[] dataBytes = new byte[recBytes.length - key.length() - "@#@".length()];

				System.arraycopy(recBytes, key.length() + "@#@".length(), dataBytes, 0, dataBytes.length);

				return dataBytes;
			}
		}

		return null;
	}
}
