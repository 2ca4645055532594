package nornelin.graphics;

/**
 * Colors used to draw on a Bitmap.
 */
public enum Color {
    BLACK,
    WHITE
}
