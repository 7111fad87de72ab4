/*
 * Persists contacts in the "CONT" record store, one record per contact holding the bytes of
 * ContactEntry.toString(). Each call opens the store, creating it if absent, does one operation
 * and closes it. Deletion overwrites the record with the "#@#" marker instead of removing it. This
 * lets loadRecords skip it while the record IDs handed to ContactEntry stay valid for updateRecord
 * and deleteRecord.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class ContactStore {

	  public static void appendRecord(ContactEntry m) 
		throws RecordStoreFullException, Exception {
      String msg = m.toString();
      RecordStore rs = RecordStore.openRecordStore("CONT", true);
      byte[] b = msg.getBytes();
	  rs.addRecord(b, 0, b.length);
	  rs.closeRecordStore();
      
	  } 
	   
	  public static void deleteRecord(int recordNum) 
		throws RecordStoreFullException, Exception {
	  RecordStore rs = RecordStore.openRecordStore("CONT", true);
	  // This marker must match the one loadRecords filters out.
	  byte[] b = "#@#".getBytes();
	  rs.setRecord(recordNum, b, 0, b.length);
	  rs.closeRecordStore();
	  }
	  
	  public static void updateRecord(int recordNum, ContactEntry m) 
	  throws RecordStoreFullException, Exception {
		String msg = m.toString();
	    RecordStore rs = RecordStore.openRecordStore("CONT", true);
	    byte[] b =msg.getBytes();
		rs.setRecord(recordNum, b, 0, b.length);
		rs.closeRecordStore();
	  }
	  
	  // reads the records from 1 to N
	  public static Vector loadRecords() throws Exception {
	    Vector lines = new Vector();

	    RecordStore rs = RecordStore.openRecordStore("CONT", true);

		// read all the contacts from record store
		if (rs.getNumRecords() > 0) {
  	  	  // Walking IDs 1 to getNumRecords reaches every record only as long as no record is ever
  	  	  // removed from the store, which the marker delete keeps true.
  	  	  for (int i = 1; i <= rs.getNumRecords(); i++){
		    String msg = new String(rs.getRecord(i));
			
			// exclude the deleted records but keep them in store for reference
			if(!"#@#".equals(msg)){
				// The record ID travels with each entry so that a later update or delete targets
				// the same record.
				lines.addElement(new ContactEntry(i, msg));
			}
		  }
		}

		rs.closeRecordStore();
	 
	    return lines;
	  }
	  
}
