package util;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task: execute() runs onPreExecute on the calling (UI) thread, doInBackground on a
 * new thread, then onPostExecute on the main thread, also after a cancel.
 */
public abstract class TranslationTask {

    /**
     * volatile, so the background thread sees a cancel made on the UI thread.
     */
    private volatile boolean cancelled;

    public abstract void doInBackground();

    public void onPreExecute() {
    }

    public void onPostExecute() {
    }

    public void execute() {
        // Runs before the thread exists, so the UI set-up always comes first.
        onPreExecute();

        final Handler main = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            doInBackground();
            // Posted even after a cancel, so onPostExecute checks isCancelled itself.
            main.post(this::onPostExecute);
        }).start();
    }

    /**
     * Only marks the task; doInBackground and the UI-thread steps check isCancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
