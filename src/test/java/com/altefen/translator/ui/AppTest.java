package com.altefen.translator.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TranslationServer;

/**
 * Starts the translation stand-in on a free port and points the app at it, and helps to start
 * MainActivity under Robolectric and wait for its background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    // the five views whose visibility a recreate keeps
    static final int[] RESULT_BUTTONS = {R.id.translation_button_src, R.id.translate_button, R.id.copy_src_button,
            R.id.translation_button_translate, R.id.share_button};

    private static HttpServer server;

    @BeforeClass
    public static void startService() throws IOException {
        // Port 0 lets the system pick a free port, read back below.
        server = TranslationServer.start(0);
        // Set before any activity starts, since TextTranslator reads it at each request.
        System.setProperty("translation.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopService() {
        // Delay 0 stops the server at once.
        server.stop(0);
    }

    static MainActivity start(Intent intent) {
        // setup runs create, start, resume and visible in order.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds (10 s at most).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // 1000 steps of 10 ms bound the wait to about 10 s.
            assertTrue("timed out", i < 1000);
            // The real sleep lets the background thread run. idleFor then runs what it posted to
            // the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Runs the drawer's slide to its end: Robolectric draws no frames, which would drive it.
     */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            // 16 ms is about one frame, and 100 steps give the slide well over a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll advances the drawer's scroller, which frames would otherwise drive.
            drawer.computeScroll();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Types input into field_trans, taps translate_button and waits for the output.
     */
    static void translate(Activity activity, String input, String output) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.field_trans)).setText(input);
        click(activity, R.id.translate_button);
        // Only an exact match ends the wait, so a wrong output times out.
        waitFor(() -> text(activity, R.id.output).equals(output));
    }
}
