/*
 * Covers the watching side of the app under Robolectric: the list of videos others share, their
 * thumbnails, pull to refresh and the player that pays coins for a full view. setUp makes two
 * users on the host's server, each sharing one video, and saves watcher as the app's user, so only
 * owner's video should be offered. Each test launches the app through videosToWatch, which also
 * sets main for the tests that read started activities or the cache.
 */
package com.welralin.videopi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralin.videopi.controller.PlayVideoActivity;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.object.database.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.launch;
import static start.AppStart.youtubePages;
import static start.AppStart.runLooper;
import static start.AppStart.startHost;
import static start.AppStart.stopHost;

@RunWith(RobolectricTestRunner.class)
public class WatchAndEarnTest {
    private AppCompatActivity main;

    @Before
    public void setUp() throws Exception {
        startHost();
        Host.saveLocal(Host.returningUser(Host.userOnServer("watcher", 30)));
        Host.userOnServer("owner", 30);
        Host.videoOnServer("owner", "dQ8pL2xYz01", "Morning in the mountains", "4:13", 999999999L);
        // watcher's own video is there to show that a user is not offered their own videos: the
        // list has a single row.
        Host.videoOnServer("watcher", "kT5mN9wQr22", "Ten minute pasta", "10:02", 999999999L);
    }

    @After
    public void tearDown() {
        stopHost();
    }

    private RecyclerView videosToWatch() throws Exception {
        main = (AppCompatActivity) launch().get();
        return main.findViewById(R.id.recyclerViewVideoList);
    }

    @Test
    public void videosToWatchListsOthersSharedVideosAndATapPlays() throws Exception {
        RecyclerView list = videosToWatch();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Morning in the mountains", ((TextView) row.findViewById(R.id.textViewVideoName)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewVideo)).getDrawable());
        // Thumbnails for videos to watch are cached in cacheDir, not in filesDir as for shared
        // videos.
        assertTrue(new File(main.getCacheDir(), "video_dQ8pL2xYz01.jpg").exists());

        row.performClick();
        // Robolectric only records the started intent; the tap must also have set GlobalData's
        // currentVideo.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("dQ8pL2xYz01", GlobalData.getInstance().currentVideo.getYoutubeVideoId());
    }

    @Test
    public void aThumbnailThatFailedToDownloadIsFetchedAgain() throws Exception {
        // This video is on the server but has no YouTube page until after the list loaded, so its
        // first thumbnail fetch fails; adding the page and rebinding the rows must fetch it again.
        Host.videoOnServer("owner", "pL4nT8sEe55", "Planting season", "3:30", 999999999L);
        RecyclerView list = videosToWatch();
        youtubePages.add("pL4nT8sEe55", "Planting season", "3:30", "Green Rows", "UCgreenrows00000000000", "4 days ago 12 views", 0x6D4C41);
        list.getAdapter().notifyDataSetChanged();
        runLooper(1000);
        ImageView image = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewVideo);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowBoundToAnotherVideoKeepsThatVideosThumbnail() throws Exception {
        Host.videoOnServer("owner", "zX3cV7bNm44", "Learn the ukulele chords", "1:02:45", 999999999L);
        RecyclerView list = videosToWatch();
        // With the cached picture removed, binding row 0 has to start a download.
        new File(main.getCacheDir(), "video_dQ8pL2xYz01.jpg").delete();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        RecyclerView.Adapter adapter = list.getAdapter();
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1); // recycled before the first video's picture arrives
        runLooper(1000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.itemView.findViewById(R.id.imageViewVideo)).getDrawable()).getBitmap();
        // The expected blue, 0xE5 within 24, is the low byte of the value registered for
        // zX3cV7bNm44 in AppStart.startHost, while dQ8pL2xYz01's ends in 0x47, so a late picture
        // for row 0 would fail the check.
        assertEquals(0xE5, Color.blue(shown.getPixel(10, 10)), 24);
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        RecyclerView list = videosToWatch();
        Host.videoOnServer("owner", "zX3cV7bNm44", "Learn the ukulele chords", "1:02:45", 999999999L);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // The listener is read from SwipeRefreshLayout's private mListener and called directly, as
        // a swipe would; setRefreshing(true) beforehand lets the last check prove the app turns
        // the spinner off.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        runLooper(1000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(false, swipe.isRefreshing());
    }

    private static int number(PlayVideoActivity player, int id) {
        // Throws NumberFormatException when the TextView holds anything but an integer.
        return Integer.parseInt(((TextView) player.findViewById(id)).getText().toString());
    }

    @Test
    public void watchingAFullViewEarnsTheCoins() throws Exception {
        videosToWatch().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, started).setup();
        PlayVideoActivity player = controller.get();
        assertEquals(60, number(player, R.id.textViewTimerCounter));

        runLooper(3500);
        int counted = number(player, R.id.textViewTimerCounter);
        // The player counts down from 60, so after 3.5 s it must sit between 55 and 59.
        assertTrue(counted < 60 && counted > 54);

        player.findViewById(R.id.buttonPause).performClick();
        runLooper(300);
        int paused = number(player, R.id.textViewTimerCounter);
        runLooper(2500);
        // While paused the counter doesn't move and Start is offered again.
        assertEquals(paused, number(player, R.id.textViewTimerCounter));
        assertEquals(View.VISIBLE, player.findViewById(R.id.buttonStart).getVisibility());

        player.findViewById(R.id.buttonStart).performClick();
        // Waits up to 80 s of looper time for the first reward.
        for (int i = 0; i < 80 && number(player, R.id.textViewTotalCoinEarned) == 0; i++) runLooper(1000);
        assertEquals(10, number(player, R.id.textViewTotalCoinEarned));
        // 40 is the 30 given for watcher in setUp plus the 10 earned, in the player and on the
        // server alike, and owner's video counts one view.
        assertEquals(40, number(player, R.id.textViewGold));
        assertEquals(40, Host.coinOnServer("watcher"));
        Video watched = Host.gson.fromJson(Host.post("get-user-video", "owner"), Video[].class)[0];
        assertEquals(1, watched.getViewCounter());
        // A counter above 50 again shows a new countdown began after the reward.
        assertTrue(number(player, R.id.textViewTimerCounter) > 50);
        controller.pause().stop().destroy();
    }
}
