/*
 * One shared parameter list instance, reached through INSTANCE or getInstance().
 */
package com.fenterio.terminal.roam.configuration;

public class ExtendedParameterSet extends ParameterSet
{
	public static final ExtendedParameterSet INSTANCE = new ExtendedParameterSet();

	public static ExtendedParameterSet getInstance()
	{
		return INSTANCE;
	}
}
