package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

import nornelin.hardware.DeviceGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class DeviceGroupLoader {

    /**
     * Load the {@link DeviceGroup}s defined in the provided resource path.  The resource should be a properties file
     * listing comma separated hex group and product ids, e.g.
     * <p/>
     * 10: 0010, 0018
     * 20: 0011
     * <p/>
     * Loads using the default classloader
     *
     * @param resourcePath the classpath resource to read
     *
     * @return collection of DeviceGroups
     */
    public static List<DeviceGroup> loadDeviceGroups(String resourcePath) throws IOException, NumberFormatException {
        final PropertiesListParser parser = new PropertiesListParser() {
            @Override
            public void parsePropertiesToList(Properties properties, List<DeviceGroup> toParseList) {
                // Properties enumerates in hash order, so groups do not come back in file order.
                Enumeration<?> groupIds = properties.propertyNames();

                while (groupIds.hasMoreElements()) {
                    String groupId = (String) groupIds.nextElement();
                    // Keys and product ids are parsed as hex, so key "10" gives group 16 and
                    // "0018" gives 24. Any token that is not plain hex throws
                    // NumberFormatException out of loadDeviceGroups.
                    DeviceGroup group = new DeviceGroup(Integer.parseInt(groupId,16));
                    String pidStrings = properties.getProperty(groupId);
                    StringTokenizer pidParser = new StringTokenizer(pidStrings, ",");
                    while (pidParser.hasMoreTokens()) {
                        group.addProductId(Integer.parseInt(pidParser.nextToken().trim(),16));
                    }
                    // Only return groups with at least 1 product id asociated
                    if (!group.getProductIds().isEmpty()) {
                        toParseList.add(group);
                    }
                }
            }
        };
        return loadProperties(resourcePath, parser);
    }

    /**
     * Load the properties listed in the provided resource path and return the values of the matching key.
     * <p/>
     * For example if the properties are:
     * <p/>
     * 10: 0010, 0018
     * 20: 0011
     * 30: 0010, AB10
     * <p/>
     * and keySearchTerm is set to "10" then this method will return:
     * { "0010", " 0018" }
     * <p/>
     * Loads using the default classloader
     *
     * @param resourcePath the classpath resource to read
     * @param keySearchTerm the key to look for, compared ignoring case
     * @return List of any matching property values.
     */
    public static List<String> getPropertyValues(String resourcePath, final String keySearchTerm) throws IOException {
        // Results go into this captured list. The list from loadProperties stays empty for this
        // parser and is ignored.
        final List<String> matches = new ArrayList<>();

        final PropertiesListParser parser = new PropertiesListParser() {
            @Override
            public void parsePropertiesToList(Properties properties, List<DeviceGroup> toParseList) {
                Enumeration<?> keys = properties.propertyNames();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    // Every key equal to the search term ignoring case contributes. Values are
                    // split on commas without trimming, so " 0018" keeps its space.
                    if (key.equalsIgnoreCase(keySearchTerm)) {
                        String listValues = properties.getProperty(key);
                        StringTokenizer valueParser = new StringTokenizer(listValues, ",");
                        while (valueParser.hasMoreTokens()) {
                            matches.add(valueParser.nextToken());
                        }
                    }
                }
            }
        };

        loadProperties(resourcePath, parser);

        return matches;
    }

    private static List<DeviceGroup> loadProperties(String resourcePath, PropertiesListParser parser)
            throws IOException {
        Properties props = new Properties();
        List<DeviceGroup> parsedGroups = new ArrayList<DeviceGroup>();

        // Resolved through the IngenicoRbaWrapper class loader, so the path is taken from the
        // classpath root with no leading slash.
        InputStream input = IngenicoRbaWrapper.class.getClassLoader().getResourceAsStream(resourcePath);
        // A missing resource leaves the properties empty, giving an empty result rather than an
        // exception.
        if (input != null) {
            try {
                props.load(input);
            } finally {
                input.close();
            }
        }

        parser.parsePropertiesToList(props, parsedGroups);

        return parsedGroups;
    }

    /**
     * Implementations either fill the list passed in or collect into their own storage.
     */
    private interface PropertiesListParser {
        void parsePropertiesToList(Properties properties, List<DeviceGroup> groups);
    }
}
