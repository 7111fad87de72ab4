/*
 * Keeps two co-brand values in the "COBR" record store by position: record 1 holds the application
 * name and record 2 the logo bytes. Each setter overwrites an existing record or appends a new
 * one. On a fresh store setAppName must run before setLogo, or the logo lands at record 1.
 * Clearing writes a one-byte "#" over each existing record. Both getters treat that marker, a
 * missing record or any exception as null.
 */
import javax.microedition.rms.RecordStore;

/**
 * Co-brand data store.
 * 
 * Record 1: Application name
 * Record 2: Logo data
 */
public final class CoBrandStore {
    public static void setAppName(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore("COBR", true);

            // With any record present, record 1 is overwritten; otherwise addRecord creates it,
            // and it takes ID 1 in a new store.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, name.getBytes(), 0, name.getBytes().length);
            } else {
                rs.addRecord(name.getBytes(), 0, name.getBytes().length);
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            AppLog.log("Error setting Co-brand app name: "+e.toString());
            OutboxLog.logOutgoing(0, ("Error setting Co-brand app name: "+e.toString()).getBytes(), "support@mobichat.example");
        }
    }

    public static void setLogo(byte[] logo) {
        try {
            RecordStore rs = RecordStore.openRecordStore("COBR", true);

            // Needs at least two records to overwrite ID 2; with only the name stored, addRecord
            // appends the logo as record 2.
            if (rs.getNumRecords() > 1) {
                rs.setRecord(2, logo, 0, logo.length);
            } else {
                rs.addRecord(logo, 0, logo.length);
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            AppLog.log("Error setting Co-brand logo: "+e.toString());
            OutboxLog.logOutgoing(0, ("Error setting Co-brand logo: "+e.toString()).getBytes(), "support@mobichat.example");
        }
    }

    public static void clearDetails() {
        try {
            RecordStore rs = RecordStore.openRecordStore("COBR", true);

            // Overwriting instead of deleting keeps the record count and IDs 1 and 2, so later
            // setters still take their setRecord paths.
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            } else {
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, "#".getBytes(), 0, 1);
                }

                if (rs.getNumRecords() > 1) {
                    rs.setRecord(2, "#".getBytes(), 0, 1);
                }
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            AppLog.log("Error deleting Co-brand details: "+e.toString());
            OutboxLog.logOutgoing(0, ("Error deleting Co-brand details: "+e.toString()).getBytes(), "support@mobichat.example");
        }
    }

    public static String getAppName() {
        try {
            RecordStore rs = RecordStore.openRecordStore("COBR", true);

            // An empty store and the "#" marker both give null; the bytes are decoded with the
            // platform default encoding.
            if (rs.getNumRecords() == 0 || "#".equals(new String(rs.getRecord(1)))) {
                return null;
            } else {
                return new String(rs.getRecord(1));
            }
            } catch (Exception e) {
                return null;
        }
    }

    public static byte[] getLogo() {
        try {
            RecordStore rs = RecordStore.openRecordStore("COBR", true);

            // Fewer than two records means no logo was ever stored, and a "#" record means
            // clearDetails ran.
            if (rs.getNumRecords() < 2  || "#".equals(new String(rs.getRecord(2)))) {
                return null;
            } else {
                return rs.getRecord(2);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
