/*
 * Pairs a name with an input stream, both final and set once at construction.
 */
package com.fenterio.terminal.ingenico.util;

import java.io.InputStream;

public class ResourceEntry {

    public final String name;

    public final InputStream stream;

    public ResourceEntry(final String name, final InputStream stream) {
        this.name = name;
        this.stream = stream;
    }
}
