/*
 * Stand-in for the JiecaoVideoPlayer library's listener (not served by any registry).
 */
package fm.jiecao.jcvideoplayer_lib;

public interface OnJcvdListener {
    void onPrepared();

    void onError();

    void onCompletion();

    void onPause();

    void onReset();
}
