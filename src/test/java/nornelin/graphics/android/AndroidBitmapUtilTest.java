/*
 * Checks that AndroidBitmapUtil.convertToBitmap turns signature point text into a bitmap cropped
 * to the points, and rejects malformed or empty data with an IOException.
 */
package nornelin.graphics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import nornelin.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AndroidBitmapUtilTest {

    @Test
    public void signaturePointsBecomeWhiteBitmapOfTheirBounds() throws IOException {
        // two strokes; the pen-up record at 400,800 is not part of the image
        byte[] data = "10,20,5,0;30,25,5,10;400,800,0,20\n50,60,7,30\n55,61,7,40".getBytes(StandardCharsets.US_ASCII);

        Bitmap bitmap = AndroidBitmapUtil.convertToBitmap(data, 320);

        // The drawn points span x 10..55 and y 20..61, so the size is 55 - 10 + 1 = 46 by 61 - 20
        // + 1 = 42.
        assertEquals(46, bitmap.getWidth());
        assertEquals(42, bitmap.getHeight());
        // The top-right corner pixel of the bounds is white.
        assertEquals(android.graphics.Color.WHITE, bitmap.getRGB(45, 0));
    }

    @Test
    public void malformedOrEmptyDataIsRejected() {
        // The rejected inputs are: a record with three fields, a record with a non-numeric field,
        // and a single record with 0 as its third value followed by a trailing ';'.
        assertThrows(IOException.class, () -> AndroidBitmapUtil.convertToBitmap("10,20,5".getBytes(StandardCharsets.US_ASCII), 320));
        assertThrows(IOException.class, () -> AndroidBitmapUtil.convertToBitmap("10,x,5,0".getBytes(StandardCharsets.US_ASCII), 320));
        assertThrows(IOException.class, () -> AndroidBitmapUtil.convertToBitmap("10,20,0,0;".getBytes(StandardCharsets.US_ASCII), 320));
    }
}
