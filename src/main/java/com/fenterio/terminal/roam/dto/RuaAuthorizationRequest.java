/*
 * Abstract and without members; instances exist only through subclasses.
 */
package com.fenterio.terminal.roam.dto;

public abstract class RuaAuthorizationRequest
{
}
