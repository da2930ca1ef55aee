/*
 * Reads and writes single settings in one private SharedPreferences file named prefs. Each getter
 * supplies the default used until its setter first runs, and each setter saves with apply.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and state, kept in its SharedPreferences. Language 0 means French to Arabic
 * (the default) and 1 means Arabic to French.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static int getLanguage(Context context) {
        return prefs(context).getInt("language", 0);
    }

    public static void toggleLanguage(Context context) {
        // Reads the stored language and writes its opposite, so 0 becomes 1 and 1 becomes 0.
        prefs(context).edit().putInt("language", getOppositeLanguage(getLanguage(context))).apply();
    }

    public static int getOppositeLanguage(int language) {
        // Any value other than 0, not only 1, maps to 0.
        return language == 0 ? 1 : 0;
    }

    /**
     * Both French and Arabic have speech.
     */
    public static boolean isSpeechSupported(int language) {
        // Returns true for any language value; the argument is not read.
        return true;
    }

    public static boolean isRatingDone(Context context) {
        return prefs(context).getBoolean("rating_done", false);
    }

    public static void setRatingDone(Context context, boolean done) {
        prefs(context).edit().putBoolean("rating_done", done).apply();
    }

    /**
     * Whole seconds since the epoch, 0 until set.
     */
    public static long getNextRateTime(Context context) {
        // The default 0 is below any current time, so a comparison against now, as in
        // RateDialogHelper, finds the prompt due at the first start.
        return prefs(context).getLong("next_rate_time", 0);
    }

    public static void setNextRateTime(Context context, long time) {
        prefs(context).edit().putLong("next_rate_time", time).apply();
    }

    public static boolean isStorePromptDone(Context context) {
        return prefs(context).getBoolean("store_prompt_done", false);
    }

    public static void setStorePromptDone(Context context, boolean done) {
        prefs(context).edit().putBoolean("store_prompt_done", done).apply();
    }

    public static boolean isKeyboardOnStart(Context context) {
        return prefs(context).getBoolean("keyboard_on_start", false);
    }

    public static void setKeyboardOnStart(Context context, boolean on) {
        prefs(context).edit().putBoolean("keyboard_on_start", on).apply();
    }

    /**
     * The text size of both fields, in sp.
     */
    public static int getFontSize(Context context) {
        // The default is 18 sp, which SettingsActivity shows as slider progress 8, since its
        // slider starts at 10 sp.
        return prefs(context).getInt("font_size", 18);
    }

    public static void setFontSize(Context context, int size) {
        prefs(context).edit().putInt("font_size", size).apply();
    }

    public static int getLaunchCount(Context context) {
        // AppUsageTracker adds one per construction, so the first start reads 0 and stores 1.
        return prefs(context).getInt("launch_count", 0);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launch_count", count).apply();
    }
}
