/*
 * Holds a module name and version pair, which toString prints as name, colon, version; for
 * example, name a and version b give "a: b".
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ECLVersionInfo {
    String name;
    String version;


    public ECLVersionInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Loads the named resource through the given class loader and returns the named property's
     * value; a missing resource, a missing key, or an IOException while reading all give null, and
     * try-with-resources closes the stream.
     */
    public String getVersionFromPropertiesFile(ClassLoader classLoader,
                                               String propertiesFileName,
                                               String propertyName) {
        Properties property = new Properties();

        try (InputStream inputStream = classLoader.getResourceAsStream(propertiesFileName)) {
            if (inputStream != null) {
                property.load(inputStream);
                return property.getProperty(propertyName);
            }
        }

        catch (IOException e1) {
            // Nothing to do
        }

        return null;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return name + ": " + version;
    }
}
