package kr.co.lordedor.hancomviewer.host;

import org.robolectric.annotation.Implements;

/** Lets the real ActivityGroup run (Robolectric's answers getCurrentActivity with a fake). */
@Implements(android.app.ActivityGroup.class)
public class RealActivityGroup extends RealParent {
}
