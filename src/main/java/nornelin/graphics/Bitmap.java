package nornelin.graphics;

import java.io.OutputStream;

/**
 * Image for receipts and signatures, implemented for each platform.
 */
public abstract class Bitmap {
    /**
     * Color mode of a bitmap.
     */
    public enum Config {
        COLOR,
        BLACK_AND_WHITE
    }

    /**
     * Formats compress writes.
     */
    public enum CompressFormat {
        PNG,
        JPEG
    }

    /**
     * Default Constructor
     */
    public Bitmap() {
    }

    /**
     * Create the image, blank, in the given size.
     */
    public abstract void initialize(int width, int height, Config mode);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Turn the image to gray levels.
     */
    public abstract void convertToBlackAndWhite();

    /**
     * Cut the white border off the image.
     */
    public abstract void trimWhiteSpaceAroundEdges();

    /**
     * Write the image to the stream in the format.
     * @return true if written
     */
    public abstract boolean compress(CompressFormat format, int quality, OutputStream stream);

    /**
     * Fill the rectangle of the given size at x, y with the color.
     */
    public abstract void fillWithColor(int x, int y, int width, int height, Color color);

    public abstract void overlayWithText(String text, Color color);

    /**
     * @return the pixel at x, y as packed ARGB
     */
    public abstract int getRGB(int x, int y);

    /**
     * Scale the image to the given size.
     */
    public abstract void scaleImage(int width, int height, boolean scaleQuality);
}
