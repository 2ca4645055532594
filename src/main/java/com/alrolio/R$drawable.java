package com.alrolio;

/**
 * Drawable resource id holder. The private constructor prevents instantiation.
 */
public final class R$drawable {

    public static int notification = 2131232098;

    private R$drawable() {
    }
}
