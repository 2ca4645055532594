/*
 * A unit of work that MessageQueue runs on its worker thread by calling execute.
 */
package com.fenterio.terminal.roam;

public interface QueuedCommand {
    void execute();
}
