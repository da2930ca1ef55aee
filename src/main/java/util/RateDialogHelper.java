package util;

import android.app.Activity;

/**
 * Constructed at the end of MainActivity.onCreate. When rating is not done and the rate prompt was
 * due at this start, the next prompt is set 24 h ahead, as postponeRating does, so a rate dialog
 * closed without an answer comes back a day later instead of at every start.
 */
public class RateDialogHelper {

    public RateDialogHelper(Activity activity, String storeUrl) {
        // In seconds, to match next_rate_time.
        final long now = System.currentTimeMillis() / 1000;

        // Strictly less, so a time set exactly now is not yet due.
        if (!Prefs.isRatingDone(activity) && Prefs.getNextRateTime(activity) < now) {
            Prefs.setNextRateTime(activity, now + 86400);
        }
    }
}
