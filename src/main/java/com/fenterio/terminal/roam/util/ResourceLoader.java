package com.fenterio.terminal.roam.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class ResourceLoader {
    /**
     * Retrieves a stream to the specified resource, if it can be found.  This method uses
     * {@link #getResourceUrl(String, Class)} to find the resource, but then loads the stream.
     *
     * @param fileName the name of the resource to look for.
     * @param sdkClass in special circumstances where resources need to be located, the class.
     * @return an InputStream to the specified resource, or null if unable to find the resource.
     */
    public static InputStream getResourceStream(String fileName, @SuppressWarnings("rawtypes") final Class sdkClass) {
        final URL stream = getResourceUrl(fileName, sdkClass);
        if (stream != null) {
            try {
                // A failure to open the stream is swallowed and reported as null, the same as a
                // missing resource.
                return stream.openStream();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Retrieves a URL for the specified resource, if it can be found.  In order to find the resource, first the
     * current thread's context class loader is checked, if that fails, the {@link ResourceLoader} class
     * loader is checked, and finally, {@code sdkClass}'s classloader is checked.
     *
     * @param fileName the name of the resource to look for.
     * @param sdkClass in special circumstances where resources need to be located, the class.
     * @return an URL to the resource, or null if unable to find the resource.
     */
    public static URL getResourceUrl(String fileName, @SuppressWarnings("rawtypes") final Class sdkClass) {
        URL stream = null;
        // Loaders are tried in order: the context loader, this class's loader, then sdkClass's
        // loader. The first hit wins, so a same-named resource found earlier shadows later ones.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader != null) {
            stream = classLoader.getResource(fileName);
        }
        if (stream == null) {
            classLoader = ResourceLoader.class.getClassLoader();
            if (classLoader != null) {
                stream = classLoader.getResource(fileName);
            }
            if (stream == null) {
                // This is reached only when the first two loaders miss. A null sdkClass throws
                // NullPointerException here.
                classLoader = sdkClass.getClassLoader();
                if (classLoader != null) {
                    stream = classLoader.getResource(fileName);
                }
            }
        }
        // On a miss, a name without a leading slash is retried once with a slash prepended. The
        // retried name starts with '/', so recursion stops after one level. A null name skips the
        // retry.
        if (stream == null && fileName != null && (fileName.length() == 0 || fileName.charAt(0) != '/')) {
            // Retry once with a leading slash
            return getResourceUrl('/'+fileName, sdkClass);
        }
        return stream;
    }
}
