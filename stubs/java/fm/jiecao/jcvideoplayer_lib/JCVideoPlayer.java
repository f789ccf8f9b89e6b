/*
 * Stand-in for the video player library (fm.jiecao.jcvideoplayer_lib), which no registry serves:
 * no player plays here, so releasing all videos has nothing to stop.
 */
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayer {
    public static void releaseAllVideos() {
    }
}
