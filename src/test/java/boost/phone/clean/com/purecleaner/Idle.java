/*
 * Drives Robolectric's paused main looper from a test. `until` polls a condition, and between
 * polls it moves the looper clock ahead while real worker threads get a little real time.
 * `nextStarted` and `idle` build on the same looper.
 */
package boost.phone.clean.com.purecleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, with its clock, until a condition holds: the jobs' work runs on real
 * background threads and their animations and delays on the main looper.
 */
final class Idle {

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each step lets posted delays and animations due within 100 ms of fake time run. The
            // 5 ms real sleep then gives background threads time to make progress before the next
            // poll.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Waits for the next screen that the activity starts, and checks which one it is. */
    static Intent nextStarted(final Activity from, Class<?> expected) throws Exception {
        final Intent[] started = new Intent[1];
        // The intent is kept from inside the lambda because getNextStartedActivity removes it from
        // Robolectric's queue, so a second call would not return it.
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
