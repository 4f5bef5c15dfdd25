package kr.co.lordedor.hancomviewer.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;

/**
 * As on a device, showDialog prepares a managed dialog each time it shows it, not only when it
 * creates it (Robolectric's fake skips onPrepareDialog for a dialog it already has).
 */
@Implements(Activity.class)
public class PreparedDialogs extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        if (dialog == null) {
            return super.showDialog(id, args);
        }
        reflector(ActivityReflector.class, activity).onPrepareDialog(id, dialog, args);
        dialog.show();
        return true;
    }
}
