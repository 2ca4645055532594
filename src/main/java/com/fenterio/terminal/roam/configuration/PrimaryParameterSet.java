/*
 * One shared parameter list, reachable as INSTANCE or by getInstance().
 */
package com.fenterio.terminal.roam.configuration;

public class PrimaryParameterSet extends ParameterSet
{
	public static final PrimaryParameterSet INSTANCE = new PrimaryParameterSet();

	public static PrimaryParameterSet getInstance()
	{
		return INSTANCE;
	}
}
