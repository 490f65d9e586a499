/*
 * Limits how often attempts are allowed. The first call to registerAttempt opens a 15 second
 * window, and the seventh attempt is refused and starts a 10 second cooldown whose per-second
 * ticks count remaining down from 10. When the cooldown ends, both count and remaining reset. When
 * the window ends, the count resets unless a cooldown is ticking.
 */
package app.sound.adapter;

import android.os.CountDownTimer;

public class RetryLimiter {

    public final long longTimeoutMs = 15000;
    public final long shortTimeoutMs = 10 * 1000;
    public final long tickIntervalMs = 1000;
    public final int maxCount = 6;
    public int count = 0;
    public int remaining = 10;
    public boolean ticking;
    public final CountDownTimer shortTimer = new CountDownTimer(shortTimeoutMs, tickIntervalMs) {
        @Override
        public void onTick(long l) {
            ticking = true;
            decrementRemaining();
        }

        @Override
        public void onFinish() {
            ticking = false;
            resetCountInternal();
            resetRemainingInternal();
        }
    };

    public final CountDownTimer longTimer = new CountDownTimer(longTimeoutMs, tickIntervalMs) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            if (!ticking) {
                resetCountInternal();
            }
        }
    };

    public final void decrementRemaining() {
        if (--remaining <= 0) {
            remaining = 0;
        }
    }

    public int getRemaining() {
        return remaining;
    }

    // count start from 0
    // return true: exceeds the limit
    public boolean registerAttempt() {
        // start long timer
        if (count == 0) {
            longTimer.start();
            ++count;
            return false;
        }
        ++count;
        // With maxCount 6, attempts one to six return false and the seventh returns true. Every
        // later attempt also returns true until a timer resets count.
        boolean exceeds = count > maxCount;
        // start short timer
        if (!ticking && exceeds) {
            shortTimer.start();
        }
        return exceeds;
    }

    public final void resetCountInternal() {
        this.count = 0;
    }

    public final void resetRemainingInternal() {
        this.remaining = 10;
    }
}
