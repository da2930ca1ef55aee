/*
 * Drives MainActivity through the AppTest helpers against the local translation service and checks
 * what the screen shows and what Prefs stores. The direction starts French to Arabic, and Prefs
 * language 0 means that direction. Each test starts its own activity, so no test depends on screen
 * state left by another. The last test points translation.url at a dead port and restores it
 * afterwards.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import app.R;

import java.net.ServerSocket;

import org.junit.Test;

import translation.TextTranslator;
import util.Prefs;

public class TranslationTest extends AppTest {

    // over 300 characters, so it goes to the service in several pieces
    private static String longText() {
        StringBuilder text = new StringBuilder();
        // Forty sentences of 17 or 18 characters give 710 characters, and every piece ends in ".
        // ", so a splitter can cut at sentence ends.
        for (int i = 0; i < 40; i++) {
            text.append("bonjour ").append(i).append(" merci. ");
        }
        return text.toString();
    }

    @Test
    public void translateButtonAndEnterTranslateFrenchToArabic() throws InterruptedException {
        MainActivity activity = start();
        EditText field = activity.findViewById(R.id.field_trans);

        // With an empty field, neither the button nor Enter may start a translation, so the
        // spinner stays hidden.
        click(activity, R.id.translate_button);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(shown(activity, R.id.translation_spinner));

        field.setText("bonjour ami");
        // Only ACTION_DOWN of Enter translates. The key-up event leaves the spinner hidden, and
        // the following key-down shows it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(shown(activity, R.id.translation_spinner));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(shown(activity, R.id.translation_spinner));
        waitFor(() -> text(activity, R.id.output).equals("مرحبا صديق"));
        assertFalse(shown(activity, R.id.translation_spinner));
        // The share and retranslate buttons appear only once a result has arrived.
        assertTrue(shown(activity, R.id.share_button));
        assertTrue(shown(activity, R.id.translation_button_translate));

        final String text = longText();
        // The expected text comes from TextTranslator.translate on the same input, so the
        // many-piece result on screen must match that direct call.
        translate(activity, text, TextTranslator.translate(text, "fr", "ar"));
    }

    @Test
    public void swapTurnsTheDirectionKeepsItAndRetranslates() throws InterruptedException {
        MainActivity activity = start();
        // The Arabic word has no French-to-Arabic entry, so it passes through unchanged.
        translate(activity, "merci مرحبا", "شكرا مرحبا");

        click(activity, R.id.swap_button);
        assertEquals("Arabic", text(activity, R.id.lang_left));
        assertEquals("French", text(activity, R.id.lang_right));
        assertEquals(1, Prefs.getLanguage(activity));
        // The same input is translated again in the new direction; the untranslated French word is
        // kept.
        waitFor(() -> text(activity, R.id.output).equals("merci bonjour"));
        assertEquals("Arabic", text(start(), R.id.lang_left));

        // swap_layout swaps just as swap_button does, turning the direction back to 0 and giving
        // the first output again.
        click(activity, R.id.swap_layout);
        assertEquals("French", text(activity, R.id.lang_left));
        assertEquals(0, Prefs.getLanguage(activity));
        waitFor(() -> text(activity, R.id.output).equals("شكرا مرحبا"));
    }

    @Test
    public void swapHintForTextAlreadyInTheTargetLanguage() throws InterruptedException {
        MainActivity activity = start();
        translate(activity, "مرحبا صديق", "مرحبا صديق");
        // Output equal to input suggests the text is already in the target language, so the prompt
        // offers a swap. Its wording names the source language.
        waitFor(() -> shown(activity, R.id.ratePrompt));
        assertEquals(activity.getString(R.string.swap_hint_from_french), text(activity, R.id.rate_button));

        // Tapping the hint swaps the direction and retranslates the same text.
        click(activity, R.id.ratePrompt);
        assertFalse(shown(activity, R.id.ratePrompt));
        waitFor(() -> text(activity, R.id.output).equals("Bonjour ami"));

        translate(activity, "bonjour ami", "bonjour ami");
        waitFor(() -> shown(activity, R.id.ratePrompt));
        assertEquals(activity.getString(R.string.swap_hint_from_arabic), text(activity, R.id.rate_button));
        ((EditText) activity.findViewById(R.id.field_trans)).append("s");
        assertFalse(shown(activity, R.id.ratePrompt));
    }

    @Test
    public void sharedAndSelectedTextIsTranslatedAtStart() throws InterruptedException {
        MainActivity shared = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "merci"));
        waitFor(() -> text(shared, R.id.output).equals("شكرا"));

        MainActivity selected = start(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "bonjour"));
        assertEquals("bonjour", text(selected, R.id.field_trans));
        waitFor(() -> text(selected, R.id.output).equals("مرحبا"));

        // Only text/plain shares are taken. An image share leaves the field empty and starts no
        // translation.
        MainActivity image = start(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_TEXT, "merci"));
        assertEquals("", text(image, R.id.field_trans));
        assertFalse(shown(image, R.id.translation_spinner));
    }

    @Test
    public void clearEmptiesThenPastesAndPasteInsertsAtTheCursor() throws InterruptedException {
        MainActivity activity = start();
        EditText field = activity.findViewById(R.id.field_trans);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        translate(activity, "merci", "شكرا");

        // Clear empties the input and output and hides every result button.
        click(activity, R.id.clear_button);
        assertEquals("", text(activity, R.id.field_trans));
        assertEquals("", text(activity, R.id.output));
        for (int id : RESULT_BUTTONS) {
            assertFalse(shown(activity, id));
        }

        clipboard.setPrimaryClip(ClipData.newPlainText("", "bonjour"));
        // Clear on an already empty field pastes the clipboard instead and translates it.
        click(activity, R.id.clear_button);
        assertEquals("bonjour", text(activity, R.id.field_trans));
        waitFor(() -> text(activity, R.id.output).equals("مرحبا"));

        clipboard.setPrimaryClip(ClipData.newPlainText("", "ami "));
        // With the cursor at 0, paste inserts before the existing text. It starts no translation,
        // so the old output stays.
        field.setSelection(0);
        click(activity, R.id.paste_button);
        assertEquals("ami bonjour", text(activity, R.id.field_trans));
        assertFalse(shown(activity, R.id.translation_spinner));
        assertEquals("مرحبا", text(activity, R.id.output));
    }

    @Test
    public void aNewTranslationDropsTheOldOneAndAServiceDownGivesNothing() throws Exception {
        MainActivity activity = start();
        EditText field = activity.findViewById(R.id.field_trans);
        // About 2,130 characters, enough pieces that the translation is still running when the
        // next one starts.
        field.setText(longText() + longText() + longText());
        click(activity, R.id.translate_button);
        Thread.sleep(200); // its first pieces wait on the main looper
        translate(activity, "merci", "شكرا");
        // Waiting and then draining the main looper lets any late pieces of the dropped
        // translation arrive. The output must still be the newer result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("شكرا", text(activity, R.id.output));

        final String url = System.getProperty("translation.url");
        // Binding port 0 takes a free port. Closing the socket at once leaves a port on which
        // connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("translation.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            field.setText("bonjour");
            click(activity, R.id.translate_button);
            assertTrue(shown(activity, R.id.translation_spinner));
            waitFor(() -> !shown(activity, R.id.translation_spinner));
            // A failed request ends the spinner with an empty output and no share button.
            assertEquals("", text(activity, R.id.output));
            assertFalse(shown(activity, R.id.share_button));
        } finally {
            // Restored in finally so that later tests reach the working service even when an
            // assertion fails.
            System.setProperty("translation.url", url);
        }
    }
}
