/*
 * Stand-in for the jiecao video player (fm.jiecao.jcvideoplayer_lib), which no registry serves:
 * backPress() leaves full screen when a player is in it and says so.
 */
package fm.jiecao.jcvideoplayer_lib;

public class JVCideoPlayerStandardSecond {
    private static boolean fullScreen;

    public static void setFullScreen(boolean full) {
        fullScreen = full;
    }

    public static boolean backPress() {
        if (fullScreen) {
            fullScreen = false;
            return true;
        }
        return false;
    }
}
