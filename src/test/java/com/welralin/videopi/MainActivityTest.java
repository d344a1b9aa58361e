/*
 * Starts MainActivity under Robolectric against a fresh host and checks what a start does. The
 * first start shows the tutorial, registers the user and saves encoded data that the next start
 * restores. A returning start takes its coins from the server. The daily reward follows a
 * three-day streak and is paid once per day. A plain start shows an install dialog. Back pressed
 * twice finishes the app while keeping the ad counter.
 */
package com.welralin.videopi;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.welralin.videopi.controller.tutorial.TutorialExplanationFragment;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.model.SharedPreferencesKeys;
import com.welralin.videopi.object.SaveData;
import com.welralin.videopi.object.database.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static start.AppStart.launch;
import static start.AppStart.runLooper;
import static start.AppStart.startHost;
import static start.AppStart.stopHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        startHost();
    }

    @After
    public void tearDown() {
        stopHost();
    }

    private static MainActivity main(ActivityController<?> controller) {
        return (MainActivity) controller.get();
    }

    private static String gold(ActivityController<?> controller) {
        return ((TextView) main(controller).findViewById(R.id.textViewGold)).getText().toString();
    }

    @Test
    public void firstStartShowsTutorialThenRegistersAndTheNextStartRestores() throws Exception {
        // With no saved data the tutorial is the first screen, and its Done button is shown.
        ActivityController<?> controller = launch();
        TutorialExplanationFragment tutorial = Host.fragment(main(controller), "TutorialExplanationFragment");
        assertEquals(View.VISIBLE, tutorial.getView().findViewById(R.id.buttonDone).getVisibility());

        tutorial.getView().findViewById(R.id.buttonDone).performClick();
        // Done registers the user and pays the first daily reward; the wait lets both server calls
        // finish.
        runLooper(1500);

        String userId = GlobalData.getInstance().saveData.getUser().getUserId();
        assertEquals(31, Host.coinOnServer(userId)); // 30 to start, 1 for the first day
        assertEquals("31", gold(controller));
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).getString(SharedPreferencesKeys.SAVE_DATA, "");
        // The saved string does not contain the id in plain text, so the save is encoded;
        // savedLocal still decodes it as registered.
        assertFalse(saved.contains(userId));
        assertTrue(Host.savedLocal().isRegistered());

        // Destroying and launching again stands for a later start: no tutorial, and the same id
        // and the same 31 coins come back from the saved data.
        controller.pause().stop().destroy();
        ActivityController<?> next = launch();
        assertNull(Host.fragment(main(next), "TutorialExplanationFragment"));
        assertEquals(userId, GlobalData.getInstance().saveData.getUser().getUserId());
        assertEquals("31", gold(next));
    }

    @Test
    public void returningStartSyncsTheCoinsFromTheServer() throws Exception {
        User user = Host.userOnServer("syncUser", 30);
        // Adds 470 coins on the server only. The saved data still says 30, so 500 on screen shows
        // that the start read the server.
        Host.post("add-coin", "{\"userId\":\"syncUser\",\"coins\":470,\"transactionId\":\"t1\"}");
        Host.saveLocal(Host.returningUser(user));

        assertEquals("500", gold(launch()));
    }

    /**
     * Prepares a start where yesterday's reward was taken, so today's is due, with the given
     * streak days. Returns the SaveData the launched app holds.
     */
    private SaveData dailyStart(long day1, long day2) throws Exception {
        User user = Host.userOnServer("dailyUser", 30);
        SaveData saveData = Host.returningUser(user);
        saveData.setDailyPointTakenDate(Host.daysAgo(1));
        saveData.setDay1(day1);
        saveData.setDay2(day2);
        Host.saveLocal(saveData);
        launch();
        return GlobalData.getInstance().saveData;
    }

    @Test
    public void dailyRewardDayTwoFollowsDayOne() throws Exception {
        // day1 yesterday and no day2: today continues the streak as day two and pays 1 coin.
        SaveData saveData = dailyStart(Host.daysAgo(1), 0);
        assertEquals("Successful, received 1 Points", ShadowToast.getTextOfLatestToast());
        assertTrue(saveData.getDay2() > 0);
        assertEquals(31, Host.coinOnServer("dailyUser"));
    }

    @Test
    public void dailyRewardDayThreeGivesTwoHundredAndRestarts() throws Exception {
        // Days one and two on consecutive days make today day three, which pays 200 and clears the
        // streak: 30 + 200 = 230.
        SaveData saveData = dailyStart(Host.daysAgo(2), Host.daysAgo(1));
        assertEquals("Successful, received 200 Points", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saveData.getDay1());
        assertEquals(0, saveData.getDay2());
        assertEquals(230, Host.coinOnServer("dailyUser"));
    }

    @Test
    public void dailyRewardBrokenStreakRestartsAtDayOne() throws Exception {
        // A day1 three days back does not continue into today, so the streak restarts with day1
        // set to today and 1 coin paid.
        SaveData saveData = dailyStart(Host.daysAgo(3), 0);
        assertEquals(31, Host.coinOnServer("dailyUser"));
        assertTrue(saveData.getDay1() > Host.daysAgo(1));
        assertEquals(0, saveData.getDay2());
    }

    @Test
    public void dailyRewardRejectedByTheServerKeepsTheCoins() throws Exception {
        // The server does not know this user, so the reward call is rejected and the screen keeps
        // the saved 30.
        User unknown = new User();
        unknown.setUserId("notOnServer");
        unknown.setCoin(30);
        SaveData saveData = Host.returningUser(unknown);
        saveData.setDailyPointTakenDate(Host.daysAgo(1));
        Host.saveLocal(saveData);
        ActivityController<?> controller = launch();
        assertEquals("Failure, the server rejected.", ShadowToast.getTextOfLatestToast());
        assertEquals("30", gold(controller));
    }

    @Test
    public void dailyRewardIsTakenOncePerDay() throws Exception {
        User user = Host.userOnServer("dailyUser", 30);
        // returningUser's taken date is now, so no reward is due and no toast appears.
        Host.saveLocal(Host.returningUser(user));
        launch();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(30, Host.coinOnServer("dailyUser"));
    }

    @Test
    public void continueDateIsTheNextCalendarDay() {
        MainActivity activity = new MainActivity();
        // True only for the next calendar day: yesterday to today is true, while two days back or
        // the same day is false.
        assertTrue(activity.isContinueDate(Host.daysAgo(1), Host.daysAgo(0)));
        assertFalse(activity.isContinueDate(Host.daysAgo(2), Host.daysAgo(0)));
        assertFalse(activity.isContinueDate(Host.daysAgo(0), Host.daysAgo(0)));
    }

    @Test
    public void walletMissingShowsTheInstallDialog() throws Exception {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("install"));
    }

    @Test
    public void backTwiceExitsAndTheAdsCounterIsKept() throws Exception {
        User user = Host.userOnServer("leaver", 30);
        Host.saveLocal(Host.returningUser(user));
        ActivityController<?> controller = launch();

        // The first back only warns with a toast; a second back right after finishes the activity.
        main(controller).onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main(controller).isFinishing());
        main(controller).onBackPressed();
        assertTrue(main(controller).isFinishing());

        int counter = GlobalData.getInstance().myGoogleAds.getCounter();
        // The start has already shown ads, so the counter is above 0.
        assertTrue(counter > 0);
        // Destroying writes the counter into SaveData's adsCounter.
        controller.pause().stop().destroy();
        assertEquals(counter, Host.savedLocal().getAdsCounter());

        launch();
        // The next start resumes from the saved value and shows one more ad: counter + 1.
        assertEquals(counter + 1, GlobalData.getInstance().myGoogleAds.getCounter());
    }
}
