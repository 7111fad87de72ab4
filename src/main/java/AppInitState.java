/*
 * Keeps a first-run flag in the record store "APPINIT". markAppInitialized writes "1" as record 1,
 * creating the store and the record on first use. isAppInitialized reports true only when record 1
 * holds exactly "1". Any record store error is logged, and the app is then treated as not
 * initialized.
 */
import javax.microedition.rms.RecordStore;

public final class AppInitState
{
    /*
     * Returns true if the app was used in the past and false if the app is used 
     * for the first time on this phone
     */
    public static boolean isAppInitialized() {
        try {
            RecordStore rms = RecordStore.openRecordStore("APPINIT", true);
            // An empty store means the flag was never written; in RMS the first added record gets
            // id 1, which is why record 1 is read.
            if(rms.getNumRecords() == 0) {
                return false;
            } else {
                String val = new String(rms.getRecord(1));
                if(val.equals("1"))
                    return true;
                else
                    return false;
            }
        } catch(Exception e) {
            AppLog.log("Error reading App Init state: " + e.getMessage());
        }
        
        // Assume not initialized if there was an error reading the state
        return false;
    }
    
    /*
     * Call this method when a 'NEW USER' registers with your application.
     */
    public static void markAppInitialized() {
        try {
            RecordStore rms = RecordStore.openRecordStore("APPINIT", true);
            String val = "1";
            if(rms.getNumRecords() == 0) {
                rms.addRecord(val.getBytes(), 0, val.length());
            } else {
                // Overwriting record 1 keeps the store at a single record no matter how often this
                // is called.
                rms.setRecord(1, val.getBytes(), 0, val.length());
            }
            rms.closeRecordStore();
        } catch(Exception e) {
            AppLog.log("Error setting App Init state 'true': " + e.getMessage());
        }
    }
}
