// WebStub: stands in for the boiler maker's web server, through which the app commands boilers (login.php,
// get.php, set.php, getstatus.php). A plain stand-in written for this project from the app's own code
// (ParcerWEB, MyLoaderData, UrlGetRequest, LoaderLogin, StatusDevicesModel); not the maker's server.
// One user (demo / demo) and two boilers in memory; what set.php stores, get.php returns.
// Text replies are "key:value<br>" records in windows-1251, getstatus.php answers JSON.
// Run: java stubs/hosts/WebStub.java   (http://127.0.0.1:18080/)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebStub {
    static final String LOGIN = "demo", PASSWORD = "demo", USER_ID = "1";
    /** The keys get.php returns for each typeget, as ParcerWEB reads them. */
    static final Map<String, List<String>> TYPES = Map.of(
            "paramall", List.of("name", "ct", "st", "sta", "t", "trms", "h", "hrms", "sp", "sprms", "p", "prms", "ltzu",
                    "upd", "updrms", "online", "device_mode", "device_mode_rms", "device_typedeviceupdate", "device_comment"),
            "tempall", List.of("tmpst", "tmpstrms", "tmppwrtemp", "tmppwrtemprms", "tmppwrhyst", "tmppwrhystrms",
                    "tmppwrcontrol", "tmppwrcontrolrms", "tmpmitemp", "tmpmitemprms", "tmpmihyst", "tmpmihystrms",
                    "tmpmicontrol", "tmpmicontrolrms"),
            "tzall", List.of("utz", "tz1", "tz2", "tz3", "tz4", "tz5", "tz6", "tz7", "tz8", "tz9", "tz10"));
    static final Charset CP1251 = Charset.forName("windows-1251");

    /** One boiler: its boiler house, serial, UID and every get.php key with its value. */
    record Boiler(String house, String serial, String uid, Map<String, String> values) {}

    // A day schedule is "HHMMTT" records in hex: the end of a period and its temperature, the first period
    // starting at 00:00, the last ending at 00:00 ("060012160015000012": 00-06 18°C, 06-22 21°C, 22-24 18°C).
    private final List<Boiler> boilers = List.of(
            boiler("House A", "100001", "2B0047000C51353031363831", "name:Boiler 1", "ct:54", "st:0", "sta:4",
                    "t:60", "trms:60", "h:8", "hrms:8", "sp:2", "sprms:2", "p:3", "prms:3", "ltzu:0", "upd:60", "updrms:60",
                    "device_mode:1", "device_mode_rms:1", "device_typedeviceupdate:0", "device_comment:",
                    "tmpst:1", "tmpstrms:1", "tmppwrtemp:22", "tmppwrtemprms:22", "tmppwrhyst:5", "tmppwrhystrms:5",
                    "tmppwrcontrol:0", "tmppwrcontrolrms:0", "tmpmitemp:21", "tmpmitemprms:21", "tmpmihyst:10",
                    "tmpmihystrms:10", "tmpmicontrol:2", "tmpmicontrolrms:2", "utz:4",
                    "tz1:060012160015000012", "tz2:070011170016000011", "tz3:000014",
                    "tz4:060012080015110013160015000012", "tz5:060012080015110013160015000012",
                    "tz6:060012080015110013160015000012", "tz7:060012080015110013160015000012",
                    "tz8:060012080015110013160015000012", "tz9:080012170015000012", "tz10:080012170015000012"),
            // "Котельня Б" / "Котел 2", written as escapes so the source reads the same in any encoding.
            // Status 7 (water error) gives the warning notification something to report; trms differs from t.
            boiler("\u041a\u043e\u0442\u0435\u043b\u044c\u043d\u044f \u0411", "100002", "2B0047000C51353031363832",
                    "name:\u041a\u043e\u0442\u0435\u043b 2", "ct:12", "st:0", "sta:7",
                    "t:70", "trms:68", "h:10", "hrms:10", "sp:1", "sprms:1", "p:5", "prms:5", "ltzu:0", "upd:120",
                    "updrms:120", "device_mode:2", "device_mode_rms:2", "device_typedeviceupdate:2",
                    "device_comment:low water pressure",
                    "tmpst:0", "tmpstrms:0", "tmppwrtemp:20", "tmppwrtemprms:20", "tmppwrhyst:10", "tmppwrhystrms:10",
                    "tmppwrcontrol:1", "tmppwrcontrolrms:1", "tmpmitemp:19", "tmpmitemprms:19", "tmpmihyst:5",
                    "tmpmihystrms:5", "tmpmicontrol:0", "tmpmicontrolrms:0", "utz:0",
                    "tz1:000014", "tz2:000014", "tz3:000014", "tz4:070013170011000013", "tz5:070013170011000013",
                    "tz6:070013170011000013", "tz7:070013170011000013", "tz8:070013170011000013", "tz9:000014",
                    "tz10:000014"));
    /** Every request received, as path?query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final int port;
    private HttpServer server;

    public WebStub(int port) { this.port = port; }

    public static void main(String[] a) throws Exception {
        new WebStub(18080).start();
        System.out.println("web stand-in: http://127.0.0.1:18080/");
        Thread.currentThread().join();
    }

    public WebStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() { server.stop(0); }

    /** The stored value of key for the boiler with that serial, or null. */
    public synchronized String value(String serial, String key) {
        Boiler b = find(serial, null);
        return b == null ? null : b.values().get(key);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> q = params(query);
        synchronized (this) {
            switch (path) {
                case "/login.php" -> send(ex, login(q.get("login"), q.get("password")), "text/html; charset=windows-1251", CP1251);
                case "/get.php" -> send(ex, get(q), "text/html; charset=windows-1251", CP1251);
                case "/set.php" -> send(ex, set(q), "text/html; charset=windows-1251", CP1251);
                case "/getstatus.php" -> send(ex, status(q.get("login"), q.get("password")), "application/json; charset=utf-8", StandardCharsets.UTF_8);
                default -> {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                }
            }
        }
    }

    /** "No user", or UserName, UserID, then BoilerhouseName, DeviceName, DeviceSerial, DeviceUID a boiler. */
    private String login(String login, String md5) {
        if (!user(login, md5)) return "No user";
        StringBuilder s = new StringBuilder("UserName:" + LOGIN + "<br>UserID:" + USER_ID + "<br>");
        for (Boiler b : boilers)
            s.append("BoilerhouseName:").append(b.house()).append("<br>DeviceName:").append(b.values().get("name"))
                    .append("<br>DeviceSerial:").append(b.serial()).append("<br>DeviceUID:").append(b.uid()).append("<br>");
        return s.toString();
    }

    /** The keys of typeget for the boiler s/uid; empty for an unknown boiler or type. */
    private String get(Map<String, String> q) {
        Boiler b = find(q.get("s"), q.get("uid"));
        List<String> keys = TYPES.get(q.get("typeget"));
        if (b == null || keys == null) return "";
        StringBuilder s = new StringBuilder();
        for (String k : keys) s.append(k).append(':').append(b.values().get(k)).append("<br>");
        return s.toString();
    }

    /** Stores data under typeset ("mode" is the device_mode key) and under its rms twin, if it has one. */
    private String set(Map<String, String> q) {
        Boiler b = find(q.get("s"), q.get("uid"));
        String key = q.get("typeset"), data = q.get("data");
        if (b == null || key == null || data == null) return "";
        if (key.equals("mode")) key = "device_mode";
        b.values().put(key, data);
        for (String twin : List.of(key + "rms", key + "_rms"))
            if (b.values().containsKey(twin)) b.values().put(twin, data);
        return "OK";
    }

    /** {"statusDevices":[...]} with the keys as StatusDevicesModel names them (two of them end in ':'). */
    private String status(String login, String md5) {
        List<String> items = new ArrayList<>();
        if (user(login, md5))
            for (Boiler b : boilers)
                items.add("{\"boilerhouseName\":" + json(b.house()) + ",\"deviceName\":" + json(b.values().get("name"))
                        + ",\"deviceSerial\":" + json(b.serial()) + ",\"deviceSta:\":" + Integer.parseInt(b.values().get("sta"))
                        + ",\"deviceUID:\":" + json(b.uid()) + "}");
        return "{\"statusDevices\":[" + String.join(",", items) + "]}";
    }

    private boolean user(String login, String md5) { return LOGIN.equals(login) && md5(PASSWORD).equals(md5); }

    /** The boiler with that serial (and that uid, when uid is not null). */
    private Boiler find(String serial, String uid) {
        for (Boiler b : boilers)
            if (b.serial().equals(serial) && (uid == null || b.uid().equals(uid))) return b;
        return null;
    }

    private static Boiler boiler(String house, String serial, String uid, String... keyValues) {
        Map<String, String> v = new LinkedHashMap<>();
        for (String kv : keyValues) v.put(kv.substring(0, kv.indexOf(':')), kv.substring(kv.indexOf(':') + 1));
        // when the boiler last reported; the value has a colon, as the app expects
        v.put("online", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        return new Boiler(house, serial, uid, v);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        if (query != null)
            for (String p : query.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) m.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    private static void send(HttpExchange ex, String body, String type, Charset cs) throws IOException {
        byte[] b = body.getBytes(cs);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String json(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
