/*
 * Keeps a process-wide, time-limited in-memory log. start() opens a recording window, and while
 * recording is on each trace, debug, info, warn or error call formats one line and appends it to a
 * shared buffer that getLogStatements() returns. Two keyed timers in TimeoutTaskStore bound the
 * log's life: one ends recording after logRecordTimeInMilliseconds. Once recording ends, by stop()
 * or by that timer, another clears the buffer after logCacheTimeAfterStopInMilliseconds. Calling
 * start() before that clear cancels it and begins again with an empty buffer.
 */
package com.fenterio.commerce.datatype.logging;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ECLCommerceGlobalLoggerRecorder {
    /**
     * Keys for the two timers in TimeoutTaskStore.INSTANCE. Scheduling under a key that is still
     * pending cancels and replaces that task.
     */
    private static final String LOG_TIMEOUT_TASK_KEY = "logTimeoutTask";
    private static final String LOG_CACHE_TIMEOUT_TASK_KEY = "logCacheTimeoutTask";

    /**
     * Bounds used by the two setters: 100 ms at least, and at most 10 minutes of recording and 5
     * minutes of keeping the text after recording ends.
     */
    private static final int MIN_TIME_IN_MILLISECONDS = 100;
    private static final int MAX_LOG_RECORD_TIME_IN_MILLISECONDS = 600000;
    private static final int MAX_LOG_CACHE_TIME_IN_MILLISECONDS = 300000;

    /**
     * Column width for class names; abbreviateClassName returns exactly this many characters for
     * every name.
     */
    private static final int MAX_CLASS_NAME_LENGTH = 40;
    private static final String ELLIPSIS = "...";
    private static final int ELLIPSIS_LENGTH = ELLIPSIS.length();
    private static final String UNKNOWN_CLASS_NAME = "unknownClass";

    /**
     * Shared by all logging threads, so appendEntry formats under a lock on it, since
     * SimpleDateFormat keeps mutable state while formatting.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static final ECLCommerceGlobalLoggerRecorder INSTANCE = new ECLCommerceGlobalLoggerRecorder();

    /**
     * Holds every line appended since the last start() or clear(); both replace it with a new
     * buffer rather than emptying it.
     */
    private StringBuffer logStatements;
    /**
     * Volatile because the log methods read it without locking, while start(), stop() and the
     * record timer's thread write it.
     */
    private volatile boolean recording;

    /**
     * Maps a raw class name to its 40-character column form, so each name is abbreviated once; any
     * logging thread may add to it.
     */
    private final Map<String, String> classNameCache;
    private int logRecordTimeInMilliseconds;
    private int logCacheTimeAfterStopInMilliseconds;

    private ECLCommerceGlobalLoggerRecorder() {
        logStatements = new StringBuffer();
        recording = false;
        classNameCache = new ConcurrentHashMap<String, String>();
        logRecordTimeInMilliseconds = MAX_LOG_RECORD_TIME_IN_MILLISECONDS;
        logCacheTimeAfterStopInMilliseconds = MAX_LOG_CACHE_TIME_IN_MILLISECONDS;
    }

    public int getLogRecordTimeInMilliseconds() {
        return logRecordTimeInMilliseconds;
    }

    public int getLogCacheTimeAfterStopInMilliseconds() {
        return logCacheTimeAfterStopInMilliseconds;
    }

    /**
     * Clamps to 100..600000 ms, e.g. 50 becomes 100 and 700000 becomes 600000. start() reads the
     * field when it schedules the timer, so a change affects only later recordings.
     */
    public void setLogRecordTimeInMilliseconds(int logRecordTimeInMilliseconds) {
        if (logRecordTimeInMilliseconds < MIN_TIME_IN_MILLISECONDS) {
            this.logRecordTimeInMilliseconds = MIN_TIME_IN_MILLISECONDS;
        } else if (logRecordTimeInMilliseconds > MAX_LOG_RECORD_TIME_IN_MILLISECONDS) {
            this.logRecordTimeInMilliseconds = MAX_LOG_RECORD_TIME_IN_MILLISECONDS;
        } else {
            this.logRecordTimeInMilliseconds = logRecordTimeInMilliseconds;
        }
    }

    /**
     * Clamps to 100..300000 ms. stop() and the record timer read the field when they schedule the
     * clear, so a change affects only clears scheduled later.
     */
    public void setLogCacheTimeInMilliseconds(int logCacheTimeInMilliseconds) {
        if (logCacheTimeInMilliseconds < MIN_TIME_IN_MILLISECONDS) {
            this.logCacheTimeAfterStopInMilliseconds = MIN_TIME_IN_MILLISECONDS;
        } else if (logCacheTimeInMilliseconds > MAX_LOG_CACHE_TIME_IN_MILLISECONDS) {
            this.logCacheTimeAfterStopInMilliseconds = MAX_LOG_CACHE_TIME_IN_MILLISECONDS;
        } else {
            this.logCacheTimeAfterStopInMilliseconds = logCacheTimeInMilliseconds;
        }
    }

    /**
     * Cancels any pending scheduled clear and drops the text, but leaves the recording flag alone,
     * so an active recording keeps appending to the new buffer.
     */
    public void clear() {
        TimeoutTaskStore.INSTANCE.stopTask(LOG_CACHE_TIMEOUT_TASK_KEY);
        logStatements = new StringBuffer();
    }

    /**
     * Does nothing while already recording, so a second call neither empties the buffer nor
     * extends the window. The pending clear is cancelled first so it can't wipe the new
     * recording's text.
     */
    public synchronized void start() {
        if (!recording) {
            TimeoutTaskStore timeoutTaskStore = TimeoutTaskStore.INSTANCE;
            timeoutTaskStore.stopTask(LOG_CACHE_TIMEOUT_TASK_KEY);
            logStatements = new StringBuffer();
            timeoutTaskStore.schedule(LOG_TIMEOUT_TASK_KEY, cacheTimeoutRunnable, logRecordTimeInMilliseconds);
            recording = true;
        }
    }

    /**
     * The flag goes off before the timers change, so log calls stop appending at once; the text
     * stays readable until the scheduled clear fires.
     */
    public synchronized void stop() {
        if (recording) {
            recording = false;
            TimeoutTaskStore timeoutTaskStore = TimeoutTaskStore.INSTANCE;
            timeoutTaskStore.stopTask(LOG_TIMEOUT_TASK_KEY);
            timeoutTaskStore.schedule(LOG_CACHE_TIMEOUT_TASK_KEY, clearRunnable, logCacheTimeAfterStopInMilliseconds);
        }
    }

    /**
     * Every level method returns early while not recording, so no formatting happens outside a
     * window; the letter T, D, I, W or E fills the level column.
     */
    public void trace(String message, String className) {
        if (!recording) {
            return;
        }
        appendEntry(message, "T", className);
    }

    public void trace(String message, String className, Object param) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param), "T", className);
    }

    public void trace(String message, String className, Object param1, Object param2) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param1, param2), "T", className);
    }

    /**
     * Java prefers the fixed one- and two-parameter overloads, so this form is reached with three
     * or more parameters or an explicit array.
     */
    public void trace(String message, String className, Object... params) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, params), "T", className);
    }

    public void debug(String message, String className) {
        if (!recording) {
            return;
        }
        appendEntry(message, "D", className);
    }

    public void debug(String message, String className, Object param) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param), "D", className);
    }

    public void debug(String message, String className, Object param1, Object param2) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param1, param2), "D", className);
    }

    public void debug(String message, String className, Object... params) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, params), "D", className);
    }

    public void info(String message, String className) {
        if (!recording) {
            return;
        }
        appendEntry(message, "I", className);
    }

    public void info(String message, String className, Object param) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param), "I", className);
    }

    public void info(String message, String className, Object param1, Object param2) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param1, param2), "I", className);
    }

    public void info(String message, String className, Object... params) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, params), "I", className);
    }

    public void warn(String message, String className) {
        if (!recording) {
            return;
        }
        appendEntry(message, "W", className);
    }

    public void warn(String message, String className, Object param) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param), "W", className);
    }

    public void warn(String message, String className, Object param1, Object param2) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param1, param2), "W", className);
    }

    public void warn(String message, String className, Object... params) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, params), "W", className);
    }

    public void error(String message, String className) {
        if (!recording) {
            return;
        }
        appendEntry(message, "E", className);
    }

    public void error(String message, String className, Object param) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param), "E", className);
    }

    public void error(String message, String className, Object param1, Object param2) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, param1, param2), "E", className);
    }

    public void error(String message, String className, Object... params) {
        if (!recording) {
            return;
        }
        appendEntry(formatMessage(message, params), "E", className);
    }

    /**
     * Returns the text appended so far, one line per entry, or an empty string after start() or a
     * clear.
     */
    public String getLogStatements() {
        return logStatements.toString();
    }

    /**
     * Every {} becomes %s and String.format fills them in order, with null printed as null; e.g.
     * ("id {} of {}", 7, null) through the two-parameter form gives "id 7 of null". Parameters
     * beyond the placeholders are ignored.
     */
    private static String formatMessage(String message, Object param) {
        return String.format(message.replace("{}", "%s"), param != null ? param.toString() : "null");
    }

    private static String formatMessage(String message, Object param1, Object param2) {
        return String.format(message.replace("{}", "%s"), param1 != null ? param1.toString() : "null", param2 != null ? param2.toString() : "null");
    }

    private static String formatMessage(String message, Object[] params) {
        message = message.replace("{}", "%s");
        Object[] formattedParams = new Object[params.length];
        for (int i = 0; i < params.length; ++i) {
            // Only nulls are swapped for the text null; other values stay as objects and %s
            // renders them.
            Object param = params[i] != null ? params[i] : "null";
            formattedParams[i] = param;
        }
        return String.format(message, formattedParams);
    }

    /**
     * Line layout: timestamp, space, 40-character class column, tab, space, level letter, space,
     * [thread name], space, message, newline. The line is built first and appended in one call, so
     * lines from different threads don't mix inside a line.
     */
    private void appendEntry(String message, String logLevel, String clazz) {
        String timestamp;
        synchronized (TIMESTAMP_FORMAT) {
            timestamp = TIMESTAMP_FORMAT.format(new Date());
        }
        logStatements.append(new StringBuilder().append(timestamp).append(" ")
                .append(resolveClassName(clazz)).append("\t").append(" ")
                .append(logLevel).append(" ")
                .append("[").append(Thread.currentThread().getName()).append("] ")
                .append(message).append("\n").toString());
    }

    protected String resolveClassName(String clazz) {
        // A null or empty name, as ECLStringUtil.isNullOrEmpty(clazz, true) judges it, is logged
        // as unknownClass.
        if (ECLStringUtil.isNullOrEmpty(clazz, true)) {
            clazz = UNKNOWN_CLASS_NAME;
        }
        String abreviatedName = classNameCache.get(clazz);
        // Two threads missing the cache at once may both compute the form; the abbreviation
        // depends only on the name, so both puts store the same string.
        if (abreviatedName == null) {
            abreviatedName = abbreviateClassName(clazz);
            classNameCache.put(clazz, abreviatedName);
        }
        return abreviatedName;
    }

    // pads short names to a fixed width, longer ones are shortened to that width with an ellipsis
    private String abbreviateClassName(String clazz) {
        StringBuilder buffer = new StringBuilder();
        // Example: "Foo" is followed by 37 spaces.
        if (clazz.length() <= MAX_CLASS_NAME_LENGTH) {
            buffer.append(clazz);
            for (int i = clazz.length(); i < MAX_CLASS_NAME_LENGTH; ++i) {
                buffer.append(" ");
            }
        } else {
            // Longer names are cut to exactly 40 characters; the branch depends on where the first
            // period sits.
            int indexOfPeriod = clazz.indexOf(".");
            // No period, or the first one at index 40 or later: the first 15 characters, then ...,
            // then the last 22, so 15+3+22=40.
            if (indexOfPeriod == -1 || indexOfPeriod >= MAX_CLASS_NAME_LENGTH) {
                buffer.append(clazz.substring(0, 15)).append(ELLIPSIS)
                        .append(clazz.substring(clazz.length() - (25 - ELLIPSIS_LENGTH)));
            } else if (indexOfPeriod >= MAX_CLASS_NAME_LENGTH - ELLIPSIS_LENGTH) {
                // First period at index 37 to 39: the first 37 characters plus ....
                buffer.append(clazz.substring(0, MAX_CLASS_NAME_LENGTH - ELLIPSIS_LENGTH)).append(ELLIPSIS);
            } else {
                // First period at index p below 37: keep the first segment (p characters), then
                // try to keep the second segment too.
                buffer.append(clazz.substring(0, indexOfPeriod));
                int remainingNameSpace = MAX_CLASS_NAME_LENGTH - indexOfPeriod;
                int indexOfPeriodAfterClassStart = clazz.indexOf(".", indexOfPeriod + 1);
                // The second segment is kept when the next period q is below 37-p, and the tail
                // then takes 40-q-3 characters. E.g. the 55-character
                // com.fenterio.commerce.datatype.logging.TimeoutTaskStore has p=3 and q=12, giving
                // com.fenterio....logging.TimeoutTaskStore.
                if (indexOfPeriodAfterClassStart != -1 && indexOfPeriodAfterClassStart < (remainingNameSpace - ELLIPSIS_LENGTH)) {
                    int remainingSpace = MAX_CLASS_NAME_LENGTH - indexOfPeriodAfterClassStart - ELLIPSIS_LENGTH;
                    buffer.append(clazz.substring(indexOfPeriod, indexOfPeriodAfterClassStart))
                            .append(ELLIPSIS)
                            .append(clazz.substring(clazz.length() - remainingSpace));
                } else {
                    // Otherwise the result is the first segment, ..., and the last 37-p
                    // characters, again 40 in all.
                    int remainingSpace = remainingNameSpace - ELLIPSIS_LENGTH;
                    buffer.append(ELLIPSIS)
                            .append(clazz.substring(clazz.length() - remainingSpace));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Fires when the recording window runs out: it turns recording off as stop() does and
     * schedules the clear with the current keep time.
     */
    private final Runnable cacheTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            recording = false;
            TimeoutTaskStore.INSTANCE.schedule(LOG_CACHE_TIMEOUT_TASK_KEY, clearRunnable, logCacheTimeAfterStopInMilliseconds);
        }
    };

    /**
     * Empties the log once the keep time has passed. clear() also cancels its own key, which has
     * no effect on a task that has already run.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            ECLCommerceGlobalLoggerRecorder.this.clear();
        }
    };
}
