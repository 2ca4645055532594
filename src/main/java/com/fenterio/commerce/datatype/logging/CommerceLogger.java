/*
 * Wraps an SLF4J logger and mirrors every emitted message to the global recorder, tagged with the
 * logger's class name. Each trace, debug, info and warn call first checks the enabled level in the
 * configuration singleton. Error calls write unconditionally. TRACE and DEBUG text gets a marker
 * prefix and is emitted through SLF4J at info level. The long-string helpers prefix the text once
 * and then split it into chunks of at most 3900 characters, preferring breaks between adjacent XML
 * tags so each chunk is sent separately.
 */
package com.fenterio.commerce.datatype.logging;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide methods for logging to {@link ECLCommerceGlobalLoggerRecorder}
 *
 * Formats trace and debug levels for ease of consumption
 */
public class CommerceLogger {

    /**
     * Upper bound on each piece produced by splitIntoChunks.
     */
    private static final int maxChunkLength = 3900;

    private final Logger logger;
    /**
     * Passed to the recorder with every entry to identify the source.
     */
    private final String name;

    /**
     * Hidden constructor
     */
    private CommerceLogger(Logger slf4jLogger, String className) {
        logger = slf4jLogger;
        name = className;
    }

    /**
     * Allow setting of Logger
     */
    public static CommerceLogger getLogger(Logger logger, String name) {
        // Lets a caller supply an existing SLF4J logger and label rather than deriving them from a
        // class.
        return new CommerceLogger(logger, name);
    }

    /**
     *  Factory method to provide a CommerceLogger
     */
    public static CommerceLogger getLogger(Class<?> clazz) {
        // The label is the class's fully qualified name.
        return new CommerceLogger( LoggerFactory.getLogger(clazz), clazz.getName());
    }

    /**
     * Determine if logging should occur for the level
     */
    private static boolean isLevelEnabled(ECLCommerceLogLevel level) {
        // The configuration is read on every call, so a level change applies to the next message
        // without recreating loggers.
        return ECLCommerceLoggerConfiguration.getInstance().isLogLevelEnabled(level);
    }

    /**
     * Return logging message with level specific prefix
     */
    private static String withLevelPrefix(ECLCommerceLogLevel level, String message) {
        String prefix = null;
        // Only TRACE and DEBUG have prefixes. Any other level leaves prefix null, and the message
        // is returned unchanged.
        switch (level) {
            case TRACE:
                prefix = "[CSDK-TRACE] ";
                break;
            case DEBUG:
                prefix = "[CSDK-DEBUG] ";
                break;
        }

        if (prefix != null) {
            return prefix + message;
        }

        return message;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////ECL Logging Levels////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    public void trace(String msg) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.TRACE;
        if (isLevelEnabled(level)) {
            // The prefix is added before either sink sees the message, so SLF4J and the recorder
            // receive identical text.
            msg = withLevelPrefix(level, msg);
            // Trace output goes out at SLF4J info level, so filtering depends on isLevelEnabled
            // rather than SLF4J's trace setting.
            logger.info(msg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.trace(msg, name);
        }
    }

    public void trace(String format, Object arg) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.TRACE;
        if (isLevelEnabled(level)) {
            // In the format variants the prefix is prepended to the format string itself. Since it
            // contains no {} placeholder, arguments still line up.
            format = withLevelPrefix(level, format);
            logger.info(format, arg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.trace(format, name, arg);
        }
    }

    public void trace(String format, Object arg1, Object arg2) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.TRACE;
        if (isLevelEnabled(level)) {
            format = withLevelPrefix(level, format);
            logger.info(format, arg1, arg2);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.trace(format, name, arg1, arg2);
        }
    }

