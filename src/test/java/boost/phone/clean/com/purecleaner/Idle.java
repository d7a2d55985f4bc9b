package boost.phone.clean.com.purecleaner;

import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, with its clock, until a condition holds: the jobs' work runs on real
 * background threads and their animations and delays on the main looper.
 */
final class Idle {

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
