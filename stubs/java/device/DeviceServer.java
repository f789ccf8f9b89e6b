/*
 * Stand-in for the INEW cameras that com.ndk.api.NetCore reaches: a TCP server on 127.0.0.1 holding
 * each camera (ID, password, online, busy, firmware, settings) in memory. It answers the commands
 * the app sends, in the device's reply formats (`var key="value";` pairs, JSON for the schedules),
 * and keeps the settings it is sent, so what the app reads back is what it saved; it sends the
 * alarm clips it holds when asked for one. A live view
 * (130) streams the camera's video (2180, the first a key frame) and sound (2244) until stopped;
 * a playback (842) streams the recorded hour (2892) and its sound (2906) with a position report
 * (65535) a second of recording, from the asked minute to the hour's end, pausing and going on as told.
 * Request frames: int cmd, int len, body. Reply frames: int cmd, int flag, int len, body.
 */
package device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceServer {
    /** A 1x1 PNG, sent as the camera's snapshot. */
    private static final byte[] SNAPSHOT = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    public static class Camera {
        public final String id;
        public volatile String password = "admin";
        public volatile boolean online = true;
        public volatile boolean busy = false;
        /** sysinfo: "major.sub.dev.software" and the hardware capability string. */
        public volatile String swver = "2.0.3.10";
        public volatile String hwver = "111111111";
        public final Map<String, String> settings = new ConcurrentHashMap<>();
        /** The alarm clips the camera recorded (mp4), by their time stamp yyyyMMddHHmmss. */
        public final Map<String, byte[]> clips = new ConcurrentHashMap<>();
        /** Every command received, as "cmd body", in order. */
        public final List<String> received = Collections.synchronizedList(new ArrayList<>());

        /** The recorded hours of each day "year-month-day": 24 chars, '0' none, '1' normal, '2' event. */
        public final Map<String, char[]> recordings = new ConcurrentHashMap<>();
        volatile Thread live, replay;
        public volatile boolean replayPaused;

        /** Records an hour of a day: type '1' normal, '2' event. */
        public void record(int year, int month, int day, int hour, char type) {
            recordings.computeIfAbsent(year + "-" + month + "-" + day, k -> "000000000000000000000000".toCharArray())[hour] = type;
        }

        Camera(String id) {
            this.id = id;
            settings.put("md", "0");
            settings.put("md_scene", "1");
            settings.put("motionf", "0");
            settings.put("sd_status", "mount");
            settings.put("sd_total", "32000000000");
            settings.put("sd_free", "12000000000");
            settings.put("rec_quality", "11");
        }
    }

    private final ServerSocket server;
    private final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

    private DeviceServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "DeviceServer");
        accept.setDaemon(true);
        accept.start();
    }

    public static DeviceServer start() throws IOException {
        return new DeviceServer();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The camera with this ID, made on first use. */
    public Camera camera(String id) {
        return cameras.computeIfAbsent(id, Camera::new);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket socket : clients) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                Thread t = new Thread(() -> serve(socket), "DeviceServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            in.readInt();
            byte[] idBytes = new byte[in.readInt()];
            in.readFully(idBytes);
            Camera camera = cameras.get(new String(idBytes, StandardCharsets.UTF_8));
            if (camera == null || !camera.online) {
                out.writeInt(-100);
                out.writeInt(7);
                out.write("offline".getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.writeInt(-100);
            out.writeInt(2);
            out.write("ok".getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (true) {
                int cmd = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                camera.received.add(cmd + " " + text);
                synchronized (out) {
                    answer(camera, cmd, text, out);
                }
            }
        } catch (IOException e) {
            // the app closed the session
        }
    }

    private static void reply(DataOutputStream out, int cmd, String body) throws IOException {
        reply(out, cmd, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(DataOutputStream out, int cmd, byte[] body) throws IOException {
        reply(out, cmd, 0, body);
    }

    private static void reply(DataOutputStream out, int cmd, int flag, byte[] body) throws IOException {
        out.writeInt(cmd);
        out.writeInt(flag);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** The "-key value" options of a command body. */
    static Map<String, String> options(String body) {
        Map<String, String> options = new LinkedHashMap<>();
        Matcher m = Pattern.compile("-(\\w+)\\s+([^-\\s]\\S*)").matcher(body);
        while (m.find()) {
            options.put(m.group(1), m.group(2));
        }
        return options;
    }

    private static String kv(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append("var ").append(pairs[i]).append("=\"").append(pairs[i + 1]).append("\";");
        }
        return sb.toString();
    }

    /** The camera's answer to one command, from its state; set commands change that state first. */
    void answer(Camera c, int cmd, String body, DataOutputStream out) throws IOException {
        Map<String, String> o = options(body);
        Map<String, String> st = c.settings;
        switch (cmd) {
            case 68: // login
                if (c.busy) {
                    reply(out, 68, kv("check", "258"));
                } else if (c.password.equals(o.get("passwd"))) {
                    reply(out, 68, kv("check", "0", "level", "255"));
                } else {
                    reply(out, 68, kv("check", "257"));
                }
                return;
            case 706: // sysinfo
                reply(out, 706, kv("sdkver", "1", "swver", c.swver, "hwver", c.hwver, "model", "INEW", "softVersion", c.swver));
                return;
            case 386: // snapshot
                reply(out, 2434, SNAPSHOT);
                return;
            case 2118: // heartbeat
                reply(out, 2118, "hello");
                return;
            case 578:
                if (body.contains("motionf")) {
                    reply(out, 578, kv("mf", st.get("motionf")));
                } else {
                    int scene = Integer.parseInt(st.get("md_scene"));
                    String sensitivity = String.valueOf(90 - 10 * scene);
                    reply(out, 578, kv("m1_enable", st.get("md"), "m1_type", "md", "m1_name", "1", "m1_x", "0",
                            "m1_y", "0", "m1_w", "100", "m1_s", sensitivity));
                }
                return;
            case 580:
                if (o.containsKey("motionf")) {
                    st.put("motionf", o.get("motionf"));
                } else {
                    st.put("md", body.contains("-act enable") ? "1" : "0");
                }
                reply(out, 580, kv("result", "0"));
                return;
            case 582:
                st.put("md_scene", o.get("s"));
                reply(out, 582, kv("result", "0"));
                return;
            case 854:
                if (body.contains("-type relation")) {
                    reply(out, 854, "_" + o.get("aname") + "_ " + kv("switch", st.getOrDefault("rel_" + o.get("aname"), "on")));
                } else {
                    weekly(st, "alert", cmd, body, o, out);
                }
                return;
            case 834: // record plan
                if (body.startsWith("schedule")) {
                    weekly(st, "rec", cmd, body, o, out);
                } else {
                    reply(out, 834, plan(st, "rec"));
                }
                return;
            case 880: // motion-detection plan
                reply(out, 880, plan(st, "md"));
                return;
            case 836:
                if (body.startsWith("schedule")) {
                    weekly(st, "rec", cmd, body, o, out);
                    return;
                }
            case 882:
                String prefix = cmd == 836 ? "rec" : "md";
                st.put(prefix + "_type", o.get("type"));
                st.put(prefix + "_start", o.get("starttime"));
                st.put(prefix + "_end", o.get("endtime"));
                st.put(prefix + "_cycle", o.get("cycle"));
                reply(out, cmd, kv("result", "0"));
                return;
            case 648: // Wi-Fi: kept; the camera then joins it and announces itself on the LAN (UDP 6000)
                // the Wi-Fi name and key come percent-encoded
                st.put("wifi_ssid", java.net.URLDecoder.decode(o.get("ssid"), StandardCharsets.UTF_8));
                st.put("wifi_key", java.net.URLDecoder.decode(o.getOrDefault("key", ""), StandardCharsets.UTF_8));
                st.put("wifi_encrypt", o.get("wktype"));
                reply(out, 648, kv("result", "0"));
                // No network is joined; only the announce packets go out, while a camera would
                // leave for the new Wi-Fi.
                announce(c.id);
                return;
            case 860:
                reply(out, 860, kv("rec_quality", st.get("rec_quality")));
                return;
            case 862:
                st.put("rec_quality", o.get("quality"));
                reply(out, 862, kv("result", "0"));
                return;
            case 906: // an alarm clip: acknowledged, then sent as 2186, its 14-byte stamp before the mp4
                byte[] clip = o.get("time") == null ? null : c.clips.get(o.get("time"));
                if (clip == null) {
                    reply(out, 906, kv("result", "error"));
                    return;
                }
                reply(out, 906, kv("result", "0"));
                byte[] stamp = o.get("time").getBytes(StandardCharsets.UTF_8);
                byte[] data = new byte[stamp.length + clip.length];
                System.arraycopy(stamp, 0, data, 0, stamp.length);
                System.arraycopy(clip, 0, data, stamp.length, clip.length);
                reply(out, 2186, data);
                return;
            case 712: // the admin password: changed when the old one is given
                if (body.contains("-name admin") && c.password.equals(o.get("passwd")) && o.get("newpwd") != null) {
                    c.password = o.get("newpwd");
                    reply(out, 712, kv("result", "0"));
                } else {
                    reply(out, 712, kv("result", "error"));
                }
                return;
            case 722: // SD card
                reply(out, 722, kv("status", st.get("sd_status"), "free", st.get("sd_free"), "total", st.get("sd_total")));
                return;
            case 724:
                st.put("sd_free", st.get("sd_total"));
                st.put("sd_status", "mount");
                reply(out, 724, kv("result", "0"));
                return;
            case 130: // live view: -speed 0 stops it
                stopThread(c.live);
                c.live = null;
                if (!"0".equals(o.get("speed"))) {
                    c.live = stream(out, () -> liveFrames(c, "1".equals(o.get("audio")), out));
                }
                reply(out, 130, kv("playnum", "1"));
                return;
            case 134:
                stopThread(c.live);
                c.live = null;
                reply(out, 134, kv("result", "0"));
                return;
            case 2308: // the talk's sound
                // The talk's sound is only counted into talk_bytes, not played out as a camera's
                // speaker would play it.
                c.settings.merge("talk_bytes", String.valueOf(body.length()), (a, b) -> String.valueOf(Integer.parseInt(a) + Integer.parseInt(b)));
                return;
            case 514:
                reply(out, 514, kv("flip", st.getOrDefault("flip", "off")));
                return;
            case 518:
                reply(out, 518, kv("videomode", st.getOrDefault("videomode", "0")));
                return;
            case 856: { // the recordings of a month (and a day), or of an hour by minute
                String y = o.get("year"), m = o.get("month"), d = o.get("day");
                if (o.containsKey("hour")) {
                    char[] hours = c.recordings.get(y + "-" + m + "-" + d);
                    char type = hours == null ? '0' : hours[Integer.parseInt(o.get("hour"))];
                    reply(out, 856, kv("hour", new String(new char[60]).replace('\0', type)));
                    return;
                }
                StringBuilder month = new StringBuilder();
                for (int day = 1; day <= 31; day++) {
                    char[] hours = c.recordings.get(y + "-" + m + "-" + day);
                    char most = '0';
                    for (int h = 0; hours != null && h < 24; h++) {
                        most = (char) Math.max(most, hours[h]);
                    }
                    month.append(most);
                }
                char[] hours = c.recordings.get(y + "-" + m + "-" + d);
                reply(out, 856, kv("month", month.toString(), "day", hours == null ? "000000000000000000000000" : new String(hours)));
                return;
            }
            case 842: { // play the recorded hour from -min -sec
                stopThread(c.replay);
                char[] hours = c.recordings.get(o.get("year") + "-" + o.get("month") + "-" + o.get("day"));
                final int hour = Integer.parseInt(o.get("hour"));
                if (hours == null || hours[hour] == '0') {
                    reply(out, 842, kv("r", String.valueOf(0xd03)));
                    return;
                }
                final int from = Integer.parseInt(o.get("min")) * 60 + Integer.parseInt(o.get("sec"));
                c.replayPaused = false;
                reply(out, 842, kv("result", "0", "hour", String.valueOf(hour)));
                c.replay = stream(out, () -> replayFrames(c, hour, from, out));
                return;
            }
            case 846:
                stopThread(c.replay);
                c.replay = null;
                reply(out, 846, kv("result", "0"));
                return;
            case 848:
                c.replayPaused = true;
                reply(out, 848, kv("result", "0"));
                return;
            case 850:
                c.replayPaused = false;
                reply(out, 850, kv("result", "0"));
                return;
            default:
                // any other setting: kept under its option names
                if (body.contains("-act set")) {
                    for (Map.Entry<String, String> e : o.entrySet()) {
                        if (!"act".equals(e.getKey())) {
                            st.put(e.getKey(), e.getValue());
                        }
                    }
                }
                reply(out, cmd, kv("result", "0"));
        }
    }

    /**
     * A weekly slot schedule (15-minute slots 0..95 per weekday): a set keeps the mode (-etm) and
     * each "-weekN slots"; a list answers the mode, for custom two sheet fields, then the seven days.
     */
    private static void weekly(Map<String, String> st, String prefix, int cmd, String body, Map<String, String> o,
                               DataOutputStream out) throws IOException {
        if (body.contains("-act set")) {
            st.put(prefix + "_etm", o.get("etm"));
            Matcher m = Pattern.compile("-week(\\d)\\s+(\\S+)").matcher(body);
            for (int i = 0; i < 7; i++) {
                st.put(prefix + "_week" + i, "");
            }
            while (m.find()) {
                st.put(prefix + "_week" + m.group(1), "none".equals(m.group(2)) ? "" : m.group(2));
            }
            reply(out, cmd, kv("result", "0"));
            return;
        }
        String etm = st.getOrDefault(prefix + "_etm", "2");
        StringBuilder sb = new StringBuilder(kv("etm", etm));
        if ("0".equals(etm)) {
            sb.append(kv("ts", "timesheet1", "tt", "event"));
        }
        for (int i = 0; i < 7; i++) {
            sb.append(kv("week" + i, st.getOrDefault(prefix + "_week" + i, "")));
        }
        reply(out, cmd, sb.toString());
    }

    /** The camera's "I am on the network" packets, as it sends them after joining a Wi-Fi. */
    private static void announce(String id) {
        Thread t = new Thread(() -> {
            try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
                byte[] data = ("IPC " + id).getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < 10; i++) {
                    socket.send(new java.net.DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 6000));
                    Thread.sleep(300);
                }
            } catch (Exception ignored) {
            }
        }, "DeviceServer-announce");
        t.setDaemon(true);
        t.start();
    }

    /** A schedule as the device lists it: {"time":{"alldayenabled", "timesection":{enabled, cycle, starttime, endtime}}}. */
    private static String plan(Map<String, String> st, String prefix) {
        String type = st.getOrDefault(prefix + "_type", "3");
        String start = st.getOrDefault(prefix + "_start", "00:00:00").replace(":", "").substring(0, 4);
        String end = st.getOrDefault(prefix + "_end", "23:59:00").replace(":", "").substring(0, 4);
        return "{\"time\":{\"alldayenabled\":" + ("1".equals(type) ? 1 : 0) + ",\"timesection\":{\"enabled\":"
                + ("2".equals(type) ? 1 : 0) + ",\"cycle\":" + st.getOrDefault(prefix + "_cycle", "0")
                + ",\"starttime\":\"" + start + "\",\"endtime\":\"" + end + "\"}}}";
    }

    private interface Streamer {
        void run() throws IOException, InterruptedException;
    }

    private static Thread stream(DataOutputStream out, Streamer streamer) {
        Thread t = new Thread(() -> {
            try {
                streamer.run();
            } catch (IOException | InterruptedException e) {
                // stopped, or the session closed
            }
        }, "DeviceServer-stream");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void stopThread(Thread t) {
        if (t != null) {
            t.interrupt();
        }
    }

    /** An H.264 frame: a key frame opens with its SPS. */
    private static byte[] frame(boolean key, int n) {
        return key ? new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x65, (byte) n}
                : new byte[]{0, 0, 0, 1, 0x41, (byte) n};
    }

    /** The live picture (a key frame each second, flags 129 on the first) and sound (two 20 ms pieces a frame), 25 a second. */
    private static void liveFrames(Camera c, boolean audio, DataOutputStream out) throws IOException, InterruptedException {
        for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
            synchronized (out) {
                reply(out, 2180, n == 0 ? 129 : n % 25 == 0 ? 1 : 0, frame(n % 25 == 0, n));
                for (int i = 0; audio && i < 2; i++) {
                    // Each sound piece is 320 zero bytes, where a camera sends the sound it picks
                    // up.
                    reply(out, 2244, new byte[320]);
                }
            }
            Thread.sleep(40);
        }
    }

    /** A recorded hour from a second on: its frames, sound (five 20 ms pieces) and a position report each 100 ms, then the end. */
    private static void replayFrames(Camera c, int hour, int from, DataOutputStream out) throws IOException, InterruptedException {
        for (int sec = from; sec < 3600; ) {
            if (!c.replayPaused) {
                synchronized (out) {
                    reply(out, 2892, sec == from ? 129 : 1, frame(true, sec));
                    for (int i = 0; i < 5; i++) {
                        reply(out, 2906, new byte[320]);
                    }
                    reply(out, 65535, kv("hour", String.valueOf(hour), "min", String.valueOf(sec / 60), "sec", String.valueOf(sec % 60)));
                }
                sec++;
            }
            // One recorded second goes out every 100 ms, so playback runs ten times faster than
            // recorded, while a camera plays at recorded speed: started from minute 0, the hour
            // ends after 360 s.
            Thread.sleep(100);
        }
        synchronized (out) {
            reply(out, 842, kv("r", String.valueOf(0xd02)));
        }
    }
}
