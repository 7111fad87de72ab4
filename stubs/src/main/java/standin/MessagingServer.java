/*
 * Stand-in for the messaging server the MIDlet talks to: a plain HTTP server on loopback that plays
 * the messaging server (MxRequestProcessor), the IM gateway (IMRequestProcessor), the ad and
 * co-brand service and the SMS centre. The Yahoo, Google Talk and MSN networks, the sign-in
 * (activation) service and the ad service are not rebuilt: their answers come from the state this
 * server keeps, in the fixed-width fields the app's readers read.
 *
 * Start: java -cp stubs/target/stubs.jar standin.MessagingServer [port]
 * Settings (system properties): service.no, latest.version, upgrade.url.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MessagingServer {

    private final HttpServer http;
    private final String serviceNo = System.getProperty("service.no", "+15550100");
    private final String latestVersion = System.getProperty("latest.version", "1.0.0");
    private final String upgradeUrl;

    /** Registered numbers and their passwords; activation codes and the numbers they belong to. */
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> activations = new HashMap<>();
    /** Messages waiting for each number: header and bytes. */
    private final Map<String, List<Object[]>> inboxes = new HashMap<>();
    /** Uploaded media, served under /mms?mms=NAME. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** SMS held for a number and port ("+N:port"): sender, time, text. */
    private final Map<String, List<String[]>> smsQueues = new HashMap<>();

    /** IM accounts logged in by each user, those logged out, and IMs waiting for each account. */
    private final Map<String, List<String>> imLogins = new LinkedHashMap<>();
    private final Set<String> imLoggedOut = new HashSet<>();
    private final Map<String, List<String[]>> imQueues = new HashMap<>();

    /** Ads (id, link, type, bytes), the ids sent to each user, the ids withdrawn. */
    private final List<Object[]> ads = new ArrayList<>();
    private final Map<String, Set<String>> adsSent = new HashMap<>();
    private final List<String> adsWithdrawn = new ArrayList<>();
    private String coBrandName;
    private byte[] coBrandLogo;

    /** What the server printed as sent or delivered, newest last. */
    public final List<String> record = java.util.Collections.synchronizedList(new ArrayList<>());

    public MessagingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        upgradeUrl = System.getProperty("upgrade.url", "http://127.0.0.1:" + port + "/mms?mms=immidlet.jad");
        http.createContext("/servlet/MxRequestProcessor", this::messaging);
        http.createContext("/servlet/IMRequestProcessor", this::im);
        http.createContext("/sms", this::smsCentre);
        http.createContext("/mms", ex -> {
            byte[] file = files.get(query(ex).get("mms"));
            reply(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
        http.createContext("/admin", this::admin);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        new MessagingServer(port).start();
        System.out.println("Messaging server stand-in on http://127.0.0.1:" + port);
    }

    // ---- the messaging server ----

    private synchronized void messaging(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String req = q.get("R");
        String user = q.get("U");
        byte[] body = ex.getRequestBody().readAllBytes();
        Answer a = new Answer();
        if ("GPRS".equals(req)) {
            a.text("77").text(pad(String.valueOf(serviceNo.length()), 2, '0', true)).text(serviceNo);
        } else if ("IA".equals(req)) {
            String number = activations.get(q.get("P"));
            a.text(number == null ? "6" : "7" + pad(number, 20, 'X', false));
        } else if ("VC".equals(req)) {
            if (newer(latestVersion, q.getOrDefault("CV", ""))) {
                a.text("7").text(pad(latestVersion, 10, 'X', false)).text(pad(upgradeUrl, 100, 'X', false));
            } else {
                a.text("6");
            }
        } else if (!q.getOrDefault("P", "").equals(passwords.get(user))) {
            a.text("9");
        } else if ("A".equals(req)) {
            a.text("7");
        } else if ("D".equals(req)) {
            String header = user + " " + q.get("TY") + " " + new SimpleDateFormat("HH.mm.ss:MM.dd.yyyy").format(new Date());
            for (String to : q.get("T").split(",")) {
                to = to.trim();
                if (passwords.containsKey(to)) {
                    inboxes.computeIfAbsent(to, k -> new ArrayList<>()).add(new Object[] {header, body});
                } else if (to.length() > 0) {
                    record("Sent to " + to + " from " + user + ": " + body.length + " bytes of type " + q.get("TY"));
                }
            }
            a.text("7");
        } else if ("ND".equals(req)) {
            List<Object[]> waiting = inboxes.remove(user);
            if (waiting == null) {
                a.text("6");
            } else {
                a.text("7").text(pad(String.valueOf(waiting.size()), 3, 'X', false));
                for (Object[] m : waiting) {
                    byte[] data = (byte[]) m[1];
                    a.text(pad((String) m[0], 92, ' ', false)).text(pad(String.valueOf(data.length), 10, 'X', false)).bytes(data);
                }
            }
        } else if ("WM".equals(req)) {
            files.put(q.get("F"), body);
            a.text("7");
        } else if ("SU".equals(req)) {
            a.bytes(new byte[] {(byte) (passwords.containsKey(q.get("SU")) ? 7 : 6)});
        } else if ("AD".equals(req)) {
            Set<String> sent = adsSent.computeIfAbsent(user, k -> new HashSet<>());
            List<Object[]> fresh = new ArrayList<>();
            for (Object[] ad : ads) {
                if (fresh.size() < 9 && !sent.contains(ad[0]) && !adsWithdrawn.contains(ad[0])) {
                    fresh.add(ad);
                }
            }
            if (fresh.isEmpty()) {
                a.text("6");
            } else {
                a.text("7" + fresh.size());
                for (Object[] ad : fresh) {
                    String link = (String) ad[1];
                    byte[] data = (byte[]) ad[3];
                    a.text(pad((String) ad[0], 10, 'X', false)).text(pad(String.valueOf(link.length()), 4, 'X', false)).text(link)
                            .text((String) ad[2]).text(pad(String.valueOf(data.length), 10, 'X', false)).bytes(data);
                    sent.add((String) ad[0]);
                }
            }
        } else if ("DAD".equals(req)) {
            if (adsWithdrawn.isEmpty()) {
                a.text("6");
            } else {
                a.text("7").text(pad(String.valueOf(adsWithdrawn.size()), 2, 'X', false));
                for (String id : adsWithdrawn) {
                    a.text(pad(id, 10, 'X', false));
                }
            }
        } else if ("COBRAND".equals(req)) {
            if (coBrandName == null) {
                a.text("6");
            } else {
                a.text("7" + coBrandName.length() + coBrandName).text(pad(String.valueOf(coBrandLogo.length), 5, 'X', false)).bytes(coBrandLogo);
            }
        } else {
            a.text("8");
        }
        reply(ex, 200, a.toBytes());
    }

    /** True when version a is newer than b, comparing dotted numbers. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, r = i < y.length ? number(y[i]) : 0;
            if (p != r) {
                return p > r;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the IM gateway ----

    private synchronized void im(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String req = q.get("R");
        String user = q.get("U");
        byte[] body = ex.getRequestBody().readAllBytes();
        Answer a = new Answer();
        List<String> mine = imLogins.computeIfAbsent(user, k -> new ArrayList<>());
        if (!q.getOrDefault("P", "").equals(passwords.get(user))) {
            a.text("9");
        } else if ("L".equals(req)) {
            String account = q.getOrDefault("IMU", "").toLowerCase();
            if (q.getOrDefault("IMP", "").length() == 0) {
                a.text("9");
            } else {
                if (!mine.contains(account)) {
                    mine.add(account);
                }
                imLoggedOut.remove(account);
                a.text("7");
            }
        } else if ("LO".equals(req)) {
            String account = q.getOrDefault("IMU", "").toLowerCase();
            mine.remove(account);
            imLoggedOut.add(account);
            a.text("7");
        } else if ("P".equals(req)) {
            List<String> presence = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : imLogins.entrySet()) {
                for (String account : e.getValue()) {
                    if (!e.getKey().equals(user)) {
                        presence.add("1 " + account + " " + account.substring(0, account.indexOf('@')));
                    }
                }
            }
            for (String account : imLoggedOut) {
                presence.add("0 " + account + " " + account);
            }
            if (presence.isEmpty()) {
                a.text("XX");
            } else {
                a.text(pad(String.valueOf(Math.min(presence.size(), 99)), 2, 'X', false));
                for (String p : presence.subList(0, Math.min(presence.size(), 99))) {
                    a.text(pad(String.valueOf(p.length()), 10, 'X', false)).text(p);
                }
            }
        } else if ("S".equals(req)) {
            deliverIms(body, mine, ex.getRequestHeaders().getFirst("Host"));
            a.text("7");
        } else if ("G".equals(req)) {
            for (String account : mine) {
                List<String[]> waiting = imQueues.remove(account);
                for (int i = 0; waiting != null && i < waiting.size(); i++) {
                    String[] im = waiting.get(i);
                    byte[] text = im[1].getBytes(StandardCharsets.ISO_8859_1);
                    a.text(pad(im[0], 30, 'X', false)).text(pad(String.valueOf(text.length), 10, 'X', false)).bytes(text);
                }
            }
            a.text(pad("", 30, 'X', false));
        } else {
            a.text("8");
        }
        reply(ex, 200, a.toBytes());
    }

    /** Reads the bundles ImCommunicator writes and queues each IM for the accounts it names. */
    private void deliverIms(byte[] body, List<String> senderAccounts, String host) {
        int at = 0;
        while (at + 3 <= body.length && !field(body, at, 3).isEmpty()) {
            int count = Integer.parseInt(field(body, at, 3));
            at += 3;
            String[] names = new String[count];
            for (int i = 0; i < count; i++, at += 30) {
                names[i] = field(body, at, 30);
            }
            char kind = (char) body[at++];
            int length = Integer.parseInt(field(body, at, 10));
            at += 10;
            byte[] payload = new byte[length];
            System.arraycopy(body, at, payload, 0, length);
            at += length;
            String text = new String(payload, StandardCharsets.ISO_8859_1);
            if (kind != '0') {
                String name = "im" + System.nanoTime() + (kind == '1' ? ".wav" : kind == '2' ? ".jpeg" : ".3gp");
                files.put(name, payload);
                text = (kind == '1' ? "Voice" : kind == '2' ? "Picture" : "Video") + " IMsg: http://" + host + "/mms?mms=" + name;
            }
            for (String to : names) {
                String network = to.substring(to.indexOf('@') + 1);
                String from = senderAccounts.isEmpty() ? "unknown" : senderAccounts.get(0);
                for (String account : senderAccounts) {
                    if (account.endsWith("@" + network)) {
                        from = account;
                    }
                }
                imQueues.computeIfAbsent(to, k -> new ArrayList<>()).add(new String[] {from, text});
            }
        }
    }

    /** A fixed-width field with its X padding taken off. */
    private static String field(byte[] body, int at, int width) {
        String s = new String(body, at, width, StandardCharsets.ISO_8859_1);
        int x = s.indexOf('X');
        return x == -1 ? s : s.substring(0, x);
    }

    // ---- the SMS centre ----

    /**
     * POST /sms?from=+N&to=+M[:port] with the text as body sends an SMS; GET /sms?number=+N&port=P
     * fetches the next SMS held for that phone's port (sender, time in ms and text, one a line), or
     * answers 204 when there is none.
     */
    private synchronized void smsCentre(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if ("POST".equals(ex.getRequestMethod())) {
            String from = q.get("from");
            String to = q.get("to");
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (to.equals(serviceNo) && text.startsWith("REG ")) {
                String code = text.substring(4, text.indexOf(':'));
                passwords.put(from, code);
                activations.put(code, from);
                record("Registered " + from);
            } else if (to.indexOf(':') > -1) {
                smsQueues.computeIfAbsent(to, k -> new LinkedList<>())
                        .add(new String[] {from, String.valueOf(System.currentTimeMillis()), text});
            } else {
                record("SMS delivered to the inbox of " + to + " from " + from + ": " + text);
            }
            reply(ex, 200, new byte[0]);
        } else {
            List<String[]> held = smsQueues.get(q.get("number") + ":" + q.get("port"));
            if (held == null || held.isEmpty()) {
                reply(ex, 204, null);
            } else {
                String[] sms = held.remove(0);
                reply(ex, 200, (sms[0] + "\n" + sms[1] + "\n" + sms[2]).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---- the operator's requests: ads and co-brand ----

    /**
     * POST /admin/ad?id=ID&type=T&link=URL (body: the ad's bytes; type 0 text, 1 audio, 2 picture,
     * 3 video; link NA for none), POST /admin/withdraw?id=ID, POST /admin/cobrand?name=NAME (body:
     * the logo) and POST /admin/cobrand with no name to clear it.
     */
    private synchronized void admin(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.endsWith("/ad")) {
            ads.add(new Object[] {q.get("id"), q.getOrDefault("link", "NA"), q.get("type"), body});
        } else if (path.endsWith("/withdraw")) {
            adsWithdrawn.add(q.get("id"));
        } else if (path.endsWith("/cobrand")) {
            coBrandName = q.get("name");
            coBrandLogo = body;
        } else {
            reply(ex, 404, new byte[0]);
            return;
        }
        reply(ex, 200, "OK\n".getBytes(StandardCharsets.UTF_8));
    }

    // ---- plumbing ----

    private void record(String line) {
        System.out.println(line);
        record.add(line);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static String pad(String s, int width, char with, boolean left) {
        StringBuilder b = new StringBuilder(s.length() > width ? s.substring(0, width) : s);
        while (b.length() < width) {
            if (left) {
                b.insert(0, with);
            } else {
                b.append(with);
            }
        }
        return b.toString();
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** An answer built from fixed-width fields. */
    private static final class Answer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Answer text(String s) {
            return bytes(s.getBytes(StandardCharsets.ISO_8859_1));
        }

        Answer bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        byte[] toBytes() {
            return out.toByteArray();
        }
    }
}
