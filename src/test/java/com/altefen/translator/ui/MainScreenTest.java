/*
 * Drives MainActivity under Robolectric against the test translation server. It covers the first
 * screen and its stored launch count, the drawer's four items and the back button, copying and
 * sharing the texts, and the result buttons' visibility across a recreate. Each test starts from a
 * fresh application, so the preferences hold their defaults.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.R;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import util.Prefs;

public class MainScreenTest extends AppTest {

    @Test
    public void startShowsTheLanguagesAndHidesTheResults() {
        MainActivity activity = start();

        // Language 0, the default, puts French on the left.
        assertEquals("French", text(activity, R.id.lang_left));
        assertEquals("Arabic", text(activity, R.id.lang_right));
        for (int id : RESULT_BUTTONS) {
            assertFalse(shown(activity, id));
        }
        // The expected size is the default 18 sp converted to pixels with the display metrics,
        // since getTextSize reports pixels.
        final float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                activity.getResources().getDisplayMetrics());
        assertEquals(size, ((TextView) activity.findViewById(R.id.field_trans)).getTextSize(), 0.01);
        assertEquals(size, ((TextView) activity.findViewById(R.id.output)).getTextSize(), 0.01);
        // One start increments the launch count from 0 to 1.
        assertEquals(1, Prefs.getLaunchCount(activity));
    }

    @Test
    public void drawerItemsOpenTheirTargetsAndBackClosesTheDrawerFirst() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        int[] items = {R.id.about_item, R.id.like_item, R.id.settings_item, R.id.rate_item};
        // Targets pair with the items by index: about opens the market link, like opens the store
        // page, settings opens the SettingsActivity class and rate opens the external link string.
        String[] targets = {"market://details?id=com.altefen.translator",
                "https://play.google.com/store/apps/details?id=com.example.otherapp",
                SettingsActivity.class.getName(), activity.getString(R.string.external_link_url)};

        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // Lets the drawer's closing slide finish before isDrawerOpen is read.
            settle(drawer);

            Intent started = shadowOf(activity).getNextStartedActivity();
            // An explicit intent is matched by its class name, and any other by its data URI.
            assertEquals(targets[i], started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getDataString());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        // with no app for market: links, the about item says so instead of crashing
        shadowOf(activity.getApplication()).checkActivities(true);
        navigation.getMenu().performIdentifierAction(R.id.about_item, 0);
        assertEquals(activity.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());

        drawer.openDrawer(GravityCompat.START, false);
        // The first back closes the open drawer and keeps the activity; the second back finishes
        // it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyAndShareTheTexts() throws InterruptedException {
        MainActivity activity = start();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);

        // Before any translation, share starts nothing.
        click(activity, R.id.share_button);
        assertNull(shadowOf(activity).getNextStartedActivity());

        translate(activity, "merci", "شكرا");
        // copy_src_button copies the translation and copy_dst_button copies the input, as the two
        // checks show.
        click(activity, R.id.copy_src_button);
        assertEquals("شكرا", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(activity, R.id.copy_dst_button);
        assertEquals("merci", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // One toast per copy.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.share_button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser's EXTRA_INTENT and carries the translation.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("شكرا", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void resultButtonsSurviveARecreate() throws InterruptedException {
        // The controller is kept because recreate replaces the activity; get() then returns the
        // new one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        translate(controller.get(), "merci", "شكرا");
        int[] before = new int[RESULT_BUTTONS.length];
        for (int i = 0; i < before.length; i++) {
            before[i] = controller.get().findViewById(RESULT_BUTTONS[i]).getVisibility();
        }

        controller.recreate();

        for (int i = 0; i < before.length; i++) {
            assertEquals(before[i], controller.get().findViewById(RESULT_BUTTONS[i]).getVisibility());
        }
        // At least one button is shown, so matching visibilities cannot come from all of them
        // being hidden.
        assertTrue(shown(controller.get(), R.id.share_button));
    }
}
