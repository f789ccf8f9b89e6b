/*
 * Stand-in for the INEW cameras' native P2P SDK (com.ndk.api.NetCore), which can't be had here.
 * It reaches a camera by its ID through the device stand-in (stubs/java/device/DeviceServer) at the
 * address in the settings "device_host" and "device_port" (runs and tests point them at 127.0.0.1),
 * sends each command as (cmd, body) and hands each reply to the connect callback's
 * callBack(int, byte[]) or, for video frames, callBack(int, byte[], int flag, long ts).
 */
package com.ndk.api;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.util.PreferenceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NetCore {
    public static final String KEY_HOST = "device_host";
    public static final String KEY_PORT = "device_port";
    /** The command that opens a session: body = device ID, reply body "ok" or a refusal. */
    public static final int CONNECT = -100;

    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger next = new AtomicInteger();

    private static class Session {
        final Socket socket;
        final DataOutputStream out;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(int cmd, byte[] body) throws IOException {
            out.writeInt(cmd);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }

    /** Opens a session to the camera with this ID; the index (>= 0) or -1 when it can't be reached. */
    public static int NMConnect(String id, Object cb) {
        String host = PreferenceUtils.getString(MyApplication.getContext(), KEY_HOST, "127.0.0.1");
        int port = Integer.parseInt(PreferenceUtils.getString(MyApplication.getContext(), KEY_PORT, "6060"));
        try {
            Socket socket = new Socket(host, port);
            Session session = new Session(socket);
            session.send(CONNECT, id.getBytes(StandardCharsets.UTF_8));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            in.readInt();
            byte[] answer = new byte[in.readInt()];
            in.readFully(answer);
            if (!"ok".equals(new String(answer, StandardCharsets.UTF_8))) {
                socket.close();
                return -1;
            }
            int index = next.getAndIncrement();
            sessions.put(index, session);
            Thread reader = new Thread(() -> read(index, session, in, cb), "NetCore-" + index);
            reader.setDaemon(true);
            reader.start();
            return index;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void read(int index, Session session, DataInputStream in, Object cb) {
        try {
            Method reply = cb.getClass().getMethod("callBack", int.class, byte[].class);
            Method frame = cb.getClass().getMethod("callBack", int.class, byte[].class, int.class, long.class);
            while (true) {
                int cmd = in.readInt();
                int flag = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (cmd == 2180 || cmd == 2892) {
                    frame.invoke(cb, cmd, body, flag, System.currentTimeMillis());
                } else {
                    reply.invoke(cb, cmd, body);
                }
            }
        } catch (Exception e) {
            // the session ended: a device-side close is told to the callback as 61440
            if (sessions.remove(index) == session) {
                try {
                    cb.getClass().getMethod("callBack", int.class, byte[].class).invoke(cb, 61440, new byte[0]);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Sends one command; the bytes sent, or -1 when the session is not open. */
    public static int NMSendCmd(int index, int cmd, String body, int len) {
        return send(index, cmd, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    }

    public static int NMTalkData(int index, int cmd, byte[] data, int len) {
        byte[] body = new byte[Math.min(len, data.length)];
        System.arraycopy(data, 0, body, 0, body.length);
        return send(index, cmd, body);
    }

    private static int send(int index, int cmd, byte[] body) {
        Session session = sessions.get(index);
        if (session == null) {
            return -1;
        }
        try {
            session.send(cmd, body);
            return body.length;
        } catch (IOException e) {
            NMDisConnect(index);
            return -1;
        }
    }

    public static int NMDisConnect(int index) {
        Session session = sessions.remove(index);
        if (session == null) {
            return -1;
        }
        try {
            session.socket.close();
        } catch (IOException ignored) {
        }
        return 0;
    }

    /** Wi-Fi settings broadcast to a camera in pairing mode: no camera listens for them here. */
    public static int AirKissSendData(String ip, String deviceId, String data) {
        return -1;
    }
}
