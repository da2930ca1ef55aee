/*
 * Plays audio byte arrays one at a time through a single MediaPlayer, held by one instance per
 * application context. play releases the current player and starts new audio at once, while
 * enqueue adds audio to a FIFO queue whenever a player exists. Each player's completion listener
 * calls playNext, which releases that player and starts the queue's head. Every piece is written
 * to the same cache file before the player reads it.
 */
package app;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Plays synthesized speech through MediaPlayer, one piece after another. One instance per
 * application.
 */
public class AudioQueueManager {

    private static AudioQueueManager instance;

    private final Context context;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private MediaPlayer player;

    private AudioQueueManager(Context context) {
        this.context = context;
    }

    public static synchronized AudioQueueManager getInstance(Context context) {
        // The application context is compared by identity, so any activity of the same application
        // reuses the instance, while a different application object gets a new one with an empty
        // queue.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AudioQueueManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Plays audio at once, in place of what plays. Empty audio is skipped.
     */
    public synchronized void play(byte[] audio) {
        if (audio.length > 0) {
            release();
            start(audio);
        }
    }

    /**
     * Queues audio behind the audio that plays, or plays it when nothing does. Empty audio is
     * skipped.
     */
    public synchronized void enqueue(byte[] audio) {
        if (player == null) {
            play(audio);
        } else if (audio.length > 0) {
            queue.add(audio);
        }
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    public synchronized void stopAll() {
        // Without clearing, queued pieces would play after the next audio that enqueue starts.
        queue.clear();
        release();
    }

    private synchronized void playNext() {
        release();

        if (!queue.isEmpty()) {
            start(queue.poll());
        }
    }

    private void start(byte[] audio) {
        // Each start overwrites this one file, so the old player is released first, as play and
        // playNext do.
        final File file = new File(context.getCacheDir(), "speech.wav");

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> playNext());

        try {
            player.setDataSource(file.getPath());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
