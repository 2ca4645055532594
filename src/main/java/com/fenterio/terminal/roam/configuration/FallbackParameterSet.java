/*
 * Single shared parameter list, available as INSTANCE or through getInstance().
 */
package com.fenterio.terminal.roam.configuration;

public class FallbackParameterSet extends ParameterSet
{
	public static final FallbackParameterSet INSTANCE = new FallbackParameterSet();

	public static FallbackParameterSet getInstance()
	{
		return INSTANCE;
	}
}
