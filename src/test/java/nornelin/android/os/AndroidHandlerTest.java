/*
 * Checks the Handler supplied by NornelinAndroidModule. Posts run on the main looper, delayed
 * posts wait out their delay, and cancel drops a pending runnable. Cleanup drops pending work and
 * refuses new posts until restart, while a handler from a second module keeps running.
 */
package nornelin.android.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import nornelin.NornelinAndroidModule;
import nornelin.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidHandlerTest {
    /**
     * JUnit makes a new test instance per test method, so each test starts with its own handler
     * and an empty list.
     */
    private final Handler handler = new NornelinAndroidModule(RuntimeEnvironment.getApplication()).providesHandler();
    private final List<String> ran = new ArrayList<>();

    @Test
    public void postedWorkRunsOnTheMainThreadInTime() {
        Runnable cancelled = () -> ran.add("cancelled");
        assertTrue(handler.post(() -> ran.add("now")));
        assertTrue(handler.postDelayed(() -> ran.add("later"), 1000));
        assertTrue(handler.postDelayed(cancelled, 500));
        // Cancel is given the same Runnable instance that was posted with a 500 ms delay.
        handler.cancel(cancelled);

        // Idling runs only work that is already due, so "now" runs while the 1000 ms post is still
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now"), ran);
        // Advancing the looper clock by one second makes the 1000 ms post due; the cancelled post
        // never runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("now", "later"), ran);
    }

    @Test
    public void cleanupDropsAndRefusesWorkUntilRestart() {
        handler.postDelayed(() -> ran.add("pending"), 100);
        // A second module supplies a separate handler, whose work must survive the first handler's
        // cleanup.
        Handler other = new NornelinAndroidModule(RuntimeEnvironment.getApplication()).providesHandler();
        other.post(() -> ran.add("other"));

        handler.cleanup();
        // After cleanup a post is refused, and the pending 100 ms post is dropped too, so only
        // "other" runs.
        assertFalse(handler.post(() -> ran.add("refused")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("other"), ran);

        // Restart makes the handler accept and run posts again.
        handler.restart();
        assertTrue(handler.post(() -> ran.add("again")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("other", "again"), ran);
    }
}
