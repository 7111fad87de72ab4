/*
 * Keeps a small rolling text log in the record store named "LOG" so errors can be read back on the
 * device later. log appends entries, and readLog returns them in record-id order. clearLog deletes
 * the whole store, and the next log call creates it again.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class AppLog
{
  /**
   * Appends a space and stores the text in the platform default encoding. Once the store holds
   * more than 10 records, each new message overwrites record 1 instead of growing the store. Any
   * failure is swallowed.
   */
  public static void log(String message)
  {
    message = message + " ";
    byte[] messageBytes = message.getBytes();
    RecordStore writeStore = null;
    try
    {
      writeStore = RecordStore.openRecordStore("LOG", true);
      if (writeStore.getNumRecords() > 10)
      {
        writeStore.setRecord(1, messageBytes, 0, messageBytes.length);
      }
      else
      {
        writeStore.addRecord(messageBytes, 0, messageBytes.length);
      }

      writeStore.closeRecordStore();
    }
    catch (Exception ex)
    {
    }
  }

   /**
    * Returns null when the store is empty or any read fails. Otherwise it reads record ids 1
    * through the record count and returns the texts in that order.
    */
   public static Vector readLog()
   {
        RecordStore readStore = null;
        try
        {
            readStore = RecordStore.openRecordStore("LOG", true);
            if (readStore.getNumRecords() == 0)
            {
              readStore.closeRecordStore();
              return null;
            }
            Vector messages = new Vector();
            for (int i = 1; i <= readStore.getNumRecords(); i++)
            {
              byte[] data = readStore.getRecord(i);
              String messageContents = new String(data);
              messages.addElement(messageContents);
            }
            readStore.closeRecordStore();
            return messages;
        }
        catch (Exception ex)
        {
        }
        return null;
   }

   /**
    * Removes the store entirely. Errors are ignored because logging them would write to the same
    * store.
    */
   public static void clearLog()
   {
   	    try
        {
            RecordStore.deleteRecordStore("LOG");
        }
        catch (Exception ex)
        {
        	//cant log this error to file
        }
   }
}
