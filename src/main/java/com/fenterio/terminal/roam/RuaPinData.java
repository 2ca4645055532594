package com.fenterio.terminal.roam;

/**
 * This class has no members, so it is only usable through a subclass.
 */
public abstract class RuaPinData {

    public RuaPinData() {
    }
}
