/*
 * Drives the app's own-videos screen under Robolectric against the host's server and YouTube
 * pages. It covers listing a user's shared videos, adding one from a link or an id, editing its
 * sharing settings and deleting it. Each test first calls myVideos, which launches the app and
 * stores the activity and controller in fields that openSearch, search and openDetail then read,
 * so that order is required. Results are checked in the views and toasts, and the stored result is
 * checked separately by asking the server through videosOnServer.
 */
package com.welralin.videopi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.welralin.videopi.controller.share_video.SearchVideoListFragment;
import com.welralin.videopi.controller.share_video.VideoDetailFragment;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.object.database.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static start.AppStart.launch;
import static start.AppStart.runLooper;
import static start.AppStart.startHost;
import static start.AppStart.stopHost;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {
    private static final String USER = "sharer";
    private AppCompatActivity main;
    /**
     * Set by myVideos; controller is kept so a test can recreate the activity and then read the
     * new one back into main.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        // startHost runs first because it starts the server that userOnServer writes to and resets
        // GlobalData.
        startHost();
        Host.saveLocal(Host.returningUser(Host.userOnServer(USER, 30)));
    }

    @After
    public void tearDown() {
        stopHost();
    }

    /**
     * Switches the bottom navigation to the home tab, which holds listViewVideoList, and gives the
     * list a second of looper time to load from the server.
     */
    private ListView myVideos() throws Exception {
        controller = launch();
        main = (AppCompatActivity) controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        runLooper(1000);
        return main.findViewById(R.id.listViewVideoList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the user's videos straight from the server, so a test can check what was stored
     * without going through the app's list.
     */
    private Video[] videosOnServer() throws Exception {
        return Host.gson.fromJson(Host.post("get-user-video", USER), Video[].class);
    }

    @Test
    public void myVideosListsViewsAndSharing() throws Exception {
        // A view limit of 999999999 shows as no limit ("View : 0"), while 100 shows as "View :
        // 0/100"; sharing is turned off on the server before launch, so the app only reads these
        // values.
        Host.videoOnServer(USER, "dQ8pL2xYz01", "Morning in the mountains", "4:13", 999999999L);
        Video limited = Host.videoOnServer(USER, "kT5mN9wQr22", "Ten minute pasta", "10:02", 100);
        limited.setSharing(false);
        Host.post("update-video-detail", Host.gson.toJson(limited));

        ListView list = myVideos();
        assertEquals(2, list.getAdapter().getCount());
        View unlimitedRow = list.getAdapter().getView(0, null, list);
        assertEquals("Morning in the mountains", text(unlimitedRow, R.id.textViewVideoName));
        assertEquals("View : 0", text(unlimitedRow, R.id.textViewTotalView));
        assertEquals("Sharing", text(unlimitedRow, R.id.textViewStatus));
        View limitedRow = list.getAdapter().getView(1, null, list);
        assertEquals("View : 0/100", text(limitedRow, R.id.textViewTotalView));
        assertEquals("Stop Sharing", text(limitedRow, R.id.textViewStatus));
    }

    /**
     * Types into the search dialog and taps Search; the loop treats a disabled Search button as a
     * lookup still running and waits up to 50 × 100 ms = 5 s. openSearch must have opened the
     * dialog, or the fragment lookup finds nothing.
     */
    private View search(String input) throws Exception {
        View dialog = Host.<SearchVideoListFragment>fragment(main, "SearchVideoListFragment").getView();
        ((EditText) dialog.findViewById(R.id.editTextURL)).setText(input);
        dialog.findViewById(R.id.buttonSearch).performClick();
        for (int i = 0; i < 50 && !dialog.findViewById(R.id.buttonSearch).isEnabled(); i++) runLooper(100);
        return dialog;
    }

    private void openSearch() throws Exception {
        main.findViewById(R.id.fab).performClick();
        runLooper(300);
    }

    /**
     * The shown details must match the page registered for that id in AppStart.startHost, and both
     * pictures must be decoded bitmaps; tapping Add and waiting a second must close the dialog.
     */
    private void shareVideo(String input, String name, String length, String author, String info) throws Exception {
        openSearch();
        View dialog = search(input);
        assertEquals(name, text(dialog, R.id.textViewVideoName));
        assertEquals(length, text(dialog, R.id.textViewVideoLength));
        assertEquals(author, text(dialog, R.id.textViewYoutubeUserId));
        assertEquals(info, text(dialog, R.id.textViewPublichedDate));
        assertEquals(320, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageViewVideo)).getDrawable()).getBitmap().getWidth());
        assertEquals(88, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageViewUser)).getDrawable()).getBitmap().getWidth());

        dialog.findViewById(R.id.buttonAdd).performClick();
        runLooper(1000);
        assertNull(Host.fragment(main, "SearchVideoListFragment"));
    }

    @Test
    public void shareNewVideosFromALinkOrAnId() throws Exception {
        ListView list = myVideos();
        // The first video is given as a watch link and the second as a bare id, so both input
        // forms go through the same add path.
        shareVideo("https://www.youtube.com/watch?v=dQ8pL2xYz01", "Morning in the mountains", "4:13", "Trail Films", "3 weeks ago 1,204 views");
        shareVideo("kT5mN9wQr22", "Ten minute pasta", "10:02", "Kitchen Corner", "2 months ago 88,310 views");

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ten minute pasta", text(list.getAdapter().getView(1, null, list), R.id.textViewVideoName));
        assertEquals(2, videosOnServer().length);
        // Shared videos keep their pictures in filesDir; the user picture's name joins the video
        // id with the channel id registered for it in startHost.
        assertTrue(new File(main.getFilesDir(), "video_dQ8pL2xYz01.jpg").exists());
        assertTrue(new File(main.getFilesDir(), "user_dQ8pL2xYz01_UCtrailfilms0000000000.jpg").exists());

        openSearch();
        // The youtu.be form of an id already added is still caught as a duplicate; the toast is
        // read right after the click, with no looper run.
        search("https://youtu.be/dQ8pL2xYz01").findViewById(R.id.buttonAdd).performClick();
        assertEquals("Video already added before", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareEmptyOrBadInputIsNotFoundAndServerDownIsAConnectionError() throws Exception {
        myVideos();
        openSearch();
        // Empty input and a watch link without a v= parameter both end in the same not-found
        // toast.
        search("").findViewById(R.id.buttonAdd).performClick();
        assertEquals("Video not found.", ShadowToast.getTextOfLatestToast());
        search("https://www.youtube.com/watch").findViewById(R.id.buttonAdd).performClick();
        assertEquals("Video not found.", ShadowToast.getTextOfLatestToast());

        // Only the app's server URL is broken; the YouTube pages are reached through
        // YoutubeParser.baseUrl, so the search still succeeds and only the add request fails.
        GlobalData.getInstance().serverUrl = "http://127.0.0.1:1";
        View dialog = search("zX3cV7bNm44");
        dialog.findViewById(R.id.buttonAdd).performClick();
        runLooper(1000);
        assertEquals("Connection Error!", ShadowToast.getTextOfLatestToast());
        // Add stays visible after the failure, so the video can be added again.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonAdd).getVisibility());
    }

    private View openDetail(ListView list) throws Exception {
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonClicked).performClick();
        runLooper(300);
        return Host.<VideoDetailFragment>fragment(main, "VideoDetailFragment").getView();
    }

    @Test
    public void editSavesSharingLimitAndClampedMinutes() throws Exception {
        Host.videoOnServer(USER, "dQ8pL2xYz01", "Morning in the mountains", "4:13", 999999999L);
        ListView list = myVideos();
        View detail = openDetail(list);
        // The switch starts checked because the video's limit is 999999999, the value treated as
        // unlimited.
        assertTrue(((Switch) detail.findViewById(R.id.switchUnlimited)).isChecked());

        ((Switch) detail.findViewById(R.id.switchSharing)).setChecked(false);
        ((EditText) detail.findViewById(R.id.editTextViewLimit)).setText("50");
        // Entering a limit of 50 turns the unlimited switch off by itself.
        assertFalse(((Switch) detail.findViewById(R.id.switchUnlimited)).isChecked());
        ((EditText) detail.findViewById(R.id.editTextTotalTimePerView)).setText("9");
        // Nine minutes per view is cut back to 4 as soon as it is typed, the whole minutes of this
        // 4:13 video.
        assertEquals("4", text(detail, R.id.editTextTotalTimePerView));
        detail.findViewById(R.id.buttonSave).performClick();
        runLooper(1000);

        assertNull(Host.fragment(main, "VideoDetailFragment"));
        // The server copy is checked, not only the row, so the save must have reached the server.
        Video saved = videosOnServer()[0];
        assertFalse(saved.isSharing());
        assertEquals(50, saved.getViewLimit());
        assertEquals(4, saved.getTotalTimePerView());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Stop Sharing", text(row, R.id.textViewStatus));
        assertEquals("View : 0/50", text(row, R.id.textViewTotalView));

        // a video the server no longer has is not saved, and the dialog stays
        Host.post("delete-video", Host.gson.toJson(saved));
        openDetail(list).findViewById(R.id.buttonSave).performClick();
        runLooper(1000);
        assertEquals("Save failure, server error!", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.fragment(main, "VideoDetailFragment"));
    }

    @Test
    public void editDialogComesBackWhenTheScreenIsRecreated() throws Exception {
        Host.videoOnServer(USER, "dQ8pL2xYz01", "Morning in the mountains", "4:13", 999999999L);
        openDetail(myVideos());
        // recreate destroys the activity and builds a new one; main is reread because the old
        // activity is gone, and the restored dialog must still hold the video, since its Save then
        // works.
        controller.recreate();
        runLooper(1000);
        main = (AppCompatActivity) controller.get();
        View detail = Host.<VideoDetailFragment>fragment(main, "VideoDetailFragment").getView();
        assertEquals("Morning in the mountains", text(detail, R.id.textViewVideoName));
        detail.findViewById(R.id.buttonSave).performClick();
        runLooper(1000);
        assertNull(Host.fragment(main, "VideoDetailFragment"));
    }

    @Test
    public void deleteAfterConfirmRemovesTheRowAndPictures() throws Exception {
        Host.videoOnServer(USER, "dQ8pL2xYz01", "Morning in the mountains", "4:13", 999999999L);
        ListView list = myVideos();
        // An empty file is created under the picture's name so the delete can be seen removing it.
        File picture = new File(main.getFilesDir(), "video_dQ8pL2xYz01.jpg");
        new FileOutputStream(picture).close();

        // Delete asks first; the positive button of the latest AlertDialog confirms.
        openDetail(list).findViewById(R.id.buttonDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runLooper(1000);

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, videosOnServer().length);
        assertFalse(picture.exists());
        assertNull(Host.fragment(main, "VideoDetailFragment"));
    }
}
