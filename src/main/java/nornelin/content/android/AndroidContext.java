package nornelin.content.android;

import android.content.ContentResolver;

import nornelin.content.Context;

/**
 * Android implementation of Context, wrapping an Android context.
 */
public class AndroidContext implements Context {
    private final android.content.Context context;

    /**
     * Constructor
     * @param context Android context to wrap
     */
    public AndroidContext(android.content.Context context) {
        this.context = context;
    }

    /**
     * @return the wrapped Android context
     */
    public android.content.Context getContext() {
        return context;
    }

    @Override
    public ContentResolver getContentResolver() {
        return context.getContentResolver();
    }
}
