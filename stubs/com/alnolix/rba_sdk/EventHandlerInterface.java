package com.alnolix.rba_sdk;

/*
 * Stand-in for the RBA SDK's event handler of the card reader maker (the SDK can't be had here):
 * how the SDK reports what the reader does. A handler overrides the events it wants.
 */
public interface EventHandlerInterface {

    /** The reader answered, or sent unasked, the message; its parameters can now be read. */
    default void MessageEvent(MESSAGE_ID messageId) {
    }

    /** The reader's connection changed. */
    default void ConnectionEvent(RBA_API.ConnectionStatus status) {
    }

    /** A line of the SDK's log at the level set by RBA_API.SetDefaultLogLevel. */
    default void LogEvent(RBA_API.LOG_LEVEL level, String line) {
    }
}
