package com.fenterio.terminal.ingenico;

/**
 * A piece of work that a CommandProcessor runs on its thread, in the order queued.
 */
public interface Command {
    void execute();
}
