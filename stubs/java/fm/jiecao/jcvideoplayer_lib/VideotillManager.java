/*
 * Stand-in for the JiecaoVideoPlayer library's manager (not served by any registry): it holds the
 * player view that plays now, and releases it.
 */
package fm.jiecao.jcvideoplayer_lib;

public class VideotillManager {
    private static final VideotillManager INSTANCE = new VideotillManager();
    JCVideoViewbyXuan current;

    public static VideotillManager instance() {
        return INSTANCE;
    }

    public void releaseVideo() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
