/*
 * Checks AndroidBitmap, which wraps an Android bitmap, as created by the module's BitmapFactory.
 * The tests cover trimming white borders, converting to grey only once, and scaling then
 * compressing to PNG and decoding from Base64 text. Text that is not valid Base64 must yield null.
 */
package nornelin.graphics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import nornelin.NornelinAndroidModule;
import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AndroidBitmapTest {
    private final NornelinAndroidModule module = new NornelinAndroidModule(RuntimeEnvironment.getApplication());
    /**
     * The factory is built around the module's own Bitmap, so createBitmap returns AndroidBitmap
     * instances that the tests cast to.
     */
    private final BitmapFactory factory = module.providesBitmapFactory(module.providesBitmap());

    @Test
    public void trimKeepsTheBoxAroundNonWhitePixels() {
        // On a white 20x10 image, non-white pixels at (3,2) and (5,6) span x 3..5 and y 2..6,
        // which gives 3x5; gray counts as non-white.
        AndroidBitmap bitmap = (AndroidBitmap) factory.createBitmap(20, 10, Bitmap.Config.BLACK_AND_WHITE);
        bitmap.getAndroidBitmap().eraseColor(Color.WHITE);
        bitmap.getAndroidBitmap().setPixel(3, 2, Color.BLACK);
        bitmap.getAndroidBitmap().setPixel(5, 6, Color.GRAY);

        bitmap.trimWhiteSpaceAroundEdges();

        assertEquals(3, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());
        // After cropping, the black pixel that was at (3,2) sits at the new origin.
        assertEquals(Color.BLACK, bitmap.getRGB(0, 0));
    }

    @Test
    public void trimLeavesAnAllWhiteBitmapWhole() {
        AndroidBitmap bitmap = (AndroidBitmap) factory.createBitmap(20, 10, Bitmap.Config.BLACK_AND_WHITE);
        bitmap.getAndroidBitmap().eraseColor(Color.WHITE);

        // With no non-white pixel there is no box to crop to, so the full 20x10 size stays.
        bitmap.trimWhiteSpaceAroundEdges();

        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
    }

    @Test
    public void greyScaleRedrawsOnce() {
        AndroidBitmap bitmap = (AndroidBitmap) factory.createBitmap(8, 4, Bitmap.Config.COLOR);
        android.graphics.Bitmap colored = bitmap.getAndroidBitmap();

        // The first conversion replaces the wrapped Android bitmap with a new one of the same
        // size; the second leaves it as it is.
        bitmap.convertToBlackAndWhite();
        android.graphics.Bitmap grey = bitmap.getAndroidBitmap();
        bitmap.convertToBlackAndWhite();

        assertNotSame(colored, grey);
        assertSame(grey, bitmap.getAndroidBitmap());
        assertEquals(8, grey.getWidth());
        assertEquals(4, grey.getHeight());
    }

    @Test
    public void aBitmapMadeAnewIsConvertedAgain() {
        // Converting one bitmap must not stop a newly created bitmap of the same size from being
        // converted.
        factory.createBitmap(8, 4, Bitmap.Config.COLOR).convertToBlackAndWhite();
        AndroidBitmap bitmap = (AndroidBitmap) factory.createBitmap(8, 4, Bitmap.Config.COLOR);
        android.graphics.Bitmap colored = bitmap.getAndroidBitmap();

        bitmap.convertToBlackAndWhite();

        assertNotSame(colored, bitmap.getAndroidBitmap());
    }

    @Test
    public void scaledBitmapCompressesAndDecodesFromBase64() {
        Bitmap bitmap = factory.createBitmap(40, 20, Bitmap.Config.COLOR);
        bitmap.fillWithColor(0, 0, 40, 20, nornelin.graphics.Color.WHITE);
        // The 40x20 white image is scaled down to 10x5 before compressing.
        bitmap.scaleImage(10, 5, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        // The PNG bytes are encoded as Base64 text by the module, then decoded back into a bitmap
        // by the factory; the decoded size shows the scaling took effect.
        Bitmap decoded = factory.createBitmap(module.providesBase64().encodeToString(out.toByteArray(), 2));

        assertEquals(10, decoded.getWidth());
        assertEquals(5, decoded.getHeight());
    }

    @Test
    public void textThatIsNotBase64GivesNoBitmap() {
        // Invalid Base64 text gives null rather than throwing.
        assertNull(factory.createBitmap("not base64 !"));
    }
}
