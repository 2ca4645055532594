/*
 * A single-consumer queue that runs queued commands and hands device responses to one
 * MessageVisitor on a worker thread, which the constructor starts. addCommand and addResponse
 * append under the queue's lock and signal the worker. The worker drains both lists through
 * processQueue, taking a pending response before the next command, and waits again when both are
 * empty. stop discards pending items and wakes the worker so it leaves its loop and calls
 * finishStop.
 */
package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.List;

public class MessageQueue {
    public static final CommerceLogger logger = CommerceLogger.getLogger(MessageQueue.class);
    public final MessageVisitor responseHandler;
    public final List<QueuedCommand> commands;
    public final List<RuaResponse> responses;
    public Worker worker;
    /**
     * Checked between items by both the worker loop and processQueue, so a stop takes effect only
     * after the item in progress finishes.
     */
    public boolean stopped;

    public MessageQueue(final MessageVisitor responseHandler) {
        this.responseHandler = responseHandler;

        commands = new ArrayList<>();
        responses = new ArrayList<>();

        this.start();
    }

    public final synchronized QueuedCommand pollCommand() {
        if (commands.size() > 0) {
            logger.debug("retrieving command");
            // Removes from the front, so commands run in the order they were added.
            return commands.remove(0);
        }

        return null;
    }

    public final synchronized RuaResponse pollResponse() {
        if (responses.size() > 0) {
            logger.debug("retrieving response");
            return responses.remove(0);
        }
        return null;
    }

    public synchronized void start() {
        logger.debug("start");

        stopped = false;
        // A thread is created only when no worker is recorded; on a running queue start just
        // clears the stopped flag.
        if (worker == null) {
            worker = new Worker();
            new Thread(worker).start();
        }
    }

    public synchronized void stop() {
        logger.debug("stop");

        stopped = true;

        commands.clear();
        responses.clear();

        if (worker != null) {
            worker.signal();
        }
    }

    /**
     * Runs on the exiting worker. Clearing worker lets a later start create a new one.
     */
    public final synchronized void finishStop() {
        logger.debug("stopped");

        if (stopped) {
            worker = null;
        } else
            start();
    }

    public final void processQueue() {
        while (!stopped) {
            QueuedCommand command = null;
            RuaResponse response = null;
            // Both polls share one lock, but it is released before the item runs, so handlers and
            // commands can enqueue more work without blocking.
            synchronized (this) {
                logger.debug("retrieving...");
                response = pollResponse();

                if (response == null) {
                    command = pollCommand();
                }
            }

            if (response != null) {
                logger.info("handling response: {}", response.getResponseType().toString());
                response.accept(responseHandler);
                logger.debug("handling done");
            } else if (command != null) {
                logger.info("Processing command: {}", command.toString());
                command.execute();
            } else {
                logger.debug("nothing left to process");
                break;
            }
        }

        logger.debug("done processing");
    }

    public void addCommand(QueuedCommand command) {
        synchronized (this) {
            logger.debug("adding command");
            commands.add(command);
        }
        worker.signal();
    }

    public void addResponse(RuaResponse response) {
        Worker current;
        synchronized (this) {
            logger.debug("adding response");
            responses.add(response);
            // Captured under the lock so the null check and the signal use the same reference even
            // if finishStop clears the field meanwhile.
            current = worker;
        }
        if (current != null) {
            current.signal();
        }
    }

    public class Worker implements Runnable {
        /**
         * Inverted flag: true means no wake-up is pending. signal sets it false, and the worker
         * waits only while it is true, so a signal sent before or during processing is not lost.
         */
        public boolean signaled = true;

        @Override
        public void run() {
            while (!stopped) {
                try {
                    logger.debug("waiting");

                    synchronized (this) {
                        if (signaled)
                            wait();
                        // Re-armed before draining; any signal sent during processQueue sets it
                        // false again, so the next iteration skips the wait.
                        signaled = true;
                    }
                    MessageQueue.this.processQueue();
                } catch (InterruptedException e) {
                    // An interrupt ends the loop like a stop does, but leaves the lists uncleared.
                    MessageQueue.this.stopped = true;
                }
            }

            MessageQueue.this.finishStop();

            logger.debug("stopped");
        }

        public void signal() {
            MessageQueue.logger.debug("ready to process");
            synchronized (this) {
                this.signaled = false;
                this.notify();
            }
            MessageQueue.logger.debug("ready to process OK");
        }
    }
}
