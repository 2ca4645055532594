package com.alrolio;

/**
 * Raw resource ids. The fields are mutable statics, not compile-time constants.
 */
public final class R$raw {

    public static int chat = 2131951616;
    public static int general = 2131951618;
    public static int transaction = 2131951625;

    private R$raw() {
    }

}
