/*
 * Test host shared by the app's Robolectric tests: startHost in @Before starts the server and
 * YouTube pages and wires the app to them, launch opens the app, runLooper moves the main looper
 * along with real time so background requests can finish, and stopHost in @After shuts both down.
 * server and youtubePages stay in static fields between those calls, so a test can add pages or
 * data while the app runs.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.MobileAds;
import com.welralin.videopi.library.YoutubeParser;
import com.welralin.videopi.model.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.AppServer;
import youtube.YoutubePages;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start: runs the real app in Robolectric, as Android would on a phone, against the
 * stand-ins in stubs/. It starts the server and the YouTube pages on 127.0.0.1 and points the app
 * at them, registers the store's billing service, launches the manifest's launcher activity with
 * fresh app data, lets the main looper run, prints the texts that show and writes
 * target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static AppServer server;
    public static YoutubePages youtubePages;

    @Test
    public void start() throws Exception {
        startHost();
        try {
            launch();
            printScreen(new File("target/app-start.png"));
        } finally {
            stopHost();
        }
    }

    /** A new process with the phone's services: the server, the YouTube pages and the store. */
    public static void startHost() throws Exception {
        // The GlobalData singleton is replaced with a new instance so values left by an earlier
        // test don't carry over; serverUrl is set only after this, since the reset would erase it.
        ReflectionHelpers.setStaticField(GlobalData.class, "ourInstance", ReflectionHelpers.callConstructor(GlobalData.class));
        // MobileAds' rewardedVideoAd is cleared the same way, and billing goes back to unpaid.
        ReflectionHelpers.setStaticField(MobileAds.class, "rewardedVideoAd", null);
        InAppBillingService.setPaid(false);

        server = new AppServer();
        youtubePages = new YoutubePages();
        youtubePages.add("dQ8pL2xYz01", "Morning in the mountains", "4:13", "Trail Films", "UCtrailfilms0000000000", "3 weeks ago 1,204 views", 0x43A047);
        youtubePages.add("kT5mN9wQr22", "Ten minute pasta", "10:02", "Kitchen Corner", "UCkitchencorner0000000", "2 months ago 88,310 views", 0xFB8C00);
        youtubePages.add("zX3cV7bNm44", "Learn the ukulele chords", "1:02:45", "Strum School", "UCstrumschool000000000", "1 year ago 540,022 views", 0x1E88E5);
        GlobalData.getInstance().serverUrl = server.url();
        YoutubeParser.baseUrl = youtubePages.url();

        Application application = RuntimeEnvironment.getApplication();
        // Registers the Store binder for the billing bind intent, so the app's bindService with
        // that intent connects to it in-process.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(InAppBillingService.bindIntent(),
                new ComponentName(InAppBillingService.STORE_PACKAGE, InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(null));
    }

    /**
     * Needs startHost to have run first, since both fields are only set there.
     */
    public static void stopHost() {
        server.stop();
        youtubePages.stop();
    }

    /** Launches the manifest's launcher activity and lets it settle. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest rather than being named here; setup()
        // takes it through create, start and resume, then two seconds of looper time let startup
        // requests finish.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        runLooper(2000);
        return controller;
    }

    /** Runs the main looper for this much real time, its clock moving with it. */
    public static void runLooper(long millis) throws InterruptedException {
        // Each 20 ms of sleep is matched by 20 ms of looper clock, so delayed messages fire about
        // when they would on a phone while other threads get real time for network work; the
        // do-while runs one step even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    public static void printScreen(File png) throws Exception {
        List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        // the activity's window at the bottom, the dialogs over it, each at its place on the screen
        Collections.sort(windows, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                // Window types put the activity's base window below dialog windows, so after
                // sorting the first view is the activity's window, which sets the picture's size.
                return ((WindowManager.LayoutParams) a.getLayoutParams()).type - ((WindowManager.LayoutParams) b.getLayoutParams()).type;
            }
        });
        View screen = windows.get(0);
        // createBitmap rejects a zero width or height, hence the minimum of 1 for a window not yet
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            printTexts(window);
            int[] location = new int[2];
            window.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            window.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden views and their children are skipped, so only texts on screen are printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
