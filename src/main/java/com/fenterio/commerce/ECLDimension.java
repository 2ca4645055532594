/*
 * Immutable width and height pair; the no-argument constructor delegates to the two-argument one,
 * giving 0 by 0.
 */
package com.fenterio.commerce;

/**
 * A width and height, in pixels.
 */
public class ECLDimension {
    private final int width;
    private final int height;

    public ECLDimension() {
        this(0, 0);
    }

    public ECLDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
