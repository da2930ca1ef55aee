/*
 * Tests speech output and voice input in MainActivity. The speak buttons play each field's audio
 * in its language and long text in pieces, and paste, clear and leaving the app stop playback. The
 * mic button asks for recognition in the source language, then fills in and translates the first
 * match. Audio goes through Robolectric's MediaPlayer, and the played bytes are checked against
 * fresh requests to the same server.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import app.AudioQueueManager;
import app.R;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import translation.TextSplitter;
import translation.TtsEncoder;

public class SpeechTest extends AppTest {

    /**
     * Holds the audio of each piece, in the order the players were given it.
     */
    private final List<byte[]> played = new ArrayList<>();

    /**
     * Has Robolectric's MediaPlayer play each piece for duration ms, and records the audio it is
     * given.
     */
    private void playFor(Activity activity, int duration) {
        // The provider runs when a player is given its data source, while the cache file holds
        // that piece and before the next start overwrites it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                played.add(Files.readAllBytes(new File(activity.getCacheDir(), "speech.wav").toPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // A duration with no preparation delay: playback completes after duration ms of the
            // looper clock, which then starts the next queued piece.
            return new ShadowMediaPlayer.MediaInfo(duration, 0);
        });
    }

    @Test
    public void speakButtonsSpeakEachFieldInItsLanguageAndInPieces() throws InterruptedException {
        MainActivity activity = start();
        playFor(activity, 100);
        translate(activity, "merci", "شكرا");

        click(activity, R.id.translation_button_src);
        // Waiting between clicks keeps the recorded order the same as the order of the buttons.
        waitFor(() -> played.size() == 1);
        click(activity, R.id.translation_button_translate);
        waitFor(() -> played.size() == 2);
        assertArrayEquals(TtsEncoder.synthesize("fr", "merci"), played.get(0));
        assertArrayEquals(TtsEncoder.synthesize("ar", "شكرا"), played.get(1));

        // Swapping makes Arabic the source and puts merci in the output.
        click(activity, R.id.swap_button);
        waitFor(() -> text(activity, R.id.output).equals("merci"));
        StringBuilder text = new StringBuilder();
        // Thirty sentences of 14 or 15 characters each, 440 in all, which is more than one
        // 200-character piece.
        for (int i = 0; i < 30; i++) {
            text.append("مرحبا صديق ").append(i).append(". ");
        }
        ((EditText) activity.findViewById(R.id.field_trans)).setText(text);
        click(activity, R.id.translation_button_src);
        // This is the same split the test expects the app to make, so each piece is played as its
        // own request.
        List<String> pieces = TextSplitter.split(text.toString(), 200);
        waitFor(() -> played.size() == 2 + pieces.size());
        for (int i = 0; i < pieces.size(); i++) {
            assertArrayEquals(TtsEncoder.synthesize("ar", pieces.get(i)), played.get(2 + i));
        }
    }

    @Test
    public void clearPasteAndLeavingTheAppStopSpeech() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AudioQueueManager audio = AudioQueueManager.getInstance(activity);
        // A minute per piece keeps audio playing while each stop is checked.
        playFor(activity, 60000);
        translate(activity, "merci", "شكرا");

        click(activity, R.id.translation_button_translate);
        waitFor(audio::isPlaying);
        click(activity, R.id.paste_button);
        assertFalse(audio.isPlaying());

        click(activity, R.id.translation_button_translate);
        waitFor(audio::isPlaying);
        // Leaving the foreground stops playback.
        controller.pause().stop();
        assertFalse(audio.isPlaying());

        // Back in the foreground, speech works again.
        controller.start().resume();
        click(activity, R.id.translation_button_translate);
        waitFor(audio::isPlaying);
        click(activity, R.id.clear_button);
        assertFalse(audio.isPlaying());
    }

    @Test
    public void voiceInputAsksInTheSourceLanguageAndTranslatesTheMatch() throws InterruptedException {
        MainActivity activity = start();

        click(activity, R.id.mic_button);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // Language 0 asks for French.
        assertEquals("fr-FR", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // A cancelled recognition leaves the field empty.
        assertEquals("", text(activity, R.id.field_trans));

        click(activity, R.id.mic_button);
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> matches = new ArrayList<>(List.of("merci", "mercis"));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
        // Only the first of the matches is used, and translation starts by itself.
        assertEquals("merci", text(activity, R.id.field_trans));
        waitFor(() -> text(activity, R.id.output).equals("شكرا"));

        click(activity, R.id.mic_button);
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(""))));
        // An empty match leaves the field unchanged.
        assertEquals("merci", text(activity, R.id.field_trans));

        click(activity, R.id.swap_button);
        click(activity, R.id.mic_button);
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // After a swap, the request is for Arabic.
        assertEquals("ar-AE", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // With no activity to handle recognition, the mic button shows a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, R.id.mic_button);
        assertEquals(activity.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
