/*
 * Checks the tutorial pager and the side menu under Robolectric, each test with a fresh host. The
 * tutorial tests launch with no saved data, so the tutorial opens by itself. The menu tests start
 * as a returning user and open the side bar from the menu button. They then tap its rows and
 * inspect, through the shadow activity, the activity each tap starts.
 */
package com.welralin.videopi;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralin.videopi.controller.SideBarFragment;
import com.welralin.videopi.controller.tutorial.TutorialExplanationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.launch;
import static start.AppStart.runLooper;
import static start.AppStart.startHost;
import static start.AppStart.stopHost;

@RunWith(RobolectricTestRunner.class)
public class MenuAndTutorialTest {
    private AppCompatActivity main;

    @Before
    public void setUp() throws Exception {
        startHost();
    }

    @After
    public void tearDown() {
        stopHost();
    }

    /**
     * Saves a returning user first so launch skips the tutorial. The wait lets the side bar open
     * before its fragment is looked up by tag.
     */
    private View openMenu() throws Exception {
        Host.saveLocal(Host.returningUser(Host.userOnServer("menuUser", 30)));
        main = (AppCompatActivity) launch().get();
        main.findViewById(R.id.buttonMenu).performClick();
        runLooper(600);
        SideBarFragment menu = Host.fragment(main, "SideBarFragment");
        return menu.getView();
    }

    /**
     * Returns the next activity started after the tap, or null if none; each call takes it off the
     * shadow's queue.
     */
    private Intent tap(View menu, int id) {
        menu.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tutorialPagerHasNinePagesAndTheIndicatorsFollowThePage() throws Exception {
        main = (AppCompatActivity) launch().get();
        View tutorial = ((TutorialExplanationFragment) Host.fragment(main, "TutorialExplanationFragment")).getView();
        ViewPager pager = tutorial.findViewById(R.id.ViewPagerTutorial);
        LinearLayout dots = tutorial.findViewById(R.id.linearLayoutDot);
        // Nine pages and one dot per page; on page 0 the left arrow is hidden.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(9, dots.getChildCount());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.imageViewLeftArrow).getVisibility());

        tutorial.findViewById(R.id.imageViewRightArrow).performClick();
        runLooper(1000);
        assertEquals(1, pager.getCurrentItem());
        // After moving to page 1, that page's dot turns green and the first dot gray, and the left
        // arrow shows once the first page is left.
        assertEquals(Color.GREEN, ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.imageViewLeftArrow).getVisibility());
    }

    @Test
    public void tutorialPagesComeBackWhenTheScreenIsRecreated() throws Exception {
        ActivityController<?> controller = launch();
        // recreate destroys and rebuilds the activity, as a configuration change does. The
        // restored tutorial fragments must show the first page's text again.
        controller.recreate();
        runLooper(1000);
        main = (AppCompatActivity) controller.get();
        int tutorials = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Every tutorial fragment found after restoring is checked, and at least one must
            // exist.
            if (!(fragment instanceof TutorialExplanationFragment)) continue;
            tutorials++;
            TextView page = fragment.getView().findViewById(R.id.textViewDetails);
            assertEquals(main.getString(R.string.tutorial_1_1), page.getText().toString());
        }
        assertTrue(tutorials > 0);
    }

    @Test
    public void menuShareAndEmailStartAChooser() throws Exception {
        View menu = openMenu();
        // Share opens a chooser that wraps an ACTION_SEND with a non-empty subject and text.
        Intent share = tap(menu, R.id.layoutShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertFalse(send.getStringExtra(Intent.EXTRA_SUBJECT).isEmpty());
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

        Intent email = tap(menu, R.id.layoutEmail);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent's first address must be non-empty.
        assertFalse(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].isEmpty());
    }

    @Test
    public void menuRateOpensTheMarketOrElseTheWebPage() throws Exception {
        View menu = openMenu();
        // By default the tap opens a market link that carries a non-empty id.
        Intent market = tap(menu, R.id.layoutRate);
        assertEquals("market", market.getData().getScheme());
        assertFalse(market.getData().getQueryParameter("id").isEmpty());

        // no store app: only a browser handles the link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves fails.
        // Registering a browser for https view intents then leaves only the web link resolvable,
        // so the app must fall back to it.
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, filter);
        Intent web = tap(menu, R.id.layoutRate);
        assertEquals("https", web.getData().getScheme());
        // The web link carries the same id as the market link.
        assertEquals(market.getData().getQueryParameter("id"), web.getData().getQueryParameter("id"));
    }

    @Test
    public void menuTutorialOpensThePagerWithClose() throws Exception {
        View menu = openMenu();
        menu.findViewById(R.id.layoutTutorial).performClick();
        runLooper(300);
        View tutorial = ((TutorialExplanationFragment) Host.fragment(main, "TutorialExplanationFragment")).getView();
        // Opened from the menu, the tutorial shows Close and hides Done.
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.buttonClose).getVisibility());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.buttonDone).getVisibility());

        // Close removes the fragment, so looking it up by tag finds nothing afterwards.
        tutorial.findViewById(R.id.buttonClose).performClick();
        runLooper(300);
        assertNull(Host.fragment(main, "TutorialExplanationFragment"));
    }

    @Test
    public void menuCloseHidesTheBackgroundThenDismisses() throws Exception {
        View menu = openMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.imageViewBackground).getVisibility());
        menu.findViewById(R.id.buttonCloseSideBar).performClick();
        // The background hides as soon as the click runs, before the looper does; the fragment is
        // removed only after the wait.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageViewBackground).getVisibility());
        runLooper(300);
        assertNull(Host.fragment(main, "SideBarFragment"));
    }
}
