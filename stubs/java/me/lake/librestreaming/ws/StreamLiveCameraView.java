/*
 * Stand-in for the streaming library's camera view (me.lake.librestreaming.ws.StreamLiveCameraView:
 * camera capture and RTMP push, a device and renderer, which can't be had here). It shows a plain
 * preview and publishes "<session>/<channel>" on the stream server stand-in (stubs/java/stream) at
 * the push address; the connection listeners hear the result on the main thread.
 */
package me.lake.librestreaming.ws;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.lake.librestreaming.client.RESClient;
import me.lake.librestreaming.core.listener.RESConnectionListener;
import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;
import stream.StreamServer;

public class StreamLiveCameraView extends FrameLayout {
    private static final RESClient resClient = new RESClient(0);

    private final List<RESConnectionListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private StreamAVOption option;
    private BaseHardVideoFilter filter;
    private StreamServer server;
    private String path;
    /** true: the front camera. */
    private boolean front = true;

    public StreamLiveCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public static RESClient getRESClient() {
        return resClient;
    }

    public void init(Context context, StreamAVOption option, boolean front) {
        this.option = option;
        this.front = front;
    }

    public void addStreamStateListener(RESConnectionListener listener) {
        listeners.add(listener);
    }

    /**
     * In this stub the filter is only stored; the library's view applies it to the pushed frames.
     */
    public void setHardVideoFilter(BaseHardVideoFilter filter) {
        this.filter = filter;
    }


    public boolean isStreaming() {
        return server != null;
    }


    /** Pushes the camera to url as "<sessionId>/<chn>". */
    public void startStreaming(String url, String sessionId, int chn) {
        StreamServer s = StreamServer.at(url);
        final int result = s == null ? -1 : 0;
        if (s != null) {
            path = sessionId + "/" + chn;
            s.publish(path);
            server = s;
        }
        tell(l -> l.onOpenConnectionResult(result));
    }

    /**
     * In this stub this only flips the flag; the library's view switches the camera it captures
     * from.
     */
    public void swapCamera() {
        front = !front;
    }

    public void stopStreaming(boolean destroy) {
        if (server != null) {
            server.unpublish(path);
            server = null;
            tell(l -> l.onCloseConnectionResult(0));
        }
    }

    public void destroy(boolean destroy) {
        stopStreaming(destroy);
        listeners.clear();
    }

    private interface Call {
        void on(RESConnectionListener l);
    }

    private void tell(Call call) {
        for (final RESConnectionListener l : new ArrayList<>(listeners)) {
            main.post(() -> call.on(l));
        }
    }
}
