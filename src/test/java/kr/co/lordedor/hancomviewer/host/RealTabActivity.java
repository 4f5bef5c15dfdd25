package kr.co.lordedor.hancomviewer.host;

import org.robolectric.annotation.Implements;

/** Lets the real TabActivity run in place of Robolectric's fake. */
@Implements(android.app.TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
