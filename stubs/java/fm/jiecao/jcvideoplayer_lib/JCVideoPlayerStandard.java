/*
 * Stand-in for the jiecao video player's standard view (fm.jiecao.jcvideoplayer_lib), which no
 * registry serves: a cover picture (thumbImageView) over the clip it is set up with; no video
 * renders here.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends FrameLayout {
    public ImageView thumbImageView;
    public String url;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * screen and objects are ignored in this stub; the library's standard player shows objects[0]
     * as its title.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        this.url = url;
        return true;
    }
}
