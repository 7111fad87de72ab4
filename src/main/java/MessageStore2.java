import java.util.Vector;

import javax.microedition.rms.RecordStoreFullException;

/**
 * Saved (already opened) messages, in the record store "SAVEDMSGS" with the same record format
 * as the new messages of MessageStore3.
 */
public final class MessageStore2
{
	public static void saveMessage(String key, byte[] value) throws RecordStoreFullException, Exception
	{
		MessageStore3.saveMessage("SAVEDMSGS", key, value);
	}

	public static void deleteMessage(String key) throws RecordStoreFullException, Exception
	{
		MessageStore3.deleteMessage("SAVEDMSGS", key);
	}

	public static Vector listMessages() throws RecordStoreFullException, Exception
	{
		return MessageStore3.listMessages("SAVEDMSGS");
	}

	public final byte[] readMessage(String key) throws RecordStoreFullException, Exception
	{
		return MessageStore3.readMessage("SAVEDMSGS", key);
	}
}
