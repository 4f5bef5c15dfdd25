/*
 * Follows the manager's start-up: the EULA screen on first launch with its decline and accept
 * paths, then the splash, tabs, notice popup and banner link. It also checks that the last tab is
 * restored on the next start.
 */
package com.tf.thinkdroid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.tf.thinkdroid.manager.dialog.NoticeDialog;
import com.tf.thinkdroid.manager.local.LocalActivity;

import java.util.List;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Host;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class ManagerStartTest {

    @Before
    public void setUp() throws Exception {
        Fixture.storage();
    }

    /**
     * Launches the app, starts the EULA activity the launcher asked for, presses the given button
     * and hands the EULA's result back to the launcher, which must then finish.
     */
    private static Activity answerEula(int button) {
        Activity start = Fixture.launch();
        Intent eulaIntent = Host.nextStarted(start);
        Activity eula = Host.start(eulaIntent);
        eula.findViewById(button).performClick();
        shadowOf(start).receiveResult(eulaIntent, shadowOf(eula).getResultCode(), shadowOf(eula).getResultIntent());
        assertTrue(start.isFinishing());
        return start;
    }

    @Test
    public void eulaDeclineClosesAcceptOpensManagerOnce() {
        // Declining starts nothing and accepting leads to the Manager. A later launch goes
        // straight to the Manager without the EULA.
        assertNull(Host.nextStarted(answerEula(R.id.decline)));
        assertEquals(Manager.class, Host.follow(answerEula(R.id.accept)).getClass());
        assertEquals(Manager.class.getName(), Host.nextStarted(Fixture.launch()).getComponent().getClassName());
    }

    @Test
    public void splashTabsPopupBannerAndLastTab() {
        // Fixture.manager accepts the EULA but, unlike managerReady, leaves the notice popup
        // enabled.
        Manager manager = Fixture.manager();
        TabHost tabs = manager.getTabHost();
        assertEquals("local", tabs.getCurrentTabTag());
        assertTrue(manager.getLocalActivityManager().getActivity("local") instanceof LocalActivity);
        List<String> texts = Host.texts(tabs.getTabWidget());
        assertEquals(List.of("My Documents", "Recent", "Bookmarks"), texts);
        View splash = manager.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash hides after 1500 ms of simulated time, and the notice popup appears 1000 ms
        // after that.
        Host.pass(1500);
        assertEquals(View.GONE, splash.getVisibility());
        Host.pass(1000);
        NoticeDialog popup = (NoticeDialog) Host.dialog();
        assertNotNull(popup);
        popup.findViewById(R.id.notice_dialog_connect_layout_close_button).performClick();
        assertNull(Host.dialog());

        manager.findViewById(R.id.lordedor_adview_layout).performClick();
        assertEquals(manager.getString(R.string.lordedor_ad_destination_url),
                Host.nextStarted(manager).getDataString());
        // Tab 2 is the Bookmarks tab. The finished manager is paused by hand so that the next
        // start can be checked for the last tab.
        tabs.setCurrentTab(2);
        manager.finish();
        new Instrumentation().callActivityOnPause(manager);

        Manager next = Fixture.manager();
        assertEquals("bookmarks", next.getTabHost().getCurrentTabTag());
        splash = next.findViewById(R.id.splash);
        // A tap on the splash hides it at once, and on this start no popup follows.
        Host.tap(splash, 10, 10);
        assertEquals(View.GONE, splash.getVisibility());
        Host.pass(1000);
        assertNull(Host.dialog());
    }
}
