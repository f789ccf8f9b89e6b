/*
 * Stand-in for the jiecao video player's media manager (fm.jiecao.jcvideoplayer_lib), which no
 * registry serves: no video renders here, so there is no player to recover.
 */
package fm.jiecao.jcvideoplayer_lib;

public class JCMediaManager {
    private static final JCMediaManager INSTANCE = new JCMediaManager();
    private int recovered;

    public static JCMediaManager instance() {
        return INSTANCE;
    }

    public void recoverMediaPlayer() {
        recovered++;
    }

    public int getRecoverCount() {
        return recovered;
    }
}
