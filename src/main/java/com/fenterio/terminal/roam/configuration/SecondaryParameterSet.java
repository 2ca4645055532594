/*
 * Single shared instance of a parameter list, via INSTANCE or getInstance().
 */
package com.fenterio.terminal.roam.configuration;

public class SecondaryParameterSet extends ParameterSet
{
	public static final SecondaryParameterSet INSTANCE = new SecondaryParameterSet();

	public static SecondaryParameterSet getInstance()
	{
		return INSTANCE;
	}
}