    public void trace(String format, Object... arguments) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.TRACE;
        if (isLevelEnabled(level)) {
            format = withLevelPrefix(level, format);
            logger.info(format, arguments);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.trace(format, name, arguments);
        }
    }

    public void debug(String msg) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.DEBUG;
        if (isLevelEnabled(level)) {
            msg = withLevelPrefix(level, msg);
            // As with trace, debug text is written through logger.info after the prefix is added.
            logger.info(msg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(msg, name);
        }
    }

    public void debug(String format, Object arg) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.DEBUG;
        if (isLevelEnabled(level)) {
            format = withLevelPrefix(level, format);
            logger.info(format, arg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(format, name, arg);
        }
    }

    public void debug(String format, Object arg1, Object arg2) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.DEBUG;
        if (isLevelEnabled(level)) {
            format = withLevelPrefix(level, format);
            logger.info(format, arg1, arg2);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(format, name, arg1, arg2);
        }
    }

    public void debug(String format, Object... arguments) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.DEBUG;
        if (isLevelEnabled(level)) {
            format = withLevelPrefix(level, format);
            logger.info(format, arguments);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(format, name, arguments);
        }
    }

    public void info(String msg) {
        // INFO and WARN messages are passed through without a prefix.
        if (isLevelEnabled(ECLCommerceLogLevel.INFO)) {
            logger.info(msg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.info(msg, name);
        }
    }

    public void info(String format, Object arg) {
        if (isLevelEnabled(ECLCommerceLogLevel.INFO)) {
            logger.info(format, arg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.info(format, name, arg);
        }
    }

    public void info(String format, Object arg1, Object arg2) {
        if (isLevelEnabled(ECLCommerceLogLevel.INFO)) {
            logger.info(format, arg1, arg2);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.info(format, name, arg1, arg2);
        }
    }

    public void info(String format, Object... arguments) {
        if (isLevelEnabled(ECLCommerceLogLevel.INFO)) {
            logger.info(format, arguments);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.info(format, name, arguments);
        }
    }

    public void warn(String msg) {
        if (isLevelEnabled(ECLCommerceLogLevel.WARN)) {
            logger.warn(msg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.warn(msg, name);
        }
    }

    public void warn(String format, Object arg) {
        if (isLevelEnabled(ECLCommerceLogLevel.WARN)) {
            logger.warn(format, arg);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.warn(format, name, arg);
        }
    }

    public void warn(String format, Object arg1, Object arg2) {
        if (isLevelEnabled(ECLCommerceLogLevel.WARN)) {
            logger.warn(format, arg1, arg2);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.warn(format, name, arg1, arg2);
        }
    }

    public void warn(String format, Object... arguments) {
        if (isLevelEnabled(ECLCommerceLogLevel.WARN)) {
            logger.warn(format, arguments);
            ECLCommerceGlobalLoggerRecorder.INSTANCE.warn(format, name, arguments);
        }
    }

    public void error(String msg) {
        // No level check here: errors reach both sinks whatever the configured level.
        logger.error(msg);
        ECLCommerceGlobalLoggerRecorder.INSTANCE.error(msg, name);
    }

    public void error(String format, Object arg) {
        logger.error(format, arg);
        ECLCommerceGlobalLoggerRecorder.INSTANCE.error(format, name, arg);
    }

    public void error(String format, Object arg1, Object arg2) {
        logger.error(format, arg1, arg2);
        ECLCommerceGlobalLoggerRecorder.INSTANCE.error(format, name, arg1, arg2);
    }

    public void error(String format, Object... arguments) {
        logger.error(format, arguments);
        ECLCommerceGlobalLoggerRecorder.INSTANCE.error(format, name, arguments);
    }


    /////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////Helper Methods////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    public void debugSanitizedXml(String xml, List<String> tags) {
        if (isLevelEnabled(ECLCommerceLogLevel.DEBUG)) {
            // mask the content of each listed tag
            for (String tag : tags) {
                // The lookbehind and lookahead keep the tags and replace only the shortest text
                // between them. For example, <pan>4111</pan> becomes <pan>***</pan>. Each listed
                // tag is applied in turn to the already-masked result.
                String pattern = "(?<=<" + tag + ">)(.*?)(?=</" + tag + ">)";
                xml = xml.replaceAll(pattern, "***");
            }

            String logString = withLevelPrefix(ECLCommerceLogLevel.DEBUG, xml);
            // The prefix appears only at the start of the first chunk. Each chunk goes to the
            // recorder's info method, whereas debugLongString uses debug.
            for (String val : splitIntoChunks(logString, true)) {
                logger.info(val);
                ECLCommerceGlobalLoggerRecorder.INSTANCE.info(val, name);
            }
        } else {
            for (@SuppressWarnings("unused") String unused : splitIntoChunks(xml, true)) {
                // no-op
            }
        }
    }

    public void debugLongString(String str) {
        ECLCommerceLogLevel level = ECLCommerceLogLevel.DEBUG;
        if (isLevelEnabled(level)) {
            // The prefix is added to the whole string before splitting, so the chunks concatenate
            // back to the prefixed text.
            String prefixStr = withLevelPrefix(level, str);
            for (String val : splitIntoChunks(prefixStr, true)) {
                logger.info(val);
                ECLCommerceGlobalLoggerRecorder.INSTANCE.debug(val, name);
            }
        } else {
            for (@SuppressWarnings("unused") String unused : splitIntoChunks(str, true)) {
                // no-op
            }
        }
    }


    /**
     * Split input string into reasonable chunks of no greater than maxChunkLength characters
     */
    private List<String> splitIntoChunks(String input, boolean removeTagsOnSplit) {
        int start = 0;
        int end;
        int inputLength = input.length();
        List<String> results = new ArrayList<>();

        while (start < inputLength) {
            // The window is capped at the remaining input. An empty input skips the loop and
            // returns an empty list, so nothing is logged.
            end = Math.min(start + maxChunkLength, inputLength);
            String substr = input.substring(start, end);

            // Only a window with more input after it is trimmed. The final piece is always taken
            // as is.
            if (removeTagsOnSplit && end != inputLength) {
                // "><" marks the join of two adjacent tags. Since the index is at least 0, the
                // trimmed piece is never empty and the loop always advances.
                int lastClosingIdx = substr.lastIndexOf("><");

                // if a tag boundary is present
                if( lastClosingIdx != -1) {
                    // cut the chunk right after the last '>' so the next tag starts the next chunk
                    substr = substr.substring(0, lastClosingIdx + 1);
                }
            }

            results.add(substr);
            // Advancing by the trimmed length makes the next chunk start exactly where this one
            // ended, so no text is lost or repeated. For 10000 characters with no "><", the chunks
            // are 3900, 3900 and 2200. With "><" at index 3500 of the first window, the first
            // chunk is 3501 characters long.
            start += substr.length();
        }

        return results;
    }

}
