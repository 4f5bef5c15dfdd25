package kr.co.lordedor.hancomviewer.host;

import org.robolectric.annotation.Implements;

/** Lets the real TabHost.TabSpec run in place of Robolectric's fake. */
@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {
}
