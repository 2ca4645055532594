/*
 * Starts the SDK under Robolectric in two ways. With simulated devices it checks the reported
 * component versions; with an AndroidContext wrapping the application it checks that the factories
 * give no store-and-forward engine.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import nornelin.content.android.AndroidContext;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** Job: the SDK starts on its simulated devices and reports its version information. */
    @Test
    public void initializeSimulatorReportsVersions() {
        // The test expects null from initializeSimulator. The version list is compared in order:
        // the two SDK parts first, then the three simulated devices, each written as name, a space
        // and version.
        assertNull(ECLCommerceAndroid.initializeSimulator(RuntimeEnvironment.getApplication()));

        List<String> versions = ECLCommerce.getVersionInformation().stream()
                .map(info -> info.getName() + " " + info.getVersion()).collect(Collectors.toList());
        assertEquals(Arrays.asList("commerce-core 7.1.0.88", "commerce-android 7.1.0.88", "Simulated Card Reader 1.0",
                "Simulated Printer 1.0", "Simulated Check Reader 1.0"), versions);
    }

    /** The store-and-forward engine is loaded by reflection; without it the factories hand on none. */
    @Test
    public void missingStoreAndForwardEngineIsNone() {
        assertNull(ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication(),
                new AndroidContext(RuntimeEnvironment.getApplication())));
        assertNull(ECLCommerce.commerceFactories.getStoreAndForward());
    }
}
