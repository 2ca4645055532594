// Stand-in for React Native's ReactContext (React Native host, not served here): a context
// wrapper that the host hands to modules and views.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    public ReactContext(Context base) {
        super(base);
    }
}
