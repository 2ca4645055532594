package nornelin.graphics;

/**
 * Creates bitmaps.
 */
public interface BitmapFactory {
    /**
     * @return a blank bitmap of the given size
     */
    Bitmap createBitmap(int width, int height, Bitmap.Config mode);

    /**
     * @return the bitmap decoded from encoded image data (PNG, JPEG)
     */
    Bitmap createBitmap(byte[] buffer);

    /**
     * @return the bitmap decoded from Base64 text of encoded image data
     */
    Bitmap createBitmap(String encodedImage);
}
