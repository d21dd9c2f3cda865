package com.Garvalix.Fares.Abbad;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every INTERVAL ms from start() until stop(). The screens use it
 * to blink the current-time label while playback is paused.
 */
public class ProgressTicker {
    static final long INTERVAL = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public ProgressTicker(Runnable tick) {
        this.tick = tick;
    }

    /** Starts ticking after one interval; a running ticker starts over. */
    public void start() {
        handler.removeCallbacks(repeater);
        handler.postDelayed(repeater, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(repeater);
    }
}
