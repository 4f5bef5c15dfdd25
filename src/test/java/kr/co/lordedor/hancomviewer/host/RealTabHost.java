package kr.co.lordedor.hancomviewer.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run in place of Robolectric's fake. */
@Implements(android.widget.TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
