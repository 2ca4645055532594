/*
 * Checks that GlCameraPreview gives the Preview its surface provider only on the first GL draw
 * after resume, not at resume itself. Later draws keep that same provider. After pause, once the
 * GL render queue has run, the next draw installs a new one.
 */
package ly.img.android.acs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.camera.core.Preview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ly.img.android.pesdk.utils.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
public class GlCameraPreviewTest {

    @Test
    public void textureAttachesToBoundPreviewAndIsRebuiltAfterRelease() throws InterruptedException {
        GlCameraPreview view = new GlCameraPreview(RuntimeEnvironment.getApplication(), null);
        Preview preview = new Preview.Builder().build();

        // Resume marks the camera state ready but leaves the preview without a surface provider
        // until a draw happens.
        view.resume(preview);
        assertTrue(view.getStateHandler().hasInitCall("CameraState.IS_READY"));
        assertNull(preview.getSurfaceProvider());

        view.onDrawGl();
        Preview.SurfaceProvider first = preview.getSurfaceProvider();
        assertNotNull(first);
        // A second draw must reuse the provider of the first, so the texture is not rebuilt on
        // every frame.
        view.onDrawGl();
        assertSame(first, preview.getSurfaceProvider());

        view.pause();
        // The latch is counted down only when the glRender queue reaches this event, so work
        // queued there before it has run by then; the wait fails after 5 seconds.
        CountDownLatch released = new CountDownLatch(1);
        ThreadUtils.glRender.queueEvent(released::countDown);
        assertTrue(released.await(5, TimeUnit.SECONDS));
        view.onDrawGl();
        assertNotSame(first, preview.getSurfaceProvider());
    }
}
