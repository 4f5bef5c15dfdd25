package kr.co.uplusad.dmpcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the banner view of an ad SDK that can't be had here: a plain, empty View that only
 * keeps whether it was started (execute) or destroyed (destroy). It loads and shows no ads.
 */
public class LGUDMPAdView extends View {

    private boolean destroyed = true;

    public LGUDMPAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute() {
        destroyed = false;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
