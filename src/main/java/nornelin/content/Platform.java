package nornelin.content;

/**
 * Operating systems the SDK runs on.
 */
public enum Platform {
    ANDROID,
    WINDOWS
}
