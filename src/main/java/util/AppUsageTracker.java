package util;

import android.content.Context;

/**
 * Records each launch of the app as a launch count in Prefs.
 */
public class AppUsageTracker {

    public AppUsageTracker(Context context) {
        // Each construction counts one launch, so construct it once per start.
        Prefs.setLaunchCount(context, Prefs.getLaunchCount(context) + 1);
    }
}
