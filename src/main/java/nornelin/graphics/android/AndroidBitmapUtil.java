package nornelin.graphics.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapUtil;

import java.io.IOException;

public class AndroidBitmapUtil extends BitmapUtil {
    /**
     * Build a bitmap from a byte array of stored sigpt data
     *
     * @param serializedSigPtData Property list serialized in x,y,p,t format
     * @param screenWidth         unused on the Android side
     * @return Bitmap of data
     */
    @SuppressWarnings("boxing")
    public static Bitmap convertToBitmap(byte[] serializedSigPtData, int screenWidth)
            throws IOException {
        // The whole array is parsed; its full length is passed as the data length.
        SigPtData sigPtData = convertToPointData(serializedSigPtData, serializedSigPtData.length, false);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                getSigPtDataWidth(sigPtData),
                getSigPtDataHeight(sigPtData),
                android.graphics.Bitmap.Config.ARGB_8888);
        // New ARGB_8888 bitmaps start fully transparent. Erasing gives an opaque white background,
        // the only value trimWhiteSpaceAroundEdges treats as empty.
        bitmap.eraseColor(android.graphics.Color.WHITE);
        Canvas c = new Canvas(bitmap);

        Paint p = new Paint();
        p.setColor(android.graphics.Color.BLACK);
        // STROKE with the default width of 0 draws one-pixel hairlines.
        p.setStyle(Paint.Style.STROKE);

        for (int[] linePoints : convertToImage(sigPtData)) {
            // Each entry holds x1, y1, x2, y2 of one line segment.
            c.drawLine(linePoints[0], linePoints[1],
                    linePoints[2], linePoints[3], p);
        }
        return new AndroidBitmap(bitmap);
    }
}
