/*
 * Declares one callback, onCardInteraction; the card reader state uses it to mark a reply as owed.
 */
package com.fenterio.terminal.roam.operation.listener;

public interface CardInteractionListener {
    void onCardInteraction();
}
