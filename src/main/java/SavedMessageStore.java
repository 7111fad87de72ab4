/*
 * Keeps opened messages in the "SAVEDMSGS" record store by passing that name to the matching
 * NewMessageStore call, so saved and new messages share one record format and key scheme. Only
 * readMessage is an instance method, so readers create a SavedMessageStore first.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStoreFullException;

/**
 * Saved (already opened) messages, in the record store "SAVEDMSGS" with the same record format
 * as the new messages of NewMessageStore.
 */
public final class SavedMessageStore
{
	public static void saveMessage(String key, byte[] value) throws RecordStoreFullException, Exception
	{
		NewMessageStore.saveMessage("SAVEDMSGS", key, value);
	}

	public static void deleteMessage(String key) throws RecordStoreFullException, Exception
	{
		NewMessageStore.deleteMessage("SAVEDMSGS", key);
	}

	public static Vector listMessages() throws RecordStoreFullException, Exception
	{
		return NewMessageStore.listMessages("SAVEDMSGS");
	}

	public final byte[] readMessage(String key) throws RecordStoreFullException, Exception
	{
		return NewMessageStore.readMessage("SAVEDMSGS", key);
	}
}
