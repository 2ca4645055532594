/*
 * Empty abstract base type that declares no members of its own.
 */
package com.fenterio.terminal.ingenico.transaction;

public abstract class CardDataProcessingStrategy
{
}
