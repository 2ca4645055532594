/*
 * Shared single parameter list, available through INSTANCE or getInstance().
 */
package com.fenterio.terminal.roam.configuration;

public class TertiaryParameterSet extends ParameterSet
{
	public static final TertiaryParameterSet INSTANCE = new TertiaryParameterSet();

	public static TertiaryParameterSet getInstance()
	{
		return INSTANCE;
	}
}
