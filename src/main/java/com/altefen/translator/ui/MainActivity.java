/*
 * Runs the main screen of a French–Arabic translator, where typed, pasted, spoken, shared or
 * text-selection input all end in translateText. translateText cancels any running TranslationTask
 * and starts a new one. The new task splits the input into pieces, translates each with
 * TextTranslator in the direction held by the language field, and appends the results to the
 * output view on the UI thread; when it ends, a similarity check may offer a language swap.
 * speakField synthesizes either field piece by piece on a worker thread and feeds
 * AudioQueueManager, and the speechThread field lets a newer request stop an older one. Around
 * this the activity runs a banner and an interstitial ad, a rate prompt and a store prompt kept in
 * Prefs, a navigation drawer and a back handler, all of which rely on onCreate having bound the
 * view fields first.
 */
package com.altefen.translator.ui;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.R;
import app.AudioQueueManager;

import util.TranslationTask;
import util.RateDialogHelper;
import util.Prefs;
import util.SimilarityCalculator;
import util.AppUsageTracker;

import translation.TextSplitter;
import translation.TtsEncoder;
import translation.TextTranslator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds a loaded interstitial ready to show, or null when none has loaded, after it was shown,
     * or after it failed to show; showInterstitial checks it before use.
     */
    private InterstitialAd mInterstitialAd;
    private InputMethodManager imm;
    private ImageButton clearButton, copyInputButton, copyOutputButton, speakOutputButton, speakInputButton, shareButton, translateButton, swapButton;
    private EditText translateField;
    private TextView outputField, lang_left, lang_right;
    private Button swapHintButton;
    private LinearLayout swapHint;
    private TranslationTask translationTask;
    /**
     * Translation direction read from Prefs: 0 means French to Arabic and any other value means
     * Arabic to French. translateText, startSpeechRecognition and updateResultVisibility read it,
     * so it must be reloaded after Prefs.toggleLanguage, as swapLanguages does.
     */
    private int language;
    /**
     * Target of openStoreListing; it is also handed to RateDialogHelper in onCreate.
     */
    private final String storeUrl = "https://play.google.com/store/apps/details?id=com.example.otherapp";
    private ProgressBar progressBar;
    private ActivityResultLauncher mSpeechLauncher;
    private AdView mAdView;
    /**
     * Marks the newest speech worker thread; it is volatile so an older worker sees a newer one's
     * write and stops queueing audio.
     */
    private volatile Thread speechThread;
    /**
     * Counts translations toward the interstitial: onPreExecute adds one per translation, shows
     * the ad on reaching 10, then resets to 0. Starting at 5, the fifth translation reaches 10,
     * and after that every tenth translation does.
     */
    int translationCount = 5;

    /**
     * Requests an interstitial. On success it stores the ad and attaches callbacks; on failure it
     * leaves the field null. The banner's load and failure callbacks call it, and so does each
     * dismissal, so a fresh ad is fetched after the previous one is used.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Can be used to show an ad
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // reshow the ad.
                        mInterstitialAd = null;
                        // Fetches the next ad so that the next showInterstitial, ten translations
                        // later, has one ready.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // reshow the ad.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }


                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Keeps showInterstitial on its logging branch until a later load succeeds.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Shared by the swap button, the swap area and the swap hint. It starts the R.anim.main
     * animation on the swap button and swaps the direction at once, without waiting for the
     * animation to end.
     */
    private void animateAndSwap() {
        final Animation myRotation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.main);
        swapButton.startAnimation(myRotation);
        swapLanguages();
    }

    private void onSwapAreaClicked(View v) {
        animateAndSwap();
    }

    private void onSwapClicked(View v) {
        animateAndSwap();
    }

    /**
     * Key listener on the input field: an Enter key-down translates the current text. Returning
     * true on Enter key-down consumes it, so no newline enters the field even when the field is
     * empty; key-up events and other keys return false and are handled by the field as usual.
     */
    private boolean onInputKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String text = translateField.getText().toString();

                if (text.length() == 0) {
                    // no need to do anything
                    return true;

                }

                translateText(text);
                return true;
            }

        }

        return false;
    }

    /**
     * The "No, thank you" answer marks rating as done, so onCreate no longer shows the rate dialog
     * and the store prompt becomes eligible instead.
     */
    private void onRateDeclined(DialogInterface dialog, int which) {
        Prefs.setRatingDone(this, true);
    }

    private void onRateConfirmed(DialogInterface dialog, int which) {
        openMarketListing();
    }

    /**
     * The "Another time" answer moves the next rate time forward by a day instead of marking
     * rating as done.
     */
    private void onRatePostponed(DialogInterface dialog, int which) {
        postponeRating();
    }

    /**
     * Binds handleSpeechResult to the recognizer's result. AndroidX requires
     * registerForActivityResult to run before the activity is started, which is why onCreate calls
     * this rather than a click handler.
     */
    private void registerSpeechLauncher() {
        mSpeechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::handleSpeechResult);
    }

    private void setupBackHandler() {

        // Enabled from the start, so it intercepts every back press while the activity is alive.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The drawer is looked up on each press because it is not kept in a field.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);

                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    finish();
                }
            }

        };

        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Shows a short toast centered on the screen instead of at the default position; it is used
     * for clipboard, market and speech feedback.
     */
    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Times are stored in whole seconds since the epoch, and 86400 seconds is 24 hours, so
     * postponing at time T makes isRatePromptDue true once the clock passes T+86400.
     */
    private void postponeRating() {
        // ask again in 24 hours
        Prefs.setNextRateTime(this, System.currentTimeMillis() / 1000 + 86400);
    }

    /**
     * Marks rating as done before launching, so the rate dialog stays away even when no app
     * handles the market URI and only the toast appears. Both the dialog's Rate button and the
     * about_item drawer entry use it.
     */
    private void openMarketListing() {

        Prefs.setRatingDone(this, true);
        String my_package = getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses a market URI built from this app's own package name.
        intent.setData(Uri.parse("market://details?id=" + my_package));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            showToast(getString(R.string.market_not_found));
        }
    }

    /**
     * Yes/No prompt that onCreate shows only after rating is done and while the store prompt is
     * not done. Both answers set the store prompt as done: No directly, Yes through
     * openStoreListing.
     */
    private void showStorePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.store_prompt_title) + "?");
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onStoreConfirmed(dialog, which));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> onStoreDeclined(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void onStoreDeclined(DialogInterface dialog, int which) {
        Prefs.setStorePromptDone(this, true);
        dialog.dismiss();
    }

    private void onStoreConfirmed(DialogInterface dialog, int which) {
        openStoreListing();
        dialog.dismiss();
    }

    /**
     * True once the current time in seconds is past the stored next rate time; with a stored 1000
     * and a current 1001 it returns true, and with a current 1000 it returns false.
     */
    private Boolean isRatePromptDue() {
        return Prefs.getNextRateTime(this) < System.currentTimeMillis() / 1000;
    }

    /**
     * Opens storeUrl with ACTION_VIEW. The store prompt flag is written only after startActivity
     * returns normally.
     */
    private void openStoreListing() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(storeUrl));

        startActivity(intent);

        Prefs.setStorePromptDone(this, true);
    }

    /**
     * Uses only a RESULT_OK result whose EXTRA_RESULTS list is non-null. The first match, if
     * non-empty, fills the input field and is translated, the same way shared text is; a cancelled
     * or empty result leaves the field as it was.
     */
    private void handleSpeechResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {

            Intent data = result.getData();

            if (data != null) {

                ArrayList<String> speech_match = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (speech_match != null) {

                    String text = speech_match.get(0); // first match

                    if (text.length() > 0) {
                        translateField.setText(text);
                        translateText(text);
                    }

                }
            }
        }
    }

    /**
     * Turns one clipboard item into text, trying in order its plain text, the content at its URI
     * read as text, its intent as a URI string, and finally an empty string. Each path returns a
     * non-null value, so callers can call toString on it.
     */
    private CharSequence readClipItem(Context context, ClipData.Item item) {

        final CharSequence text = item.getText();

        if (text != null) {
            return text;
        }

        final Uri uri = item.getUri();

        if (uri != null) {
            FileInputStream stream = null;

            try {
                final ContentResolver resolver = context.getContentResolver();
                final AssetFileDescriptor descriptor =
                        resolver.openTypedAssetFileDescriptor(uri, "text/*", null);

                stream = descriptor.createInputStream();

                final InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);

                final StringBuilder builder = new StringBuilder(128);
                // Reads blocks of 8192 chars, decoded as UTF-8, until read returns -1; the loop
                // condition stops on any value of 0 or less.
                char[] buffer = new char[8192];
                int len;

                while ((len = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, len);
                }

                // The finally block still closes the stream after this return.
                return builder.toString();

            } catch (FileNotFoundException e) {
                // Ignore, we'll return the URI directly
            } catch (IOException e) {
                // Something went wrong, return the exception
                return e.toString();
            } finally {
                // The stream stays null if opening failed, so only a stream that was opened gets
                // closed.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // If we fail to read the URI, just return it
            return uri.toString();
        }

        final Intent intent = item.getIntent();

        if (intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        return "";
    }

    /**
     * Returns the text of the primary clip's first item only, through readClipItem. It returns an
     * empty string when there is no clipboard service or nothing on the clipboard, and callers
     * test the length to decide whether to paste.
     */
    private String getClipboardText(Context context) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);

        ClipData clip = null;

        if (clipboard != null) {
            clip = clipboard.getPrimaryClip();
        }

        if (clip != null) {

            ClipData.Item item = clip.getItemAt(0);
            final CharSequence text = readClipItem(context, item);

            return text.toString();
        }

        return "";
    }

    /**
     * Persists the toggled direction first and reloads the language field, so the retranslation
     * below already runs in the new direction. Empty input is not retranslated.
     */
    private void swapLanguages() {
        Prefs.toggleLanguage(this);
        language = Prefs.getLanguage(this);
        String inputText = translateField.getText().toString();
        if (inputText.length() > 0) {
            translateText(inputText);
        }

        // To the right
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 100f, 0f, 0f);
        // Offsets are in pixels. Each slide lasts 150 ms, and setFillAfter keeps the label at the
        // slide's end position.
        translateAnimation.setDuration(150);
        translateAnimation.setFillAfter(true);
        lang_left.startAnimation(translateAnimation);

        // To the left
        translateAnimation = new TranslateAnimation(0f, -100f, 0f, 0f);
        translateAnimation.setDuration(150);
        translateAnimation.setFillAfter(true);
        lang_right.startAnimation(translateAnimation);

        // The label texts are exchanged between the outward slides and the return slides, so each
        // label comes back showing the other language.
        final String l = lang_left.getText().toString();
        final String r = lang_right.getText().toString();

        lang_left.setText(r);
        lang_right.setText(l);

        // Back to left
        translateAnimation = new TranslateAnimation(100f, 0f, 0f, 0f);
        translateAnimation.setDuration(150);
        translateAnimation.setFillAfter(true);
        lang_left.startAnimation(translateAnimation);

        // Back to right
        translateAnimation = new TranslateAnimation(-100f, 0f, 0f, 0f);
        translateAnimation.setDuration(150);
        translateAnimation.setFillAfter(true);
        lang_right.startAnimation(translateAnimation);
    }

    /**
     * Hides the swap hint and cancels the current task. Through isCancelled, the cancelled task
     * then skips its remaining pieces and any appendOutput calls already posted.
     */
    private void hideResult() {
        swapHint.setVisibility(View.GONE);
        if (translationTask != null) {
            translationTask.cancel();
        }
    }

    /**
     * Starts a TranslationTask for the text after cancelling the previous one. The translationTask
     * field always points at the latest task, so hideResult and the next call cancel the right
     * one. onPreExecute resets the output UI, doInBackground translates, and onPostExecute runs
     * the similarity check.
     */
    private void translateText(String text) {

        hideResult();

        translationTask = new TranslationTask() {
            @Override
            public void doInBackground() {
                String src_lang, dst_lang;

                // Codes follow the language field: 0 gives fr to ar, and any other value gives ar
                // to fr.
                if (language == 0) {
                    src_lang = "fr";
                    dst_lang = "ar";
                } else {
                    src_lang = "ar";
                    dst_lang = "fr";
                }

                // The input is split with a limit of 300 and each piece is translated on its own,
                // so a long text shows up progressively as pieces arrive.
                ArrayList<String> chunks = TextSplitter.split(text, 300);

                translation_lbl:
                for (String chunk : chunks) {

                    // Cancellation is checked before and after each translate call, so a task
                    // replaced during a slow call adds nothing more.
                    if (isCancelled()) {
                        break translation_lbl;
                    }
                    final String output = TextTranslator.translate(chunk, src_lang, dst_lang);
                    if (isCancelled()) {
                        break translation_lbl;
                    }

                    if (output.length() > 0) {

                        try {
                            // Views may only be changed on the UI thread, so each piece is posted
                            // there. appendOutput checks cancellation again because the task may
                            // be cancelled after posting.
                            runOnUiThread(() -> appendOutput(output));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            // Appends one translated piece. The first piece appended hides the spinner and shows
            // the share, copy and speak buttons.
            private void appendOutput(String line) {
                // only if the task is still running
                if (!isCancelled()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    copyOutputButton.setVisibility(View.VISIBLE);

                    // The speak buttons are shown only for languages with speech support.
                    if (Prefs.isSpeechSupported(language)) {
                        speakInputButton.setVisibility(View.VISIBLE);
                    }

                    if (Prefs.isSpeechSupported(Prefs.getOppositeLanguage(language))) {
                        speakOutputButton.setVisibility(View.VISIBLE);
                    }

                    // Pieces are joined with no separator, after whatever the output already
                    // shows.
                    String output = outputField.getText() + line;

                    // match the capitalization of the input's first letter
                    if (translateField.getText().length() > 0) {
                        if (translateField.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault()).equals(
                                translateField.getText().toString().substring(0, 1)
                        )) {
                            output = Character.toString(output.charAt(0)).toUpperCase(Locale.getDefault()) + output.substring(1);
                        }
                    }

                    outputField.setText(output);
                }
            }

            @Override
            public void onPostExecute() {
                // Hides the spinner even when no piece produced output, then lets the similarity
                // check decide on the swap hint.
                progressBar.setVisibility(View.INVISIBLE);
                updateResultVisibility();
            }

            @Override
            public void onPreExecute() {

                // Clears the previous result and hides the action buttons before the work starts.
                // translateButton is hidden too; the TextWatcher shows it again on the next edit.
                hideKeyboard();
                shareButton.setVisibility(View.GONE);
                copyOutputButton.setVisibility(View.GONE);
                speakInputButton.setVisibility(View.GONE);
                speakOutputButton.setVisibility(View.GONE);
                translateButton.setVisibility(View.GONE);

                outputField.setText("");

                progressBar.setVisibility(View.VISIBLE);

                // The ad is shown at the start of the translation. When no interstitial is loaded,
                // the counter still resets to 0.
                translationCount++;

                if (translationCount >= 10) {
                    showInterstitial();
                    translationCount = 0;
                }

            }

        };

        translationTask.execute();

    }

    /**
     * Focuses the field first so the soft keyboard attaches to it. onCreate posts this with a 200
     * ms delay when Prefs asks for the keyboard on start.
     */
    private void showKeyboard() {

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            translateField.requestFocus();
            imm.showSoftInput(translateField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(translateField.getWindowToken(), 0);
        }
    }

    /**
     * Launches the recognizer in the source language: fr-FR when language is 0, otherwise ar-AE.
     * The same tag is passed as the language, the preference and the only-return preference.
     */
    private void startSpeechRecognition() {
        // speech recognition

        String speech_capture;

        if (language == 0) {
            speech_capture = "fr-FR";
        } else {
            speech_capture = "ar-AE";
        }

        Intent speech_intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speech_intent.putExtra(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech_capture);
        speech_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speech_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, speech_capture);
        speech_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, speech_capture);
        speech_intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, speech_capture);

        // Does nothing if the launcher is not registered. If no recognizer activity exists, launch
        // throws ActivityNotFoundException and the user gets a toast.
        try {
            // the speech result is delivered to handleSpeechResult
            if (mSpeechLauncher != null) {
                mSpeechLauncher.launch(speech_intent);
            }

        } catch (ActivityNotFoundException ex) {
            // Handle speech activity not found ...

            final String text = getString(R.string.speech_not_supported);

            showToast(text);
        }
    }

    /**
     * Compares at most the first 100 characters of input and output. A score above 0.7 means the
     * output barely differs from the input, as when the input is already in the target language,
     * so the hint offering a swap is shown, labelled by the current source language; otherwise the
     * hint is hidden.
     */
    private void updateResultVisibility() {
        // compare the first 100 characters of input and output
        String input = translateField.getText().toString();
        String output = outputField.getText().toString();
        double result = SimilarityCalculator.similarity(input.length() > 100 ? input.substring(0, 100) : input,
                output.length() > 100 ? output.substring(0, 100) : output);

        if (result > 0.7) {
            // output barely differs from input: suggest swapping languages
            swapHint.setVisibility(View.VISIBLE);

            if (language == 0) {
                swapHintButton.setText(R.string.swap_hint_from_french);
            } else {
                swapHintButton.setText(R.string.swap_hint_from_arabic);
            }
        } else {
            swapHint.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the text-selection process action, which exists from API 23 (M) onward, so older
     * versions skip it. The selected text fills the field and is translated.
     */
    private void handleProcessText() {

        // text selection dialog on upper API versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence process_text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);

            if (process_text != null) {
                translateField.setText(process_text.toString());
                translateText(process_text.toString());
            }

        }

    }

    /**
     * A field_id of 0 speaks the input in the source language; any other value speaks the output
     * in the target language. The language is read from Prefs here, where 1 means an Arabic
     * source, and any exception while setting up is caught and logged.
     */
    private void speakField(int field_id) {
        try {

            String in = "fr";
            String text = "";

            if (field_id == 0) { // button under translate field

                text = translateField.getText().toString();

                if (Prefs.getLanguage(this) == 1) {
                    in = "ar";
                }

            } else { // button under output field

                text = outputField.getText().toString();

                if (Prefs.getLanguage(this) != 1) {
                    in = "ar";
                }

            }

            // Pieces with a limit of 200 are synthesized one at a time, so playback can start
            // after the first piece.
            final ArrayList<String> chunks = TextSplitter.split(text, 200);
            final String f = in;

            // Synthesis runs on a new thread so the UI thread is not held while each piece is
            // produced.
            new Thread() {

                @Override
                public void run() {

                    // Earlier speech is stopped first, and its thread queues no more pieces, so
                    // only this request plays.
                    speechThread = this;
                    AudioQueueManager.getInstance(MainActivity.this).stopAll();

                    for (String chunk : chunks) {
                        byte[] mp3_data = TtsEncoder.synthesize(f, chunk);

                        // Checked after each synthesis: if another speakField started in the
                        // meantime, speechThread points to that thread and this one stops before
                        // queueing anything more.
                        if (speechThread != this) {
                            break;
                        }

                        // The first piece starts playback and later pieces queue behind it while
                        // audio is playing. If playback has already finished between two pieces,
                        // the next piece plays directly.
                        if (AudioQueueManager.getInstance(MainActivity.this).isPlaying()) {
                            AudioQueueManager.getInstance(MainActivity.this).enqueue(mp3_data);
                        } else {
                            AudioQueueManager.getInstance(MainActivity.this).play(mp3_data);
                        }

                    }

                }
            }.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses only EXTRA_TEXT; a null value means no text was shared and nothing happens.
     */
    private void handleSharedIntent(Intent receivedIntent) {

        // retrieve text from shared action
        String text = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);

        if (text != null) {
            translateField.setText(text);
            translateText(text);
        }

    }

    /**
     * The banner stays hidden until it loads. Both the load callback and the failure callback
     * start the interstitial load, so that load begins only after the banner gets its result.
     */
    private void loadBannerAd() {

        mAdView.setVisibility(View.GONE);

        try {
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {

                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loadInterstitialAd();
                    Log.i("GoogleAds", "onAdFailedToLoad");
                }

                @Override
                public void onAdLoaded() {
                    try {
                        mAdView.setVisibility(View.VISIBLE);
                        loadInterstitialAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the loaded interstitial if there is one, and its FullScreenContentCallback then clears
     * the field and reloads on dismissal. Otherwise it only logs, and the translation goes on
     * without an ad.
     */
    private void showInterstitial() {
        try {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainActivity.this);
            } else {
                Log.d("AdmobTag", "The interstitial ad wasn't ready yet.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view field is bound below before any listener, intent handler or prompt uses it.
        setContentView(R.layout.main_screen);

        // The volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // texts
        translateField = findViewById(R.id.field_trans);
        clearButton = findViewById(R.id.clear_button);
        final View micButton = findViewById(R.id.mic_button);
        speakInputButton = findViewById(R.id.translation_button_src);
        outputField = findViewById(R.id.output);
        copyOutputButton = findViewById(R.id.copy_src_button);
        speakOutputButton = findViewById(R.id.translation_button_translate);
        shareButton = findViewById(R.id.share_button);
        translateButton = findViewById(R.id.translate_button);

        // language swap suggestion
        swapHintButton =
                findViewById(R.id.rate_button);

        swapHint =
                findViewById(R.id.ratePrompt);

        // progress bar
        progressBar = findViewById(R.id.translation_spinner);

        // paste
        final ImageButton pasteButton = findViewById(R.id.paste_button);
        pasteButton.setOnClickListener(this);

        // copy input
        copyInputButton = findViewById(R.id.copy_dst_button);
        copyInputButton.setOnClickListener(this);

        // flags
        lang_left = findViewById(R.id.lang_left);

        lang_right = findViewById(R.id.lang_right);

        swapButton = findViewById(R.id.swap_button);
        final View swapArea = findViewById(R.id.swap_layout);

        swapButton.setOnClickListener(this::onSwapClicked);
        swapArea.setOnClickListener(this::onSwapAreaClicked);

        Toolbar appBar = findViewById(R.id.action_bar);
        setSupportActionBar(appBar);

        // The initial labels follow the stored direction; swapLanguages exchanges the label texts
        // later.
        language = Prefs.getLanguage(this);

        if (language == 0) // Remark: code schema fr->ar
        {
            lang_left.setText("French");
            lang_right.setText("Arabic");

        } else {
            lang_left.setText("Arabic");
            lang_right.setText("French");
        }

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Result buttons start hidden. appendOutput reveals them, and onRestoreInstanceState may
        // restore their saved state.
        copyOutputButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        speakInputButton.setVisibility(View.GONE);
        speakOutputButton.setVisibility(View.GONE);

        copyOutputButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        speakInputButton.setOnClickListener(this);
        speakOutputButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);
        swapHint.setOnClickListener(this);

        // banner load
        mAdView = findViewById(R.id.adView);

        // Keeps the buttons in step with the input. Empty input puts the mic icon on the clear
        // button and hides translate and copy-input; non-empty input shows the close icon and both
        // buttons. Any edit hides the swap hint, since it refers to the earlier text.
        translateField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String txt = translateField.getText().toString();

                // user cleared text
                if (txt.length() == 0) {
                    clearButton.setImageResource(R.drawable.ic_mic_white_24dp);

                    translateButton.setVisibility(View.GONE);
                    copyInputButton.setVisibility(View.GONE);

                } else {
                    // show clear button
                    clearButton.setImageResource(R.drawable.ic_close_white_24dp);
                    translateButton.setVisibility(View.VISIBLE);
                    copyInputButton.setVisibility(View.VISIBLE);
                }

                swapHint.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // check for keyboard key clicks
        translateField.setOnKeyListener(this::onInputKey);

        // prepare to listen for the result of the mSpeechLauncher
        registerSpeechLauncher();

        // if user shares text with our app
        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        String receivedType = receivedIntent.getType();

        // Only ACTION_SEND with the type text/plain is handled; other shared types are ignored.
        if (Intent.ACTION_SEND.equals(receivedAction) && receivedType != null) {
            if ("text/plain".equals(receivedType)) {

                handleSharedIntent(receivedIntent);
            }

        }

        // The rate dialog appears only while rating is not done and after the postponed time. The
        // store prompt is considered only once rating is done, so at most one of these two dialogs
        // opens per onCreate.
        if (!Prefs.isRatingDone(this)) {
            // not rated yet: ask once the postponed time has passed
            if (isRatePromptDue()) {
                showRateAppDialog();
            }

        } else if (!Prefs.isStorePromptDone(this)) {
            showStorePrompt();
        }

        // toggle the banner with the drawer state
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        // The banner turns INVISIBLE, keeping its space, while the drawer is open, and turns
        // visible again when the drawer closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mAdView != null) {
                    mAdView.setVisibility(View.INVISIBLE);
                }
            }
        });

        loadBannerAd();

        // navigation drawer
        final ActionBarDrawerToggle drawerToggle;

        drawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, appBar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);

        drawerToggle.syncState();

        final NavigationView navView =
                findViewById(R.id.navigationView);

        navView.setNavigationItemSelectedListener(this);

        // if user wants to see the keyboard
        if (Prefs.isKeyboardOnStart(this)) {

            translateField.postDelayed(() ->
                    showKeyboard(), 200);

        }

        // The font size from Prefs is applied to both fields; setTextSize with a bare number uses
        // scaled sp units.
        final int font_size = Prefs.getFontSize(this);

        translateField.setTextSize(font_size);
        outputField.setTextSize(font_size);

        // process selected text
        handleProcessText();

        new RateDialogHelper(this, storeUrl);
        new AppUsageTracker(this);

        // handle backpress
        setupBackHandler();

    }

    /**
     * Dispatches by view id, with the ids used as they stand: copy_src_button copies the output,
     * copy_dst_button copies the input, and translation_button_src and
     * translation_button_translate speak the input and the output.
     */
    @Override
    public void onClick(View view) {

        String text;
        ClipboardManager clipboard;
        ClipData clip;

        // copy
        if (R.id.copy_src_button == view.getId()) {
            clipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);

            text = outputField.getText().toString();

            // set text to clipboard ...
            clip = ClipData.newPlainText("text label", text);

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            final String feedback = getResources().getString(R.string.copied_to_clipboard);

            showToast(feedback);

        } else if (R.id.share_button == view.getId()) {
            // for when share button is clicked
            String translated = outputField.getText().toString();
            if (translated.length() > 0) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, translated);
                startActivity(Intent.createChooser(shareIntent, ""));
            }

        } else if (R.id.clear_button == view.getId()) { // for when x is clicked

            // Any playing speech stops before a clear or a paste.
            AudioQueueManager.getInstance(MainActivity.this).stopAll();

            final String src = translateField.getText().toString();

            // With empty input, the clear button acts as paste-and-translate using the clipboard's
            // first item.
            if (src.length() == 0) { // field is empty, so paste instead

                // copy clipboard's content
                text = getClipboardText(this);

                if (text.length() > 0) {
                    translateField.setText(text);
                    translateText(text);
                }

            } else {

                // With non-empty input, it cancels the task, hides the result buttons, empties
                // both fields and reopens the keyboard on the input.
                hideResult();
                shareButton.setVisibility(View.GONE);
                copyOutputButton.setVisibility(View.GONE);
                speakInputButton.setVisibility(View.GONE);
                speakOutputButton.setVisibility(View.GONE);

                // Clear text
                translateField.setText("");
                outputField.setText("");

                translateField.requestFocus();

                if (imm != null) {
                    imm.showSoftInput(translateField, 0);
                }

            }

        } else if (R.id.mic_button == view.getId()) { // speech recognition

            startSpeechRecognition();

        } else if (R.id.translation_button_src == view.getId()) {

            speakField(0);

        } else if (R.id.copy_dst_button == view.getId()) { // copy
            clipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);

            text = translateField.getText().toString();

            // set text to clipboard ...
            clip = ClipData.newPlainText("text label", text);

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            final String feedback = getResources().getString(R.string.copied_to_clipboard);

            showToast(feedback);

        } else if (R.id.paste_button == view.getId()) {

            // stop all the playing streams
            AudioQueueManager.getInstance(MainActivity.this).stopAll();

            text = getClipboardText(this);

            if (text.length() > 0) {

                // Inserts the clipboard text at the cursor without translating; the TextWatcher
                // then shows the translate button.
                translateField.getText().insert(translateField.getSelectionStart(), text);
            }

        } else if (R.id.translation_button_translate == view.getId()) {

            speakField(1);

        } else if (R.id.translate_button == view.getId()) {

            text = translateField.getText().toString();

            if (text.length() > 0) {

                translateText(text);
            }

        } else if (R.id.ratePrompt == view.getId()) {

            // Tapping the swap hint swaps the direction, and swapLanguages retranslates the
            // current input.
            animateAndSwap();
        }

    }

    /**
     * about_item opens the market listing and marks rating as done, like_item opens storeUrl,
     * settings_item opens SettingsActivity, and rate_item opens external_link_url. The drawer
     * closes after any item, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        final int id = menuItem.getItemId();

        if (R.id.about_item == id) {

            openMarketListing();

        } else if (R.id.like_item == id) {

            openStoreListing();

        } else if (R.id.settings_item == id) {

            startActivity(new Intent(this, SettingsActivity.class));
        } else if (R.id.rate_item == id) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.external_link_url)));

            startActivity(intent);

        }

        final DrawerLayout drawer =
                findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void showRateAppDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView view = new TextView(this);
        // Converts 8 dp to pixels for the screen density; at a density of 2.0 this gives 16 px on
        // each side.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getResources().getDisplayMetrics());
        view.setTextSize(18.0f);
        // set text to black
        view.setTextColor(Color.BLACK);
        view.setPadding(padding, padding, padding, padding);
        // now set text
        String body = "\nPlease, rate our app! We appreciate your comments."
                + "\n\u2605\u2605\u2605\u2605\u2605"
                + "\n";
        view.setText(body);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(view);

        builder.setTitle("Do you like this app?");
        // Rate opens the market listing and marks rating as done, No marks it as done, and Another
        // time postpones the dialog by a day.
        builder.setPositiveButton(Html.fromHtml("<b>" + "Rate" + "<b>"), (dialog, which) -> onRateConfirmed(dialog, which));
        builder.setNegativeButton("No, thank you", (dialog, which) -> onRateDeclined(dialog, which));
        builder.setNeutralButton("Another time", (dialog, which) -> onRatePostponed(dialog, which));

        builder.show();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Saves five visibilities in a fixed order. onRestoreInstanceState reads them back by the same
     * indices, so both places must change together.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save visibility of some views
        int[] values = new int[]{speakInputButton.getVisibility(), translateButton.getVisibility(),
                copyOutputButton.getVisibility(), speakOutputButton.getVisibility(), shareButton.getVisibility()};

        outState.putIntArray("values", values);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // restore visibility of some views
        try {

            // Indices follow the save order: speak input, translate, copy output, speak output,
            // share. An exception is caught and logged, and any buttons not yet set keep their
            // state.
            int[] visibilities = savedInstanceState.getIntArray("values");

            if (visibilities != null && visibilities.length > 0) {
                speakInputButton.setVisibility(visibilities[0]);
                translateButton.setVisibility(visibilities[1]);
                copyOutputButton.setVisibility(visibilities[2]);
                speakOutputButton.setVisibility(visibilities[3]);
                shareButton.setVisibility(visibilities[4]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        // Speech stops once the activity is no longer visible, so audio does not keep playing for
        // a hidden screen.
        super.onStop();

        // stop tts queue
        AudioQueueManager.getInstance(MainActivity.this).stopAll();

    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mAdView != null) {
            mAdView.pause();
        }
    }


    /**
     * Called when re-entering the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (mAdView != null) {
            mAdView.resume();
        }
    }


    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // mAdView is null only if onCreate never reached its lookup.
        if (mAdView != null) {
            mAdView.destroy();
        }

    }

}
