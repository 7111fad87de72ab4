/*
 * Background thread that periodically downloads ads and removes outdated ones. Each pass builds a
 * request URL from the stored server, port and user credentials. It first asks with R=AD for new
 * ads and saves each parsed record through AdManager. It then asks with R=DAD for version strings
 * whose ads are deleted, and finally sleeps for 30 minutes. A single instance is tracked in static
 * fields: ensureStarted starts a thread when none is recorded or the last one has left its loop,
 * and stopFetching clears the loop flag. Errors are logged and sent through OutboxLog, and the
 * loop carries on.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AdFetcher extends Thread {
    private static AdFetcher instance = null;
    /**
     * The running thread checks this flag only at the top of each pass, so after stopFetching it
     * finishes its current pass and sleep before exiting.
     */
    private static boolean keepRunning = true;
    /**
     * Set to true when run begins and to false when the loop ends; ensureStarted reads it to
     * decide whether a new thread is needed.
     */
    private static boolean active = false;
    /**
     * Static, so the one-minute initial delay happens only for the first thread while the class
     * stays loaded.
     */
    private static boolean firstRun = true;
    
    private SettingsStore credStore;
    private AppLog appLog;
    
    private AdFetcher() {
        credStore = new SettingsStore();
        appLog = new AppLog();
    }
    
    public static void ensureStarted() {
        if(instance == null || !active) {
            instance = new AdFetcher();
            instance.start();
        }
    }
    
    public static void stopFetching() {
        keepRunning = false;
        instance = null;
    }
    
    /**
     * Reads up to len bytes in chunks of at most 4096 and stops early at end of stream, so the
     * result can be shorter than len. For example, len 10000 takes reads of 4096, 4096 and 1808
     * when each read fills. A negative length throws, and zero returns an empty array.
     */
    private static byte[] readBytes(InputStream is, int len) throws IOException {
        if(len < 0) throw new IOException("Invalid length: " + len);
        byte[] buf = new byte[4096];
        // The initial capacity is capped at the buffer size so that a large declared length does
        // not allocate everything up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, buf.length));
        int remaining = len;
        while(remaining > 0) {
            int r = is.read(buf, 0, Math.min(buf.length, remaining));
            if(r == -1) break;
            out.write(buf, 0, r);
            remaining -= r;
        }
        return out.toByteArray();
    }
    
    public final void run() {
        active = true;
        while(keepRunning) {
            try {
                if(firstRun) {
                    Thread.sleep(60000);
                    firstRun = false;
                }
                
                String altCreds[] = credStore.getAltCredentials();
                String credentials[] = credStore.getCredentials();
                
                // altCreds supplies the server at index 0 and the port at index 1; credentials
                // supplies the user name at 0 and the password at 1.
                String serverName = altCreds[0];
                String port = altCreds[1];
                String userName = credentials[0];
                String password = credentials[1];

                String sUserName = userName;
                // A leading "+" is replaced by its URL-encoded form, so "+123" becomes "%2B123"
                // and is not read as a space in the query string.
                if(sUserName.startsWith("+")) {
                    sUserName = sUserName.substring(1);
                    sUserName = "%2B" + sUserName;
                }
                
                StringBuffer sb = new StringBuffer();
                sb.append("http");
                sb.append("://");
                sb.append(serverName.trim());

                // The port is left out when it is empty or "0", so the URL then uses the default
                // HTTP port.
                if(port != null && port.trim().length() > 0 && !port.trim().equals("0")) {
                    sb.append(":");
                    sb.append(port.trim());
                }

                sb.append("/");
                sb.append("servlet/MxRequestProcessor");
                sb.append("?U=");
                sb.append(sUserName);
                sb.append("&P=");
                sb.append(password);     
                
                String url = sb.toString();
                // Both requests share this base URL and differ only in the R parameter.
                String getAdUrl = url + "&R=AD";
                
                try {
                    appLog.log("Checking ads...");
                    HttpConnection hc = (HttpConnection)Connector.open(getAdUrl, Connector.READ);
                    InputStream is = hc.openInputStream();

                    // The first reply byte is a status; only "7" leads to parsing. The count that
                    // follows is a single byte, so at most 9 ads arrive per reply.
                    byte[] adExists = new byte[1];
                    is.read(adExists);
                    String sAdExists = new String(adExists);
                    appLog.log("Ad available: " + sAdExists);
                    
                    if(sAdExists.equals("7")) {
                        byte[] numAdsBytes = new byte[1];
                        is.read(numAdsBytes);

                        int numAds = Integer.parseInt(new String(numAdsBytes));
                        appLog.log("Got " + numAds + " new ads for download");
                        
                        AdManager amgr = new AdManager();

                        for(int i=0; i<numAds; i++) {
                            // Version
                            appLog.log("Downloading ad: " + (i+1));
                            // Each ad record is laid out as a 10-byte version, a 4-byte link
                            // length, the link bytes, a 1-byte type and a 10-byte image length.
                            // Numeric and version fields are padded with 'X', and everything from
                            // the first X on is cut off, so "12XX" becomes "12".
                            byte[] version = new byte[10];
                            is.read(version);
                            String v = new String(version);
                            if(v.indexOf("X") > -1) v = v.substring(0, v.indexOf("X"));
                            // Link length
                            byte[] name = new byte[4]; // 9999 max
                            is.read(name);
                            String n = new String(name);
                            if(n.indexOf("X") > -1) n = n.substring(0, n.indexOf("X"));
                            // A length field that is not digits throws NumberFormatException; the
                            // catch below then abandons the rest of this reply.
                            byte[] link = readBytes(is, Integer.parseInt(n));
                            String l = new String(link);
                            // Type
                            byte[] type = new byte[1];
                            is.read(type);
                            String t = new String(type);
                            appLog.log("Type: " + t);
                            // Image
                            byte[] imgLen = new byte[10];
                            byte[] imageBytes = null;
                            is.read(imgLen);
                            // The same X trimming applies here, so "2048XXXXXX" gives 2048.
                            int ilen = Integer.parseInt((new String(imgLen)).indexOf("X") != -1?(new String(imgLen)).substring(0, (new String(imgLen)).indexOf("X")):(new String(imgLen)));
                            // A record with zero image length has all its fields consumed but is
                            // not saved, so the next record still starts at the right byte.
                            if(ilen > 0) {
                                imageBytes = readBytes(is, ilen);
                                
                                AdRecord record = new AdRecord(v, l, t, imageBytes);
                                amgr.saveAd(record);
                                appLog.log("Ad downloaded and saved sucessfully");
                            }
                        }
                    }
                    
                    if(is != null) is.close();
                    if(hc != null) hc.close();
                } catch(Throwable e) {
                    appLog.log("Error downloading ad: " + e.toString());
                    OutboxLog.logOutgoing(0, ("Error downloading ad: " + e.toString()).getBytes(), "adanalytics@mobichat.example");
                }
                
                // 1800 seconds, i.e. 30 minutes between passes.
                int delayInSecs = 1800;
                
                // get all ads for GC
                try {
                    appLog.log("Checking ads for GC...");

                    String getAdForGC = url + "&R=DAD";
                    HttpConnection hc = (HttpConnection)Connector.open(getAdForGC, Connector.READ);
                    InputStream is = hc.openInputStream();

                    byte[] adExists = new byte[1];
                    is.read(adExists);
                    String sAdExists = new String(adExists);

                    if(sAdExists.equals("7")) {
                        appLog.log("Got ads for GC...");

                        // The deletion count is two bytes with X padding, so "5X" gives 5 and at
                        // most 99 entries are read.
                        byte[] numAdsBytes = new byte[2]; // 99 ads
                        is.read(numAdsBytes);

                        String nchk = new String(numAdsBytes);
                        if(nchk.indexOf("X") > -1) nchk = nchk.substring(0, nchk.indexOf("X"));

                        int numAds = Integer.parseInt(nchk);
                        
                        AdManager adman = new AdManager();
                        for(int i=0; i<numAds; i++) {
                            // Each entry is a 10-byte X-padded version string, and the ad stored
                            // under that version is deleted.
                            byte[] verr = new byte[10];
                            is.read(verr);
                            String vstr = new String(verr);
                            if(vstr.indexOf("X") > -1) vstr = vstr.substring(0, vstr.indexOf("X"));
                            adman.deleteAd(vstr);
                            appLog.log("Removed ad: " + vstr);
                        }
                    } else {
                        appLog.log("No ads for GC...");
                    }
                    is.close();
                    hc.close();
                } catch(Throwable e) {
                    appLog.log("Error downloading ad for removal: " + e.toString());
                    OutboxLog.logOutgoing(0, ("Error downloading ad for removal: " + e.toString()).getBytes(), "support@mobichat.example");
                }

                try {
                    // An interrupted sleep is ignored and the next pass starts at once.
                    Thread.sleep(delayInSecs * 1000);
                } catch(Exception e) {
                }
            } catch(Throwable e) {
                // This outer catch keeps the thread alive after any failure, including credential
                // lookup or URL building.
                appLog.log("Error in FetchAd program: " + e.toString());
                OutboxLog.logOutgoing(0, ("Error in FetchAd program: " + e.toString()).getBytes(), "support@mobichat.example");
            }
        }
        // Marks the thread as finished so that a later ensureStarted call creates a new instance.
        active = false;
    }
}
