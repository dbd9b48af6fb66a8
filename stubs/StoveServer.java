// A plain stand-in for the cloud server and the stoves behind it: it answers the app's frames
// (POST /APP) from in-memory state and serves the upgrade APK (GET /download/...). JDK only.
// Run: java stubs/StoveServer.java PORT [VERSION] [APK-FILE]; standard input takes
// "fault SERIAL N", "offline SERIAL", "online SERIAL", "cooking SERIAL 1|0" (cooking started or
// stopped on the stove itself).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoveServer {
    static final String HEAD = "Homeconsole01.00";
    /** How long a status query is held when nothing has changed. */
    static final long HOLD_MS = 3000;
    static final int DEFAULT_TOTAL = 0x5a; // 90 minutes
    static final String DEFAULT_SMOKE = "1e28"; // 30 and 40 degrees C

    private final int wantPort;
    private final int version;
    private final File apk;
    private HttpServer server;
    private ExecutorService pool;
    private boolean running;

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Stove> stoves = new HashMap<>();
    private final List<String> faultReports = new ArrayList<>();
    private final Random random = new Random();
    private int nextNo = 1;

    static class User {
        String name, pass, imsi, imei, session, code;
        final Map<Integer, String> profile = new TreeMap<>(); // tags 30..39, age (32) in decimal
        final List<House> houses = new ArrayList<>();
        final List<Dev> devs = new ArrayList<>();
        final Map<String, Long> seen = new HashMap<>(); // IMEI -> gen last reported to it
        long gen;

        Dev dev(String serial) {
            for (Dev d : devs) if (d.serial.equals(serial)) return d;
            return null;
        }
    }

    static class House {
        String no, name, location;
        final List<Room> rooms = new ArrayList<>();
    }

    static class Room {
        String no, name, type;
    }

    static class Dev {
        String no, name, vendor, type, model, serial, room, phone;
    }

    static class Stove {
        boolean online = true, power, lock, disinfect, drying, cooking;
        int fault, disTotal = DEFAULT_TOTAL, dryTotal = DEFAULT_TOTAL, disLeft, dryLeft;
        String smoke = DEFAULT_SMOKE, ssid, wifiPass;
    }

    public StoveServer(int port, int version, File apk) {
        this.wantPort = port;
        this.version = version;
        this.apk = apk;
    }

    public void start() {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantPort), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stove-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", this::handle);
            synchronized (this) {
                running = true;
            }
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        synchronized (this) {
            running = false;
            notifyAll();
        }
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int port() {
        return server != null ? server.getAddress().getPort() : wantPort;
    }

    public synchronized String validationCode(String user) {
        User u = users.get(user);
        return u == null ? null : u.code;
    }

    /** The hotspot SSID and password last sent for this stove, as received; null if none. */
    public synchronized String[] wifiAp(String serial) {
        Stove s = stoves.get(serial);
        return s == null || s.ssid == null ? null : new String[] {s.ssid, s.wifiPass};
    }

    /** Same as a line on standard input. */
    public synchronized void command(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (w.length >= 2 && (w[0].equals("offline") || w[0].equals("online"))) {
                stove(w[1]).online = w[0].equals("online");
            } else if (w.length >= 3 && w[0].equals("fault")) {
                stove(w[1]).fault = Integer.parseInt(w[2]);
            } else if (w.length >= 3 && w[0].equals("cooking")) {
                stove(w[1]).cooking = Integer.parseInt(w[2]) != 0;
            } else {
                log("commands: fault SERIAL N (decimal, 0 = none) | offline SERIAL | online SERIAL | cooking SERIAL 1|0");
                return;
            }
        } catch (NumberFormatException e) {
            log("bad number: " + line);
            return;
        }
        touch(w[1]);
        log("stove " + w[1] + ": " + line.trim());
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        try {
            byte[] in = x.getRequestBody().readAllBytes();
            if (x.getRequestMethod().equalsIgnoreCase("GET")) {
                download(x);
                return;
            }
            byte[] out = reply(new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            x.sendResponseHeaders(200, out.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(out);
            }
        } finally {
            x.close();
        }
    }

    private void download(HttpExchange x) throws IOException {
        // Through a proxy the request line holds an absolute URI; getPath() is still /download/...
        String path = x.getRequestURI().getPath();
        boolean known = "/download/GalnoRel.apk".equals(path) || "/download/intelligence.house.apk".equals(path);
        if (!known || apk == null || !apk.isFile()) {
            log("GET " + x.getRequestURI() + " -> 404");
            x.sendResponseHeaders(404, -1);
            return;
        }
        long len = apk.length();
        x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        x.sendResponseHeaders(200, len == 0 ? -1 : len);
        try (OutputStream o = x.getResponseBody()) {
            Files.copy(apk.toPath(), o);
        }
        log("GET " + path + " -> 200, " + len + " bytes");
    }

    // ---- frames ----

    static String el(int tag, String value) {
        if (value == null || value.isEmpty()) return "";
        return String.format("%04x%04x", tag, value.length()) + value;
    }

    static String frame(String seq, int code, String elements) {
        return HEAD + seq + String.format("%04x%04x", code & 0xffff, elements.length()) + elements;
    }

    /** Tag -> value for a run of elements; stops quietly at the first one it cannot read. */
    static Map<Integer, String> parse(String s) {
        Map<Integer, String> m = new LinkedHashMap<>();
        int i = 0;
        while (i + 8 <= s.length()) {
            int tag = hex(s.substring(i, i + 4), -1), len = hex(s.substring(i + 4, i + 8), -1);
            if (tag < 0 || len < 0 || i + 8 + len > s.length()) break;
            m.putIfAbsent(tag, s.substring(i + 8, i + 8 + len));
            i += 8 + len;
        }
        return m;
    }

    static int hex(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim(), 16);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    String reply(String body) {
        body = body.trim();
        int at = body.indexOf(HEAD);
        if (at > 0) body = body.substring(at);
        if (at < 0 || body.length() < 32 || hex(body.substring(24, 28), -1) < 0) {
            log("unreadable request: " + body);
            return frame("00000000", 0, el(19, "1"));
        }
        String seq = body.substring(16, 24);
        seq = seq.matches("[0-9a-fA-F]{8}") ? seq.toLowerCase() : "00000000";
        int code = hex(body.substring(24, 28), -1);
        Map<Integer, String> m = parse(body.substring(32));
        String out;
        try {
            out = dispatch(code, m);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            out = el(19, "1");
        } catch (RuntimeException e) {
            log("error on code " + code + ": " + e);
            out = el(19, "1");
        }
        if (code != 16) log("code " + code + " user " + m.get(1) + " -> " + (code + 1) + " " + abbrev(out));
        return frame(seq, code + 1, out);
    }

    static String abbrev(String s) {
        return s.length() > 100 ? s.substring(0, 100) + "..." : s;
    }

    synchronized String dispatch(int code, Map<Integer, String> m) throws InterruptedException {
        switch (code) {
            case 1: return register(m);
            case 3: return login(m);
            case 5: return profile(m);
            case 7: return unified(m);
            case 9: return faultReport(m);
            case 11: return logout(m);
            case 13: return password(m);
            case 16: return query(m);
            case 18: return control(m);
            case 35: return el(29, Integer.toHexString(version));
            default: return el(19, "1");
        }
    }

    // ---- accounts ----

    private String register(Map<Integer, String> m) {
        String name = m.get(1);
        if ("2".equals(m.get(0))) {
            User u = users.get(name);
            if (u == null) return el(19, "d"); // 13: no such user
            u.code = String.format("%06d", random.nextInt(1000000));
            log("validation code for " + name + " (phone " + u.profile.get(38) + "): " + u.code);
            return el(19, "0");
        }
        if (name == null) return el(3, "2"); // invalid name
        if (users.containsKey(name)) return el(3, "1"); // user exists
        User u = new User();
        u.name = name;
        u.pass = m.get(2);
        u.imsi = m.get(4);
        u.imei = m.get(8);
        if (m.get(9) != null) u.profile.put(38, m.get(9));
        users.put(name, u);
        return el(3, "3"); // the app takes only 3 as success
    }

    private String password(Map<Integer, String> m) {
        User u = users.get(m.get(1));
        if (u == null) return el(19, "d");
        if (m.containsKey(7)) {
            if (!m.get(7).equals(u.code)) return el(19, "b"); // 11: wrong code
        } else if (!Objects.equals(m.get(2), u.pass)) {
            return el(19, "3");
        }
        u.pass = m.get(48);
        return el(19, "0");
    }

    private String login(Map<Integer, String> m) {
        User u = users.get(m.get(1));
        if (u == null) return el(19, "ce"); // 206
        if (!Objects.equals(m.get(2), u.pass)) return el(19, "3");
        u.session = m.get(8);
        changed(u);
        StringBuilder sb = new StringBuilder(el(19, "0"));
        u.profile.forEach((tag, v) -> sb.append(el(tag, v)));
        sb.append(el(257, Integer.toHexString(u.houses.size())));
        for (House h : u.houses) {
            StringBuilder hs = new StringBuilder(el(259, h.no) + el(260, h.name) + el(263, h.location));
            for (Room r : h.rooms) {
                List<Dev> in = new ArrayList<>();
                for (Dev d : u.devs) if (Objects.equals(d.room, r.no)) in.add(d);
                StringBuilder rs = new StringBuilder(el(274, r.no) + el(275, r.name) + el(276, r.type)
                        + el(288, String.valueOf(in.size())));
                for (Dev d : in) {
                    Stove s = stove(d.serial);
                    // 293 must come before 296: the app creates the stove record on 293.
                    rs.append(el(289, el(290, d.no) + el(291, d.name) + el(292, d.vendor) + el(293, d.type)
                            + el(294, d.model) + el(295, d.serial) + el(296, status(s)) + el(297, flag(s.online))));
                }
                hs.append(el(273, rs.toString()));
            }
            sb.append(el(258, hs.toString()));
        }
        return sb.toString();
    }

    private String logout(Map<Integer, String> m) {
        User u = users.get(m.get(1));
        if (u != null && u.session != null && (m.get(8) == null || m.get(8).equals(u.session))) {
            u.session = null;
            changed(u);
        }
        return el(19, "0");
    }

    private String profile(Map<Integer, String> m) {
        User u = users.get(m.get(1));
        if (u == null) return el(19, "d");
        u.profile.clear();
        for (int tag : new int[] {30, 31, 33, 36, 37, 38, 39}) {
            if (m.get(tag) != null) u.profile.put(tag, m.get(tag));
        }
        int age = m.get(32) == null ? -1 : hex(m.get(32), -1); // sent in hex, read back in decimal
        if (age >= 0) u.profile.put(32, String.valueOf(age));
        return el(19, "0");
    }

    private String faultReport(Map<Integer, String> m) {
        String r = "fault report: user " + m.get(1) + ", stove " + m.get(295) + ", code " + m.get(46)
                + ", comment " + m.get(47) + ", contact " + m.get(9);
        faultReports.add(r);
        log(r);
        return el(19, "0");
    }

    // ---- houses, rooms, stoves ----

    private String unified(Map<Integer, String> m) {
        String op = m.getOrDefault(25, "");
        String echo = el(25, op);
        User u = users.get(m.get(1));
        if (u == null) return el(19, "d") + echo;
        switch (op) {
            case "0": {
                House h = new House();
                h.no = String.valueOf(nextNo++);
                h.name = m.get(260);
                h.location = m.get(263);
                u.houses.add(h);
                return el(19, "0") + echo + el(259, h.no);
            }
            case "3": {
                House h = null;
                for (House x : u.houses) if (x.no.equals(m.get(259))) h = x;
                if (h == null) return el(19, "5") + echo;
                Room r = new Room();
                r.no = String.valueOf(nextNo++);
                r.name = m.get(275);
                r.type = m.get(276);
                h.rooms.add(r);
                return el(19, "0") + echo + el(274, r.no);
            }
            case "6": {
                String serial = m.get(295);
                if (serial == null) return el(19, "cf") + echo;
                if (u.dev(serial) != null) return el(19, "d0") + echo; // 208: already added
                Dev d = new Dev();
                d.no = String.valueOf(nextNo++);
                d.name = m.get(291);
                d.vendor = m.get(292);
                d.type = m.getOrDefault(293, "0000");
                d.model = m.get(294);
                d.serial = serial;
                d.room = roomNo(u, m.get(274));
                d.phone = m.get(38);
                u.devs.add(d);
                Stove s = stove(serial);
                touch(serial);
                return el(19, "0") + echo + el(290, d.no) + el(297, flag(s.online)) + el(296, status(s));
            }
            case "8": {
                Dev d = m.get(295) != null ? u.dev(m.get(295)) : null;
                if (d == null) for (Dev x : u.devs) if (x.no.equals(m.get(290))) d = x;
                if (d == null) return el(19, "cf") + echo; // 207: not registered
                u.devs.remove(d);
                changed(u);
                return el(19, "0") + echo;
            }
            default:
                return el(19, "1") + echo;
        }
    }

    /** The room number if the user has that room, else the user's first room. */
    private static String roomNo(User u, String no) {
        String first = null;
        for (House h : u.houses) {
            for (Room r : h.rooms) {
                if (r.no.equals(no)) return no;
                if (first == null) first = r.no;
            }
        }
        return first != null ? first : no;
    }

    private Stove stove(String serial) {
        return stoves.computeIfAbsent(serial, k -> new Stove());
    }

    static String status(Stove s) {
        return el(0, flag(s.online)) + el(1, flag(s.power)) + el(2, flag(s.lock)) + el(3, flag(s.disinfect))
                + el(4, flag(s.drying)) + el(0x0a, String.format("%02x", s.disTotal))
                + el(0x0b, String.format("%02x", s.dryTotal)) + el(0x11, Integer.toHexString(s.fault))
                + el(0x12, flag(s.cooking)) + el(0x13, s.smoke) + el(0x14, String.format("%02x", s.disLeft))
                + el(0x15, String.format("%02x", s.dryLeft));
    }

    private void changed(User u) {
        u.gen++;
        notifyAll();
    }

    /** Wakes the held status queries of every user who has this stove. */
    private void touch(String serial) {
        for (User u : users.values()) if (u.dev(serial) != null) u.gen++;
        notifyAll();
    }

    // ---- control and status ----

    private String control(Map<Integer, String> m) {
        String serial = m.get(295);
        String head = el(295, serial);
        User u = users.get(m.get(1));
        if (u == null || serial == null || u.dev(serial) == null) return head + el(19, "cf");
        Stove s = stove(serial);
        if (!s.online) return head + el(19, "a"); // 10: device offline
        if (m.containsKey(44) || m.containsKey(45)) {
            s.ssid = m.get(44);
            s.wifiPass = m.get(45);
            log("stove " + serial + ": Wi-Fi AP " + s.ssid);
            return head + el(19, "0") + el(20, "0");
        }
        String action = m.getOrDefault(18, "");
        boolean done = apply(s, parse(action));
        if (done) touch(serial);
        return head + el(19, "0") + el(20, done ? "0" : "1") + (done ? el(18, action) : "");
    }

    /** Applies one action element (e.g. 000100011 = power on) to the stove; false if refused. */
    private static boolean apply(Stove s, Map<Integer, String> action) {
        if (action.isEmpty()) return false;
        Map.Entry<Integer, String> a = action.entrySet().iterator().next();
        int v = hex(a.getValue(), -1);
        if (v < 0) return false;
        boolean on = v != 0;
        switch (a.getKey()) {
            case 0x01:
                s.power = on;
                if (!on) { // power off stops whatever was running
                    s.disinfect = s.drying = s.cooking = false;
                    s.disLeft = s.dryLeft = 0;
                }
                return true;
            case 0x02:
                s.lock = on;
                return true;
            case 0x03:
                if (on && !s.power) return false; // disinfect only while power is on
                s.disinfect = on;
                s.disLeft = on ? s.disTotal : 0;
                return true;
            case 0x04:
                if (on && !s.power) return false;
                s.drying = on;
                s.dryLeft = on ? s.dryTotal : 0;
                return true;
            case 0x12:
                s.cooking = on;
                return true;
            case 0x0a:
                s.disTotal = v;
                return true;
            case 0x0b:
                s.dryTotal = v;
                return true;
            default:
                return false;
        }
    }

    /** Held until one of the user's stoves changes since this phone's last answer, or HOLD_MS. */
    private String query(Map<Integer, String> m) throws InterruptedException {
        User u = users.get(m.get(1));
        String imei = m.get(8);
        long deadline = System.currentTimeMillis() + HOLD_MS;
        while (running && u != null && u.session != null && u.session.equals(imei)
                && u.seen.getOrDefault(imei, -1L) == u.gen) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) break;
            wait(left);
        }
        if (u == null || u.session == null) return el(19, "9"); // no session: user offline
        if (!u.session.equals(imei)) return el(19, "cd"); // 205: logged in on another phone
        u.seen.put(imei, u.gen);
        StringBuilder sb = new StringBuilder(el(19, "0"));
        for (Dev d : u.devs) {
            Stove s = stove(d.serial);
            sb.append(el(289, el(295, d.serial) + el(40, d.name) + el(296, status(s)) + el(297, flag(s.online))));
        }
        return sb.toString();
    }

    private static void log(String s) {
        System.out.println("[stove-server] " + s);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/StoveServer.java PORT [VERSION] [APK-FILE]");
            System.exit(2);
        }
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        File apk = args.length > 2 ? new File(args[2]) : null;
        StoveServer s = new StoveServer(Integer.parseInt(args[0]), version, apk);
        s.start();
        log("listening on 127.0.0.1:" + s.port() + ", version " + version + ", apk " + (apk == null ? "none" : apk));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) s.command(line);
        }
        // End of input: keep serving until the process is stopped.
    }
}
