/*
 * Builds listener proxies for card reader tests that log each call into thread-safe lists the test
 * can read afterwards. A call m(x, 30) adds "m 30" to events and 30 to results, while a call whose
 * second argument is a device adds only "m".
 */
package com.fenterio.commerce;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A card reader test's listeners: records each call as "method" or "method arg", and the arguments after the first. */
final class CallRecorder {
    /**
     * Synchronized lists let calls from other threads be recorded while the test reads them.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @SuppressWarnings("unchecked")
    <T> T of(Class<T> type) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Methods declared by Object are not recorded; equals answers by identity.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            // Every argument after the first is kept, in order.
            for (int i = 1; args != null && i < args.length; i++) {
                results.add(args[i]);
            }
            String arg = args != null && args.length > 1 && !(args[1] instanceof ECLDeviceInterface) ? " " + args[1] : "";
            events.add(method.getName() + arg);
            return null;
        });
    }
}
