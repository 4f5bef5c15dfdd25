package kr.co.lordedor.hancomviewer.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * An activity embedded by a LocalActivityManager (a tab's activity) has its host activity as
 * parent, as on a device: getParent answers it (Robolectric's own shadow answers null), and
 * finish hands on to the parent's finishFromChild.
 */
@Implements(Activity.class)
public class RealParent extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
    }

    @Implementation
    @Override
    protected void finish() {
        Activity parent = getParent();
        if (parent != null) {
            parent.finishFromChild(real);
        } else {
            super.finish();
        }
    }
}
