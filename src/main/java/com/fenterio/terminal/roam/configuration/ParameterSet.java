/*
 * Holds an ordered list of Parameter values that subclasses expose as shared single instances;
 * duplicates are kept and insertion order is preserved.
 */
package com.fenterio.terminal.roam.configuration;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.ArrayList;
import java.util.List;

public abstract class ParameterSet
{
	public final List<Parameter> parameters = new ArrayList<>();

	public void addParameter(final Parameter parameter)
	{
		parameters.add(parameter);
	}

	public List<Parameter> getParameters()
	{
		// Returns the live list itself, not a copy.
		return parameters;
	}

	public void clearParameters()
	{
		parameters.clear();
	}
}
