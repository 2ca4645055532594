package nornelin.content;

/**
 * A screen of the platform's UI, such as the one a card reader shows PIN entry on.
 */
public interface Activity {
}
