package nornelin.content;

import android.content.ContentResolver;

/**
 * The application's context on the platform.
 */
public interface Context {
    /**
     * @return resolver for the platform's settings
     */
    ContentResolver getContentResolver();
}
