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
import org.robolectric.util.ReflectionHelpers;

/**
 * An activity embedded by a LocalActivityManager (a tab's activity) has its host activity as
 * parent, as on a device: getParent answers it (Robolectric's own shadow answers null), and
 * finish hands on to the parent's finishFromChild. And showDialog prepares a managed dialog each
 * time it shows it, not only when it creates it (Robolectric's fake skips onPrepareDialog for a
 * dialog it already has), and removeDialog dismisses the dialog it forgets.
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

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        if (dialog == null) {
            return super.showDialog(id, args);
        }
        reflector(ActivityReflector.class, real).onPrepareDialog(id, dialog, args);
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
