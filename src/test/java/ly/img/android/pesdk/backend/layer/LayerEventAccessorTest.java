/*
 * Checks how state changes reach layers. A horizontal flip is visible in a text layer immediately.
 * The editor transformation reaches the transform UI layer at once, but reaches the text layer's
 * world transformation only after the main looper runs, and the fit rotation of 90 is likewise
 * delivered only after idling. A layer created after the changes picks up the flip at once and the
 * transformation only after another idle.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class LayerEventAccessorTest {

    @Test
    public void routesFlipAtOnceTransformationOnMainThreadAndReplaysOnRegister() {
        StateHandler handler = new StateHandler();
        TextGlLayer text = new TextGlLayer(handler);
        TransformUILayer transformUi = new TransformUILayer(handler);
        Matrix moved = new Matrix();
        moved.setTranslate(5f, 7f);

        // All three settings change before any looper idle, so the asserts that follow separate
        // delivery in the same call from delivery posted to the main thread.
        handler.getStateModel(TransformSettings.class).setHorizontalFlipped(true);
        handler.getStateModel(TransformSettings.class).setRotation(90);
        handler.getStateModel(EditorShowState.class).setTransformation(moved);
        assertTrue(text.isHorizontalFlipped());
        assertEquals(moved, transformUi.getTransformation());
        // The text layer still has its old world transformation here, and the fit rotation stays 0
        // even though 90 was set.
        assertFalse(moved.equals(text.getWorldTransformation()));
        assertEquals(0, transformUi.getFitRotation());

        // Running the main looper's queued work delivers the posted world transformation and fit
        // rotation.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(moved, text.getWorldTransformation());
        assertEquals(90, transformUi.getFitRotation());

        // This layer registers after the changes, yet it sees the flip on construction, while its
        // transformation waits for the next idle.
        TextDesignGlLayer design = new TextDesignGlLayer(handler);
        assertTrue(design.isHorizontalFlipped());
        assertFalse(moved.equals(design.getWorldTransformation()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(moved, design.getWorldTransformation());
    }
}
