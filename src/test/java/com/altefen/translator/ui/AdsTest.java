/*
 * Checks the banner ad against the drawer and how often MainActivity shows an interstitial. A show
 * is detected as a change of the private mInterstitialAd field, read by reflection.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdsTest extends AppTest {

    @Test
    public void bannerShowsOnceLoadedAndFollowsTheDrawer() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(shown(activity, R.id.adView));

        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());

        drawer.closeDrawer(GravityCompat.START, false);
        assertTrue(shown(activity, R.id.adView));
    }

    @Test
    public void interstitialShowsAtTheFifthTranslationThenEveryTenth() throws Exception {
        MainActivity activity = start();
        Field interstitial = MainActivity.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        // This translation is the first, so the loop numbers its clicks from 2.
        translate(activity, "merci", "شكرا");

        // a shown interstitial is dismissed at once and replaced by a new one
        List<Integer> shownAt = new ArrayList<>();
        for (int i = 2; i <= 15; i++) {
            Object before = interstitial.get(activity);
            click(activity, R.id.translate_button);
            // Runs what the click posted to the main looper before the field is compared.
            shadowOf(Looper.getMainLooper()).idle();
            if (interstitial.get(activity) != before) {
                shownAt.add(i);
            }
        }
        // The interstitial shows at the fifth translation and again ten later, and the count is 0
        // after the fifteenth, so a show resets it.
        assertEquals(List.of(5, 15), shownAt);
        assertEquals(0, activity.translationCount);

        // with none loaded, showInterstitial only logs and the translation goes on
        interstitial.set(activity, null);
        // With the count at 9, the next translation is the tenth since a reset, the one that would
        // show an interstitial.
        activity.translationCount = 9;
        translate(activity, "bonjour", "مرحبا");
        assertEquals(0, activity.translationCount);
        assertNull(interstitial.get(activity));
        // A hidden spinner shows the translation finished.
        assertFalse(shown(activity, R.id.translation_spinner));
    }
}
