package kr.co.lordedor.hancomviewer.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import kr.co.lordedor.hancomviewer.androidmarket.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Tests begin behind the expiry check: the build flag that turns the check on reads false here,
 * and every other resource is read as it is. A test class that starts the launcher, the manager
 * or the viewer names this shadow in its own @Config; the start and the check's own test don't.
 */
@Implements(Resources.class)
public class BehindExpiryCheck extends ShadowResources {

    @RealObject
    private Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        if (id == R.bool.build_config_enable_expiration_check) {
            return false;
        }
        return reflector(ResourcesReflector.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
