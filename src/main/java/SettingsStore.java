/*
 * Keeps app settings in the record store "SETT" as five string records addressed by record ID:
 * credentials in 1, a plain value in 2, a second "#@#" pair in 3 and a true/false flag in 4. The
 * constructor resets the store to defaults whenever it does not hold exactly five records, so it
 * must run before any getter or setter. The credential pairs and the flag are cached in static
 * fields shared by all instances. Each method catches its failures and reports them through a
 * modal error alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

public final class SettingsStore {

    /**
     * These caches are static, so all instances share them. Only saveCredentials resets
     * cachedCredentials; saveCredentials, enableFlag and disableFlag reset flagValue.
     */
    private static String flagValue, cachedCredentials[], cachedAltCredentials[];

    public SettingsStore() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("SETT", true);
            // Any count other than five, including a partly filled store, causes the old store to
            // be deleted and rebuilt from defaults, which also discards saved credentials.
            if (recordStore.getNumRecords() != 5) {
                if (recordStore.getNumRecords() > 0) {
                    recordStore.closeRecordStore();
                    RecordStore.deleteRecordStore("SETT");
                }
                recordStore = RecordStore.openRecordStore("SETT", true);

                // The records are added in the order of the IDs the methods use. Record 1 is a
                // blank credential pair, which getCredentials trims to two empty strings.
                byte[] record_data = " #@# ".getBytes();
                recordStore.addRecord(record_data, 0, record_data.length);

                // Record 2 is read by getValue and defaults to "10".
                record_data = "10".getBytes();
                recordStore.addRecord(record_data, 0, record_data.length);

                IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
                // Record 3 starts as host#@#port from the app properties, using built-in defaults
                // when either is missing or blank. getAltCredentials reads it back, so host "h"
                // and port "80" give ["h", "80"].
                String server_ip = midlet.getAppProperty("SERVER");
                String server_port = midlet.getAppProperty("SERVER_PORT");
                if (server_ip == null || server_ip.trim().length() == 0) {
                    server_ip = "www.talkwave.example";
                }
                if (server_port == null || server_port.trim().length() == 0) {
                    server_port = "80";
                }

                String server_data = server_ip + "#@#" + server_port;

                record_data = server_data.getBytes();
                recordStore.addRecord(record_data, 0, record_data.length);

                // Record 4, the flag, starts as "false".
                record_data = "false".getBytes();
                recordStore.addRecord(record_data, 0, record_data.length);

                record_data = "ON".getBytes();
                recordStore.addRecord(record_data, 0, record_data.length);


            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            showError("Error: Settings Store", exception.getMessage());
        }
    }  //public SettingsStore()

    public final void enableFlag() {
        try {
            // Clearing the cache first makes the next getFlag read record 4 again.
            flagValue = null;
            byte[] data = "true".getBytes();
            RecordStore rs = RecordStore.openRecordStore("SETT", true);
            rs.setRecord(4, data, 0, data.length);
        } catch (Exception e) {
            showError("", e.getMessage());
        }
    }

    public final void disableFlag() {
        try {
            flagValue = null;
            byte[] data = "false".getBytes();
            RecordStore rs = RecordStore.openRecordStore("SETT", true);
            rs.setRecord(4, data, 0, data.length);
        } catch (Exception e) {
            showError("", e.getMessage());
        }
    }

    public final String getFlag() {
        if (flagValue != null) {
            return flagValue;
        } else {
            try {
                RecordStore rs = RecordStore.openRecordStore("SETT", true);
                // The cached value is the stored text exactly as the setters wrote it, "true" or
                // "false".
                flagValue = new String(rs.getRecord(4));
                return flagValue;
            } catch (Exception e) {
                showError("", e.getMessage());
                // The "false" fallback is not cached, so the next call tries the store again.
                return "false";
            }
        }
    }


    public final void saveCredentials(String uname, String pwd) {
        cachedCredentials = null;
        flagValue = null;
        // For example, "bob" and "pw" are stored as "bob#@#pw". The user name must not contain the
        // separator, because getCredentials splits at its first occurrence.
        String value = uname + "#@#" + pwd;
        byte[] data = value.getBytes();
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("SETT", true);
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception exception) {
            showError("", exception.getMessage());
        }
    }

    public final String[] getCredentials() {
        if (cachedCredentials != null && cachedCredentials.length == 2) {
            return cachedCredentials;
        } //if(cachedCredentials!=null)

        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("SETT", true);
            String value = new String(rs.getRecord(1));
            // Splits at the first "#@#" and trims both halves. A record without the separator
            // makes substring throw, so the method shows the alert and returns null.
            int o = value.indexOf("#@#");
            String un = value.substring(0, o).trim();
            String pw = value.substring(o + "#@#".length()).trim();

            cachedCredentials = new String[2];
            cachedCredentials[0] = un;
            cachedCredentials[1] = pw;

            return cachedCredentials;
        } catch (Exception exception) {
            showError("", exception.getMessage());
            return null;
        }
    }


    /**
     * Overwrites record 2 with any string, and getValue returns it unchanged.
     */
    public final void saveValue(String value) {
        byte[] data = value.getBytes();
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("SETT", true);
            rs.setRecord(2, data, 0, data.length);
        } catch (Exception e) {
            showError("", e.getMessage());
        }

    }

    public final String getValue() {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("SETT", true);
            String value = new String(rs.getRecord(2));
            return value;
        } catch (Exception e) {
            showError("", e.getMessage());
            return null;
        }
    }

    public final String[] getAltCredentials() {
        if (cachedAltCredentials != null && cachedAltCredentials.length == 2) {
            return cachedAltCredentials;
        } //if(cachedAltCredentials!=null)

        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("SETT", true);
            String value = new String(rs.getRecord(3));
            int o = value.indexOf("#@#");
            // Unlike getCredentials, the halves are not trimmed, and nothing in this class clears
            // this cache once it is filled.
            String un = value.substring(0, o);
            String pw = value.substring(o + "#@#".length());

            cachedAltCredentials = new String[2];
            cachedAltCredentials[0] = un;
            cachedAltCredentials[1] = pw;

            return cachedAltCredentials;
        } catch (Exception e) {
            showError("", e.getMessage());
            return null;
        }
    }

    /**
     * The alert stays until dismissed. The midlet is fetched from ObjectRegistry under "IMMIDLET",
     * so it must be registered before any error can be shown.
     */
    private static void showError(String title, String errorMsg) {
        Alert alert = new Alert(title, errorMsg, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        midlet.showAlert(alert);
    }

}  //public final class SettingsStore
