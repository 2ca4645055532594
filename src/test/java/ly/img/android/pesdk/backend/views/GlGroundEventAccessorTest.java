/*
 * Checks that a GlGround built on the application context shows the background colour already set
 * in LayerListSettings. It also checks that pause and resume events change its paused state only
 * when they are dispatched with false.
 */
package ly.img.android.pesdk.backend.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class GlGroundEventAccessorTest {

    @Test
    public void pauseAndResumeFromUserAreIgnoredAndBackgroundIsReplayed() {
        // The handler is looked up from the same application context GlGround is built with, so
        // both share one state.
        StateHandler handler = StateHandler.findInViewContext(RuntimeEnvironment.getApplication());
        handler.getStateModel(LayerListSettings.class).setBackgroundColor(Color.RED);
        GlGround ground = new GlGround(RuntimeEnvironment.getApplication());
        assertEquals(Color.RED, ground.getBackgroundColor());

        // Dispatched with true, the pause leaves the ground running; only the following dispatch
        // with false pauses it.
        handler.dispatch("EditorShowState.PAUSE", true);
        assertFalse(ground.isPaused());
        handler.dispatch("EditorShowState.PAUSE", false);
        assertTrue(ground.isPaused());
        handler.dispatch("EditorShowState.RESUME", true);
        assertTrue(ground.isPaused());
        handler.dispatch("EditorShowState.RESUME", false);
        assertFalse(ground.isPaused());
    }
}
