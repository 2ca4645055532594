package com.alrolio;

/**
 * Layout resource id holder. Only static fields, never instantiated.
 */
public final class R$layout {

    public static int splash = 2131624207;

    private R$layout() {
    }
}
