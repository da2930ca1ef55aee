package com.altefen.translator.ui;

import android.content.Intent;

import app.R;

import org.junit.Test;

/**
 * The app's start here (README): with the translation stand-in that AppTest starts, launches
 * MainActivity under Robolectric with the text of -Dtext handed in as a SEND text/plain share,
 * waits for the translation and prints what the main screen shows.
 */
public class Start extends AppTest {

    @Test
    public void run() throws InterruptedException {
        // Without -Dtext the shared text is the default French sentence.
        MainActivity activity = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, System.getProperty("text", "Bonjour mon ami.")));
        // Waits until the spinner has gone and some output was written, so a run ends only with a
        // translation on screen.
        waitFor(() -> !shown(activity, R.id.translation_spinner) && !text(activity, R.id.output).isEmpty());

        System.out.println(text(activity, R.id.lang_left) + " -> " + text(activity, R.id.lang_right));
        System.out.println("input:  " + text(activity, R.id.field_trans));
        System.out.println("output: " + text(activity, R.id.output));
        StringBuilder buttons = new StringBuilder("result buttons shown:");
        for (int id : RESULT_BUTTONS) {
            if (shown(activity, id)) {
                // The id's entry name, e.g. share_button.
                buttons.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println(buttons);
    }
}
