/*
 * Boots MainApplication and MainActivity under Robolectric. One test checks that the React Native
 * host is an EngineRN cached per application, and that the activity's content tree, dumped by
 * describe, shows the app title. The other checks the size of the host's package list, that it
 * includes the app-info, SMS and perf logger packages, and the JS main module name.
 */
package com.alrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.ReactPackage;
import com.reactnativeperflogger.PerfLoggerPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app as Android does and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithSplashScreen() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getReactNativeHost() instanceof EngineRN);
        // Both calls return the same instance, so the host is created once and then reused.
        assertSame(app.getReactNativeHost(), app.getReactNativeHost());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        StringBuilder screen = new StringBuilder();
        describe(content, "", screen);
        // The dump is printed only for reading in the test output; only the contains check can
        // fail the test.
        System.out.print(screen);
        assertTrue(screen.toString().contains("Alrolio POS"));
    }

    @Test
    public void engineBuildsPackageListAndReadsMainModuleName() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        EngineRN engine = (EngineRN) app.getReactNativeHost();
        List<ReactPackage> packages = engine.getPackages();
        // No Play services here, so Cast stays out; the reflective LiveKit slot adds one package.
        assertEquals(98, packages.size());
        assertTrue(packages.contains(engine.getAppInfoPackage()));
        assertTrue(packages.contains(engine.getSmsPackage()));
        PerfLoggerPackage perf = (PerfLoggerPackage) packages.stream()
                .filter(p -> p instanceof PerfLoggerPackage).findFirst().get();
        // The perf logger package has to hold the application's own logger instance, not a
        // separate one.
        assertSame(app.getPerfLogger(), perf.getPerfLogger());
        assertEquals(app.getString(R.string.javascript_root), engine.getJSMainModuleName());
        // Together with the line above, this pins the javascript_root string resource to index.
        assertEquals("index", engine.getJSMainModuleName());
    }

    /**
     * Walks the tree depth first and writes one line per view: indent, class simple name, and for
     * a TextView its text in quotes. Each level adds two spaces, so a child TextView of the root
     * is written as two spaces, TextView and the quoted text.
     */
    static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
