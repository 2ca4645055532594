package com.fenterio.terminal.ingenico.transaction;

/**
 * Empty abstract class with no members, so nothing here is inherited or overridden.
 */
abstract class AbstractFlowMarker {

}
