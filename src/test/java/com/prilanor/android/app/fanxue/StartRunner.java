/*
 * Drives one launch of the app inside Robolectric and records every screen it reaches. start()
 * moves from screen to screen; pass() is the only way time moves: it advances the main looper
 * clock in 50 ms steps while sleeping just as long in real time, so the server's threads can
 * answer meanwhile. next() takes the intent the current activity started and builds that activity.
 * show() draws a screen to a numbered PNG and hands its root to print(), which gathers texts
 * through collect() and writes them to the console and the report file. The report and the screen
 * counter are opened and reset per test in startServer() and closed in stopServer().
 */
package com.prilanor.android.app.fanxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.appfunctionpart.welcome.LauncherActivity;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * The README's start command: runs the app in its host (Robolectric) against the API stand-in, as a device
 * would on a first start in Shenzhen. It launches LauncherActivity as the launcher does, lets time pass through
 * the splash, pages through the guide and taps "go browse", and waits on the home tab; each screen it reaches is
 * printed with its visible texts and saved as target/screens/NN-name.png (the texts also go to
 * target/screens/screens.txt). Runs only with -Dstart=true:
 * mvn -B test -Dtest=StartRunner -Dstart=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowHostGeocoder.class)
public class StartRunner {
    /**
     * Relative path, so screenshots and screens.txt land under the working directory's target
     * folder.
     */
    private final File dir = new File("target/screens");
    private ApiServer server;
    private PrintStream report;
    /**
     * Incremented before each file name is built, so the first screenshot gets number 01.
     */
    private int screens;

    @Before
    public void startServer() throws IOException {
        // A failed assumption skips the test before the report or server exist, so both stay null.
        Assume.assumeTrue("runs only with -Dstart=true", Boolean.getBoolean("start"));
        dir.mkdirs();
        // Autoflush writes each printed block as its newline arrives, so screens.txt keeps what
        // was reached even if a later step fails.
        report = new PrintStream(new FileOutputStream(new File(dir, "screens.txt")), true, "UTF-8");
        server = ApiServer.start();
        // Set before any activity is built, so anything reading this property during launch sees
        // this server's address.
        System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // A null server means the test was skipped at the assumption, leaving nothing to stop or
        // close.
        if (server != null) {
            server.stop();
            System.clearProperty(ApiServer.BASE_URL_PROPERTY);
            report.close();
        }
    }

    @Test
    public void start() throws IOException {
        // Same action, category and new-task flag a home screen sends when the app icon is tapped.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() takes the activity through create, start and resume so its views are laid out
        // and visible.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        show(launcher, "launcher");
        // The device finds itself in Shenzhen.
        ShadowHostGeocoder.fix(22.5431, 114.0579, "深圳市", "福田区福中路市民中心");
        final View skip = launcher.findViewById(R.id.tv_scan);
        // Waits up to 15 s for either the skip control to appear or the launcher to finish by
        // itself.
        pass(() -> skip.getVisibility() == View.VISIBLE || launcher.isFinishing(), 15);
        if (!launcher.isFinishing()) {
            // A condition that never holds makes pass() spend its full time: 20 steps of 50 ms,
            // one second.
            pass(() -> false, 1);
            show(launcher, "launcher-ad");
        }
        Activity guide = next(launcher);
        show(guide, "guide");
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // Starts at page 1 because the pager opens on page 0; for three pages it visits 1 and 2,
        // one second each.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            pass(() -> false, 1);
        }
        show(guide, "guide-last-page");
        // The click starts the next activity, which next() then picks up from the guide's started
        // intents.
        guide.findViewById(R.id.tv_go_scan).performClick();
        Activity main = next(guide);
        final ListView hot = main.findViewById(R.id.hot_recommend_listView);
        // The home list only fills once the server has answered, so this waits on those rows, up
        // to 15 s.
        pass(() -> hot.getCount() > 0, 15);
        pass(() -> false, 2);
        show(main, "home");
        // The latest dialog may have been opened by an earlier screen, so it is printed only while
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
        }
    }

    /** Lets time pass on the main looper, at about the speed of a clock, until the condition holds or seconds run out. */
    private static void pass(BooleanSupplier until, int seconds) {
        // At most seconds × 20 steps; the condition is checked before each step, so one already
        // true returns without moving time (15 s allows 300 steps).
        for (int i = 0; i < seconds * 20 && !until.getAsBoolean(); i++) {
            // Runs every main-looper task due within the next 50 ms of the shadow clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Real sleep lets the server and network threads progress at about the pace of the
                // shadow clock.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity the given one started next (waiting for it while time passes), created and shown. */
    private static Activity next(final Activity from) {
        // Peeking leaves the intent queued; the get below removes it, so the following call sees
        // the next start.
        pass(() -> shadowOf(from).peekNextStartedActivity() != null, 15);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Still null here when nothing was started within 15 s.
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no other screen");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The started intent is passed on, so its extras reach the new activity.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Prints the screen's visible texts and saves its picture. */
    private void show(Activity activity, String name) throws IOException {
        // One second passes first so pending layout and drawing run before the picture is taken.
        pass(() -> false, 1);
        View root = activity.getWindow().getDecorView();
        // Two-digit numbering keeps files in order: 01-launcher.png, 02-launcher-ad.png and so on.
        File png = new File(dir, String.format("%02d-%s.png", ++screens, name));
        // The decor view must already have a size; Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(activity.getClass().getSimpleName() + "  " + png.getPath(), root);
    }

    private void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        StringBuilder sb = new StringBuilder("== ").append(title).append('\n');
        for (String t : texts) {
            sb.append("   ").append(t).append('\n');
        }
        System.out.print(sb);
        report.print(sb);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden, fully transparent or zero-sized view is skipped along with its whole subtree.
        if (!view.isShown() || view.getAlpha() == 0f || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText reports its hint instead; every other TextView reports its text,
            // empty or not.
            CharSequence text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.toString().trim().length() > 0) {
                // Blank texts were dropped above; newlines become spaces so each text stays on one
                // report line.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
