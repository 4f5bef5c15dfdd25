package kr.co.lordedor.hancomviewer.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * On Android a change to a URI reaches the observers of the URIs below it too (see
 * ContentResolver.registerContentObserver); Robolectric's resolver tells only those of the URI and
 * of the URIs above it. This tells the ones below as well.
 */
@Implements(ContentResolver.class)
public class AncestorChanges extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String path = uri.getPath() == null ? "" : uri.getPath();
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri under = ReflectionHelpers.getField(entry, "uri");
            ContentObserver other = ReflectionHelpers.getField(entry, "observer");
            if (other != observer && uri.getAuthority().equals(under.getAuthority())
                    && String.valueOf(under.getPath()).startsWith(path + "/")) {
                other.dispatchChange(false, uri);
            }
        }
    }
}
