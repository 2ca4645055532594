/*
 * Loads ".properties" resource bundles by reading the file through a UTF-8 InputStreamReader, for
 * use as a ResourceBundle.Control. The format argument is not consulted.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

class UTF8Control extends ResourceBundle.Control {
    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IOException {
        String bundleName = this.toBundleName(baseName, locale);
        String resourceName = this.toResourceName(bundleName, "properties");
        ResourceBundle bundle = null;
        InputStream is = null;
        // On reload the file is fetched through the supplied loader with URL caching off, so edits
        // are read fresh. Otherwise StringManager's class loader is used instead of the loader
        // argument.
        if (reload) {
            URL url = loader.getResource(resourceName);
            if (url != null) {
                URLConnection connection = url.openConnection();
                if (connection != null) {
                    connection.setUseCaches(false);
                    is = connection.getInputStream();
                }
            }
        } else {
            is = StringManager.class.getClassLoader().getResourceAsStream(resourceName);
        }

        // Returns null when no resource is found, which ResourceBundle treats as "not found" for
        // this candidate. The stream is closed in finally even if parsing fails.
        if (is != null) {
            try {
                bundle = new PropertyResourceBundle(new InputStreamReader(is, StandardCharsets.UTF_8));
            } finally {
                is.close();
            }
        }

        return bundle;
    }
}
