/*
 * Abstract base for authorization requests that declares no members of its own.
 */
package com.fenterio.terminal.ingenico.dto;

public abstract class IngenicoAuthorizationRequest {
}
