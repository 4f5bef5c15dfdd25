package kr.co.lordedor.hancomviewer.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No intent is an SDK-sandbox one, so LocalActivityManager can start the tab activities. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
        return false;
    }
}
