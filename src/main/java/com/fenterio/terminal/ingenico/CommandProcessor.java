/*
 * Runs queued commands and reader responses one at a time on a background thread that the
 * constructor starts. addCommand and addResponse append to lists under the object's lock, then
 * signal the thread. The thread drains both lists, taking a response before the command in each
 * pass, until both are empty, and then waits again. stop sets the stopped flag, empties both lists
 * and wakes the thread so it leaves its loop. On leaving, onProcessorThreadStopped either forgets
 * the thread or, if stopped is false by then, starts a new one.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandProcessor {
    private static final Logger logger = LoggerFactory.getLogger(CommandProcessor.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CommandProcessor.class.getName());

    private final List<Command> commands;
    private final List<Response> responses;
    private EventCallbackHandler listener;
    private ResponseHandler responseHandler;
    private ProcessorThread processorThread;
    /**
     * The worker reads this without the lock. It is set by stop and by an interrupted wait, and
     * cleared by startProcessorThread.
     */
    private boolean stopped;

    public CommandProcessor(final ResponseHandler snsResponseHandler) {
        this.responseHandler = snsResponseHandler;

        commands = new ArrayList<>();
        responses = new ArrayList<>();

        startProcessorThread();
    }

    public void setResponseHandler(final ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    private synchronized void startProcessorThread() {
        commerceLogger.debug("start");

        this.stopped = false;
        // Starts a thread only when none is registered, so a call while one runs just clears
        // stopped.
        if (processorThread == null) {
            processorThread = new ProcessorThread();
            (new Thread(processorThread)).start();
        }
    }

    public synchronized void stop() {
        commerceLogger.debug("stop");

        this.stopped = true;
        // Pending commands are dropped without being run.
        commands.clear();

        if (this.responses.size() != 0) {
            commerceLogger.debug("upon stop, still have outstanding response");

            // The response is taken off the queue and discarded; it never reaches the response
            // handler.
            this.dequeueResponse();
        }
        responses.clear();

        // Wakes a thread blocked in wait so it rechecks stopped and exits.
        wakeProcessorThread();
    }

    private synchronized void onProcessorThreadStopped() {
        commerceLogger.debug("stoppedProcessorThread called");

        if (stopped) {
            // Clearing the reference lets startProcessorThread create a fresh thread later.
            processorThread = null;
        } else {
            startProcessorThread();
        }
    }

    public void addCommand(final Command command) {
        synchronized (this) {
            commerceLogger.debug("adding command");

            commands.add(command);
        }

        // Signalled outside the lock; the idle flag in ProcessorThread keeps this wake-up even if
        // the thread is not yet waiting.
        wakeProcessorThread();
    }

    /**
     * Queues a reader's answer for the response handler; it runs in order with the commands.
     */
    public void addResponse(final Response response) {
        synchronized (this) {
            responses.add(response);
        }

        wakeProcessorThread();
    }

    public void setListener(final EventCallbackHandler listener) {
        this.listener = listener;
    }

    private void wakeProcessorThread() {
        final ProcessorThread thread = processorThread;
        if (thread != null) {
            thread.signal();
        }
    }

    /**
     * Drains the queues (a reader's answer, then a command, each pass) until both are empty or
     * stopped is set. The lock is held only while taking the
     * next command, so execute runs unlocked and addCommand or stop can proceed during a long
     * command.
     */
    private void processAll() {
        commerceLogger.debug("processAll");

        while (!stopped) {
            commerceLogger.debug("processAll - inside loop");

            Command command = null;
            Response response = null;

            synchronized (this) {
                commerceLogger.debug("retrieving...");

                // Both lists are read in one locked step, so a response and a command added
                // together are picked up in the same pass.
                response = dequeueResponse();

                command = nextCommand();
            }

            if (response != null) {
                // The handler runs before the command and outside the lock, so it can call
                // addCommand or addResponse without blocking on this object.
                responseHandler.onResponse(response);
            }

            if (command == null && response == null) {
                commerceLogger.debug("nothing left to process");
                break;
            }

            if (command != null) {
                command.execute();
            }
        }

        commerceLogger.debug("done processing");
    }

    private synchronized Command nextCommand() {
        if (!commands.isEmpty()) {
            commerceLogger.debug("retrieving command");

            // Removing from index 0 keeps first-in, first-out order.
            return commands.remove(0);
        }

        return null;
    }

    private synchronized Response dequeueResponse() {
        if (!responses.isEmpty()) {
            commerceLogger.debug("retrieving response");

            return responses.remove(0);
        }

        return null;
    }

    private class ProcessorThread implements Runnable {
        // true while no wake-up signal is pending
        private boolean idle = true;

        public void signal() {
            commerceLogger.debug("ready to process");

            synchronized (this) {
                idle = false;
                this.notify();
            }

            commerceLogger.debug("ready to process OK");
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    commerceLogger.debug("waiting");

                    synchronized (this) {
                        // Waits only if no signal arrived since the last pass. A signal sent while
                        // processAll was running makes the next loop skip the wait and process
                        // again.
                        if (idle) {
                            this.wait();
                        }
                        idle = true;
                    }

                    processAll();
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends the loop the same way stop does.
                    stopped = true;
                }
            }

            onProcessorThreadStopped();

            commerceLogger.debug("stopped");
        }
    }
}
