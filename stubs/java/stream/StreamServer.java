/*
 * Stand-in for the stream server of the video calls and the streaming screen (the media server at
 * the address the app's setting "stream_host" gives; runs and tests: 127.0.0.1), in-process: the
 * phone's camera (StreamLiveCameraView) publishes "<session>/<channel>" to it and TcpStream pulls
 * streams from it; what is sent on a stream is handed to each puller as it was fed.
 */
package stream;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamServer {
    /** Receives what is sent on a pulled stream. */
    public interface Puller {
        void receive(byte[] data, int type);
    }

    private static final Map<String, StreamServer> servers = new ConcurrentHashMap<>();

    public final String host;
    private final Set<String> published = ConcurrentHashMap.newKeySet();
    private final Map<String, List<Puller>> pullers = new ConcurrentHashMap<>();

    private StreamServer(String host) {
        this.host = host;
    }

    /** Serves streams at this host until stopped. */
    public static StreamServer start(String host) {
        StreamServer server = new StreamServer(host);
        servers.put(host, server);
        return server;
    }

    /** The server at this address ("host" or "rtmp://host/..."), or null when none answers there. */
    public static StreamServer at(String url) {
        if (url == null) {
            return null;
        }
        String host = url.replaceFirst("^\\w+://", "").replaceFirst("[:/].*$", "");
        return servers.get(host);
    }

    public void stop() {
        servers.remove(host, this);
    }

    public void publish(String path) {
        published.add(path);
    }

    public void unpublish(String path) {
        published.remove(path);
    }

    public boolean isPublished(String path) {
        return published.contains(path);
    }

    public void pull(String path, Puller puller) {
        pullers.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(puller);
    }

    public void unpull(Puller puller) {
        for (List<Puller> list : pullers.values()) {
            list.remove(puller);
        }
    }

    /** Hands data of this type (0x21 audio, 0x01 video) on the stream to its pullers. */
    public void send(String path, byte[] data, int type) {
        for (Puller puller : pullers.getOrDefault(path, new CopyOnWriteArrayList<>())) {
            puller.receive(data, type);
        }
    }
}
