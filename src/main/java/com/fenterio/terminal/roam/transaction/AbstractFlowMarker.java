/*
 * Empty abstract class with no fields or methods to inherit.
 */
package com.fenterio.terminal.roam.transaction;

public abstract class AbstractFlowMarker {
}
