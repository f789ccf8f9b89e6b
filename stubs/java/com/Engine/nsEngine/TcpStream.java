/*
 * Stand-in for the native stream client (com.Engine.nsEngine.TcpStream), which can't be had here:
 * it pulls streams from the stream server stand-in (stubs/java/stream) at the given address and
 * hands what arrives on each to the CallBackStream with the channel it was pulled on.
 */
package com.Engine.nsEngine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stream.StreamServer;

public class TcpStream {
    private static final TcpStream tcp = new TcpStream();

    private volatile CallBackStream callBackStream;
    private final Map<Integer, Pull> pulls = new ConcurrentHashMap<>();

    private class Pull implements StreamServer.Puller {
        final StreamServer server;
        final int chn;

        Pull(StreamServer server, int chn) {
            this.server = server;
            this.chn = chn;
        }

        @Override
        public void receive(byte[] data, int type) {
            CallBackStream cb = callBackStream;
            if (cb != null) {
                cb.callback(data, data.length, type, chn, 0);
            }
        }
    }

    public static TcpStream getTcp() {
        return tcp;
    }

    public int StreamInit() {
        return 0;
    }

    public void setCallBackStream(CallBackStream callBackStream) {
        this.callBackStream = callBackStream;
    }

    /** Pulls "path" from the server at url on channel chn: 0, or -1 when no server answers there. */
    public int StreamPlay(String url, String path, String user, String pwd, int chn) {
        StreamServer server = StreamServer.at(url);
        if (server == null) {
            return -1;
        }
        StreamStop(chn);
        Pull pull = new Pull(server, chn);
        pulls.put(chn, pull);
        server.pull(path, pull);
        return 0;
    }

    public int StreamStop(int chn) {
        Pull pull = pulls.remove(chn);
        if (pull != null) {
            pull.server.unpull(pull);
        }
        return 0;
    }

    public int StreamUnInit() {
        for (Integer chn : pulls.keySet()) {
            StreamStop(chn);
        }
        return 0;
    }
}
