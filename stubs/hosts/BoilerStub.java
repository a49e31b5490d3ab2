// BoilerStub: stands in for the boiler controller, the device on the boiler's Wi-Fi that the app talks to
// over TCP (port 9988) and UDP discovery (port 29955). A plain stand-in written for this project from the
// app's own code (ParcerProtocol, TCPConnection, the writeTCP calls of its screens); not the device's firmware.
// It keeps one boiler's state in memory, answers every command the app sends and applies what the app sets.
// Run: java stubs/hosts/BoilerStub.java   (TCP 9988, UDP 29955)
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BoilerStub {
    public record Network(String ssid, int level, int type) {}              // level in dBm, type 0 = open
    public record Module(String uid, int address, int number, int status) {} // uid: 24 hex digits

    // ---- the boiler's state ----
    public volatile int setTemperature = 60;   // °C
    public volatile int hysteresis = 8;        // °C
    public volatile int power = 3;             // 0 off, 1 summer, 2 min, 3 middle, 4 max, 5 auto
    public volatile int pump = 2;              // 0 off, 1 min, 2 middle, 3 max
    public volatile int boilerMode = 1;        // 0 off, 1 straight, 2 reverse
    public volatile int updatePeriod = 60;     // seconds (the app sets it over the web only)
    public volatile int scheduleMode = 4;      // 0 off, 1-3 day 1-3, 4 week
    public volatile int currentTemperature = 55; // °C, sent unasked (0x34) after each 0x0A
    public volatile int status = 4;            // 4 = heating, sent unasked (0x34) after each 0x0A
    /** Temperature sensor, registers 1..7 of command 0x23: state (0 off, 1 power module, 2 indicator module),
     *  power module temperature, hysteresis (tenths of °C), logic (0 min, 1 max, 2 middle), then the same three
     *  for the indicator module. */
    private final int[] sensor = {1, 22, 5, 0, 21, 10, 2};
    /** Ten day schedules (1-3 = day 1-3, 4-10 = Monday..Sunday), 12 records of 5 bytes: start h, start m,
     *  end h, end m, temperature; a day ends at the first record ending 00:00. */
    private final byte[][] days = {
            schedule(6, 0, 18, 22, 0, 21, 0, 0, 18),
            schedule(7, 0, 17, 23, 0, 22, 0, 0, 17),
            schedule(0, 0, 20),
            schedule(6, 0, 18, 8, 0, 21, 17, 0, 19, 22, 0, 21, 0, 0, 18),
            schedule(6, 0, 18, 8, 0, 21, 17, 0, 19, 22, 0, 21, 0, 0, 18),
            schedule(6, 0, 18, 8, 0, 21, 17, 0, 19, 22, 0, 21, 0, 0, 18),
            schedule(6, 0, 18, 8, 0, 21, 17, 0, 19, 22, 0, 21, 0, 0, 18),
            schedule(6, 0, 18, 8, 0, 21, 17, 0, 19, 22, 0, 21, 0, 0, 18),
            schedule(8, 0, 18, 23, 0, 21, 0, 0, 18),
            schedule(8, 0, 18, 23, 0, 21, 0, 0, 18)};
    public final List<Network> networks = List.of(
            new Network("HomeNet", -45, 3), new Network("CafeFree", -86, 0), new Network("Neighbour", -71, 4));
    public final List<Module> modules = List.of(
            new Module("3400440011513530373934A1", 0x0002, 1, 0), new Module("3400440011513530373934A2", 0x0003, 2, 0));
    public volatile String joinedSsid = "HomeNet", joinedPassword = "homepass1"; // the network it was told to join
    public volatile byte[] timeSet;            // last 0x1D data: 0, minute, hour, weekday, day, month (0-11), year-1900
    public final byte[] mac = {0x02, 0x00, 0x00, 0x12, 0x34, 0x56};
    public volatile String ip;                 // IP named in B2; null = the local address the B0 sender reaches
    /** Every command byte received (TCP and UDP), in order. */
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());

    private final int tcpPort, udpPort;
    private ServerSocket server;
    private DatagramSocket udp;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

    public BoilerStub(int tcpPort, int udpPort) {
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
    }

    public static void main(String[] a) throws Exception {
        new BoilerStub(9988, 29955).start();
        System.out.println("boiler stand-in: TCP 9988, UDP 29955");
        Thread.currentThread().join();
    }

    public BoilerStub start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(tcpPort));
        thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    thread(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        if (udpPort > 0) {
            udp = new DatagramSocket(udpPort);
            thread(this::discovery);
        }
        return this;
    }

    public void stop() {
        close(server);
        close(udp);
        synchronized (clients) {
            clients.forEach(BoilerStub::close);
        }
    }

    public synchronized int sensor(int register) { return sensor[register - 1]; }

    /** The 60 schedule bytes of day 1..10 (1-3 = day 1-3, 4-10 = Monday..Sunday). */
    public synchronized byte[] day(int day) { return days[day - 1].clone(); }

    // ---- TCP ----
    private void serve(Socket s) {
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buf = new byte[0], chunk = new byte[2048];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf = Arrays.copyOf(buf, buf.length + n);
                System.arraycopy(chunk, 0, buf, buf.length - n, n);
                List<byte[]> frames = new ArrayList<>();
                buf = Arrays.copyOfRange(buf, cut(buf, frames), buf.length);
                for (byte[] f : frames) {
                    if (!crcOk(f)) continue;
                    int cmd = f[4] & 0xFF;
                    commands.add(cmd);
                    for (byte[][] r : answer(cmd, Arrays.copyOfRange(f, 7, f.length - 2)))
                        out.write(frame(f[2], f[3], r[0][0] & 0xFF, r[1]));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            clients.remove(s);
        }
    }

    /** The replies to one command, each {{command}, data}; applies what the command sets. */
    private synchronized List<byte[][]> answer(int cmd, byte[] d) {
        List<byte[][]> out = new ArrayList<>();
        int v = d.length > 0 ? d[0] & 0xFF : -1;     // value of the one-byte setters, -1 = none sent
        switch (cmd) {
            case 0xA0 -> out.add(reply(0xA2, netMap()));
            case 0x09 -> {
                out.add(reply(0x0A, allParams()));
                int t = currentTemperature * 10;
                out.add(reply(0x34, new byte[]{0, (byte) t, (byte) (t >> 8)}));
                out.add(reply(0x34, new byte[]{1, (byte) status}));
            }
            case 0x23 -> {
                if (d.length >= 2 && d[0] >= 1 && d[0] <= 7) {
                    sensor[d[0] - 1] = d[1] & 0xFF;
                    out.add(reply(0x24, new byte[]{d[0], d[1]}));
                } else {
                    byte[] all = new byte[7];
                    for (int i = 0; i < 7; i++) all[i] = (byte) sensor[i];
                    out.add(reply(0x24, all));
                }
            }
            case 21 -> out.add(reply(22, new byte[]{(byte) (pump = v < 0 ? pump : v)}));
            case 23 -> out.add(reply(24, new byte[]{(byte) (power = v < 0 ? power : v)}));
            case 41 -> out.add(reply(42, new byte[]{(byte) (setTemperature = v < 0 ? setTemperature : v)}));
            case 19 -> out.add(reply(20, new byte[]{(byte) (hysteresis = v < 0 ? hysteresis : v)}));
            case 33 -> out.add(reply(34, new byte[]{(byte) (boilerMode = v < 0 ? boilerMode : v)}));
            case 25 -> out.add(reply(26, new byte[]{(byte) (scheduleMode = v < 0 ? scheduleMode : v)}));
            case 27 -> { // [lines, day 1..10, 5 bytes a line]
                int day = d[1];
                Arrays.fill(days[day - 1], (byte) 0);
                System.arraycopy(d, 2, days[day - 1], 0, Math.min(Math.min(d[0] * 5, d.length - 2), 60));
                out.add(reply(28, new byte[]{(byte) day}));
            }
            case 0x1D -> { // [0, minute, hour, weekday, day, month, year-1900], answered with the time kept
                timeSet = d.clone();
                out.add(reply(0x1E, d.length > 0 ? d : new byte[]{0}));
            }
            case 0xB4 -> { // no data: list the networks; "ssid,password" (password bytes + 1): join it
                if (d.length > 0) join(d);
                out.add(reply(0xB6, networkList()));
            }
            default -> { }
        }
        return out;
    }

    private byte[] netMap() { // 16 bytes a module: UID 12, net address 2, number 1, status 1
        byte[] b = new byte[16 * modules.size()];
        for (int i = 0; i < modules.size(); i++) {
            Module m = modules.get(i);
            for (int j = 0; j < 12; j++) b[16 * i + j] = (byte) Integer.parseInt(m.uid().substring(2 * j, 2 * j + 2), 16);
            b[16 * i + 12] = (byte) (m.address() >> 8);
            b[16 * i + 13] = (byte) m.address();
            b[16 * i + 14] = (byte) m.number();
            b[16 * i + 15] = (byte) m.status();
        }
        return b;
    }

    /** 620 bytes: [0] set temperature, [1] hysteresis, [2] power, [3] pump, [4] boiler mode, [5] status
     *  ([4..10] the app reads as operation mode, status, error, error RMS, warning, warning RMS, pressure and
     *  shows none of them; errors and warnings are 0 here), [19] schedule mode, [20..619] the ten days. */
    private byte[] allParams() {
        byte[] b = new byte[620];
        b[0] = (byte) setTemperature;
        b[1] = (byte) hysteresis;
        b[2] = (byte) power;
        b[3] = (byte) pump;
        b[4] = (byte) boilerMode;
        b[5] = (byte) status;
        b[19] = (byte) scheduleMode;
        for (int i = 0; i < 10; i++) System.arraycopy(days[i], 0, b, 20 + 60 * i, 60);
        return b;
    }

    /** "ssid>level>type," for each network, then a NUL that the app drops as the last character. */
    private byte[] networkList() {
        StringBuilder s = new StringBuilder();
        for (Network n : networks) s.append(n.ssid()).append('>').append(n.level()).append('>').append(n.type()).append(',');
        return s.append('\0').toString().getBytes(StandardCharsets.UTF_8);
    }

    private void join(byte[] d) { // split at the first comma; the password bytes were sent + 1
        int comma = 0;
        while (comma < d.length && d[comma] != ',') comma++;
        byte[] pass = Arrays.copyOfRange(d, Math.min(comma + 1, d.length), d.length);
        for (int i = 0; i < pass.length; i++) pass[i]--;
        joinedSsid = new String(d, 0, comma, StandardCharsets.UTF_8);
        joinedPassword = new String(pass, StandardCharsets.UTF_8);
    }

    /** Schedule bytes from (end hour, end minute, temperature) triples; each record starts where the last ended. */
    private static byte[] schedule(int... t) {
        byte[] b = new byte[60];
        for (int i = 0, h = 0, m = 0; i < t.length / 3; h = t[3 * i], m = t[3 * i + 1], i++) {
            byte[] r = {(byte) h, (byte) m, (byte) t[3 * i], (byte) t[3 * i + 1], (byte) t[3 * i + 2]};
            System.arraycopy(r, 0, b, 5 * i, 5);
        }
        return b;
    }

    // ---- UDP discovery: B0 -> B2 to the sender's address, port 29955 ----
    private void discovery() {
        byte[] b = new byte[1500];
        while (!udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(b, b.length);
            try {
                udp.receive(p);
                List<byte[]> frames = new ArrayList<>();
                cut(Arrays.copyOf(b, p.getLength()), frames);
                for (byte[] f : frames) {
                    if (f[4] != (byte) 0xB0 || !crcOk(f)) continue;
                    commands.add(0xB0);
                    byte[] r = frame(f[2], f[3], 0xB2, netParams(p.getAddress()));
                    udp.send(new DatagramPacket(r, r.length, p.getAddress(), 29955));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** [0..15] 0, [16..21] MAC, [22..25] IP, [26..29] mask, [30..33] gateway (IP with .1), [34] 1 when it has
     *  joined a network, [35..] that network's SSID. */
    private byte[] netParams(InetAddress sender) throws IOException {
        byte[] addr;
        if (ip != null) {
            addr = InetAddress.getByName(ip).getAddress();
        } else {
            try (DatagramSocket probe = new DatagramSocket()) { // connect() on UDP only picks the route, sends nothing
                probe.connect(sender, 29955);
                addr = probe.getLocalAddress().getAddress();
            }
        }
        String ssid = joinedSsid == null ? "" : joinedSsid;
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[35 + ssidBytes.length];
        System.arraycopy(mac, 0, b, 16, 6);
        System.arraycopy(addr, 0, b, 22, 4);
        byte[] mask = {(byte) 255, (byte) 255, (byte) 255, 0};
        System.arraycopy(mask, 0, b, 26, 4);
        System.arraycopy(addr, 0, b, 30, 3);
        b[33] = 1;
        b[34] = (byte) (ssid.isEmpty() ? 0 : 1);
        System.arraycopy(ssidBytes, 0, b, 35, ssidBytes.length);
        return b;
    }

    // ---- frames: 55 AA, address (2), command, size (2, high first), data, CRC (2, high first) ----
    /** Moves the whole frames at the front of b into frames (bytes before a 55 AA are skipped); returns how
     *  many bytes were used. */
    static int cut(byte[] b, List<byte[]> frames) {
        int i = 0;
        while (true) {
            while (i + 1 < b.length && !(b[i] == 0x55 && b[i + 1] == (byte) 0xAA)) i++;
            if (i + 7 > b.length) return i;
            // The app writes the size's high byte from the length cast to a byte, so a length of 128..255
            // arrives as FF nn: take nn then.
            int size = b[i + 5] == (byte) 0xFF ? b[i + 6] & 0xFF : ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF);
            if (i + 9 + size > b.length) return i;
            frames.add(Arrays.copyOfRange(b, i, i + 9 + size));
            i += 9 + size;
        }
    }

    public static byte[] frame(byte addr0, byte addr1, int cmd, byte[] data) {
        byte[] f = new byte[9 + data.length];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = addr0;
        f[3] = addr1;
        f[4] = (byte) cmd;
        f[5] = (byte) (data.length >> 8);
        f[6] = (byte) data.length;
        System.arraycopy(data, 0, f, 7, data.length);
        int crc = crc(f, f.length - 2);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    static boolean crcOk(byte[] f) {
        return crc(f, f.length - 2) == (((f[f.length - 2] & 0xFF) << 8) | (f[f.length - 1] & 0xFF));
    }

    /** CRC-16, polynomial 0x8005, most significant bit first, from 0xFFFF, over bytes 2..end-1 (after 55 AA). */
    public static int crc(byte[] b, int end) {
        int crc = 0xFFFF;
        for (int i = 2; i < end; i++) {
            int d = b[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++, d <<= 1)
                crc = ((crc << 1) ^ ((((crc >> 8) ^ d) & 0x80) != 0 ? 0x8005 : 0)) & 0xFFFF;
        }
        return crc;
    }

    private static byte[][] reply(int cmd, byte[] data) { return new byte[][]{{(byte) cmd}, data}; }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "boiler-stub");
        t.setDaemon(true);
        t.start();
    }

    private static void close(AutoCloseable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }
}
