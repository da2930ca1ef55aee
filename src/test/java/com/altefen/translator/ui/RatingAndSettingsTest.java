/*
 * Tests the start-time dialogs and the settings screen. It covers the rate dialog with each of its
 * answers, its one-day postponement and its return, the store prompt that follows a done rating,
 * and settings saved by SettingsActivity taking effect when MainActivity next starts.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import app.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import util.Prefs;

public class RatingAndSettingsTest extends AppTest {

    /**
     * Starts MainActivity and returns the dialog that this start showed, or null.
     */
    private static AlertDialog startAndGetDialog() {
        // The latest dialog stays the same when a start shows none, so comparing the dialog before
        // with the one after tells whether this start showed one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the next prompt back by a day and a second, as if that time had passed.
     */
    private static void aDayLater() {
        Context context = RuntimeEnvironment.getApplication();
        // Removes 86400 + 1 seconds. A time set to now + 86400, with now at 1000, becomes 999,
        // which is below the current second, so the prompt is due.
        Prefs.setNextRateTime(context, Prefs.getNextRateTime(context) - 86401);
    }

    @Test
    public void rateDialogAnswersAndItsReturn() {
        // The stored next time defaults to 0, so the first start is due.
        AlertDialog dialog = startAndGetDialog();
        assertEquals("Do you like this app?", title(dialog));
        answer(dialog, DialogInterface.BUTTON_NEUTRAL); // Another time
        assertNull(startAndGetDialog());

        aDayLater();
        dialog = startAndGetDialog();
        assertEquals("Do you like this app?", title(dialog));
        dialog.dismiss(); // closed without an answer
        // RateDialogHelper already moved the next time a day ahead on that start, so a dismissed
        // dialog does not return at once.
        assertNull(startAndGetDialog());

        aDayLater();
        answer(startAndGetDialog(), DialogInterface.BUTTON_NEGATIVE); // No, thank you
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Prefs.isRatingDone(context));

        Prefs.setRatingDone(context, false);
        aDayLater();
        MainActivity activity = start();
        // Started directly so the activity is at hand for reading its started intent.
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // Rate
        assertEquals("market://details?id=com.altefen.translator",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Prefs.isRatingDone(context));
        // With rating done, the next start shows the store prompt instead.
        assertEquals(activity.getString(R.string.store_prompt_title) + "?", title(startAndGetDialog()));
    }

    @Test
    public void storePromptAfterRatingIsShownUntilAnswered() {
        Context context = RuntimeEnvironment.getApplication();
        // Rating already done skips the rate dialog, so the store prompt is the first dialog.
        Prefs.setRatingDone(context, true);

        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.store_prompt_title) + "?", title(dialog));
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.otherapp",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // A positive answer marks the prompt done, so no dialog follows.
        assertNull(startAndGetDialog());

        Prefs.setStorePromptDone(context, false);
        dialog = startAndGetDialog();
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // A negative answer closes the dialog and also ends the prompts.
        assertNull(startAndGetDialog());
    }

    @Test
    public void settingsApplyAtTheNextStart() {
        // Each change is stored at once, so no save step is needed before MainActivity starts.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.keyboard_on_start)).performClick();
        ((SeekBar) settings.findViewById(R.id.font_size)).setProgress(14);

        MainActivity activity = start();
        // Runs 200 ms of the main looper's clock, so work the start posted for later has run
        // before the keyboard is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // Slider progress 14 plus the slider's 10 sp start gives 24 sp.
        final float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                activity.getResources().getDisplayMetrics());
        assertEquals(size, ((TextView) activity.findViewById(R.id.field_trans)).getTextSize(), 0.01);
        assertEquals(size, ((TextView) activity.findViewById(R.id.output)).getTextSize(), 0.01);
    }
}
