/*
 * Looks up one of three terminal action code strings for an application identifier by trying an
 * exact key, then any key contained in the given AID, then a default map. A static flag records
 * whether the 'A00000002501' entry holds production or non-production values. getActionCode calls
 * applyConfiguration first, so each lookup reflects the mode of the configuration passed in. The
 * table is static and shared by all callers.
 */
package com.fenterio.terminal.roam.configuration;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public abstract class TerminalActionCodes
{
	/**
	 * Keys are upper-case AID strings; each value maps the default, denial and online action code
	 * parameters to their strings.
	 */
	public static final Map<String, EnumMap<Parameter, String>> codesByAid = new HashMap<>();
	static
	{
		final EnumMap<Parameter, String> visaValues = new EnumMap<>(Parameter.class);
		visaValues.put(Parameter.TerminalActionCodeDefault, "DC4000A800");
		visaValues.put(Parameter.TerminalActionCodeDenial,  "0010000000");
		visaValues.put(Parameter.TerminalActionCodeOnline,  "DC4000F800");
		codesByAid.put("A0000000031010", visaValues);

		final EnumMap<Parameter, String> mastercardValues = new EnumMap<>(Parameter.class);
		mastercardValues.put(Parameter.TerminalActionCodeDefault, "FC5080A000");
		mastercardValues.put(Parameter.TerminalActionCodeDenial,  "0000000000");
		mastercardValues.put(Parameter.TerminalActionCodeOnline,  "FC5080F800");
		codesByAid.put("A0000000041010", mastercardValues);

		final EnumMap<Parameter, String> discoverValues = new EnumMap<>(Parameter.class);
		discoverValues.put(Parameter.TerminalActionCodeDefault, "DC00002000");
		discoverValues.put(Parameter.TerminalActionCodeDenial,  "0010000000");
		discoverValues.put(Parameter.TerminalActionCodeOnline,  "FCE090F800");
		codesByAid.put("A0000001523010", discoverValues);

		// Amex
		final EnumMap<Parameter, String> amexValues = new EnumMap<>(Parameter.class);
		amexValues.put(Parameter.TerminalActionCodeDefault, "CC00FC8000");
		amexValues.put(Parameter.TerminalActionCodeDenial,  "0000000000");
		amexValues.put(Parameter.TerminalActionCodeOnline,  "CC00FC8000");
		codesByAid.put("A00000002501", amexValues);
	}

	/**
	 * Used when no key matches the AID, either exactly or as a substring.
	 */
	public static final EnumMap<Parameter, String> defaultCodes;
	static
	{
		defaultCodes = new EnumMap<>(Parameter.class);
		defaultCodes.put(Parameter.TerminalActionCodeDefault, "584000A800");
		defaultCodes.put(Parameter.TerminalActionCodeDenial,  "0010000000");
		defaultCodes.put(Parameter.TerminalActionCodeOnline,  "584004F800");
	}

	/**
	 * Starts true, matching the production values the static block installs.
	 */
	public static boolean configurationFlag = true;

	/**
	 * Rewrites the table entry only when the mode changes: with the flag at true, a production
	 * configuration returns at once, a non-production one swaps in the other values and sets the
	 * flag false, and a second non-production call then returns early.
	 */
	public static void applyConfiguration(final RoamConfiguration configuration)
	{
		if (configurationFlag == configuration.isProduction())
		{
			return;
		}

		if (configuration.isProduction())
		{
			final EnumMap<Parameter, String> amexValues = new EnumMap<>(Parameter.class);
			amexValues.put(Parameter.TerminalActionCodeDefault, "CC00FC8000");
			amexValues.put(Parameter.TerminalActionCodeDenial,  "0000000000");
			amexValues.put(Parameter.TerminalActionCodeOnline,  "CC00FC8000");
			codesByAid.put("A00000002501", amexValues);
		}
		else
		{
			final EnumMap<Parameter, String> amexValues = new EnumMap<>(Parameter.class);
			amexValues.put(Parameter.TerminalActionCodeDefault, "0000000000");
			amexValues.put(Parameter.TerminalActionCodeDenial,  "0000000000");
			amexValues.put(Parameter.TerminalActionCodeOnline,  "0000000000");
			codesByAid.put("A00000002501", amexValues);
		}

		configurationFlag = configuration.isProduction();
	}

	public static String getActionCode(String aid, final Parameter parameter,
			final RoamConfiguration roamConfiguration)
	{
		applyConfiguration(roamConfiguration);

		// The exact match uses the upper-cased AID, so lower-case input still finds its key;
		// otherwise the first key found inside the AID is used, so 'A000000003101001' resolves to
		// 'A0000000031010', and which key wins when several are contained depends on HashMap
		// iteration order.
		if (!codesByAid.containsKey(aid.toUpperCase()))
		{
			String matchingAid = null;
			for (final String aidKey : codesByAid.keySet())
			{
				if (aid.toUpperCase().contains(aidKey.toUpperCase()))
				{
					matchingAid = aidKey;
					break;
				}
			}
			aid = matchingAid;
		}

		EnumMap<Parameter, String> values = null;
		if (aid != null)
		{
			values = codesByAid.get(aid.toUpperCase());
		}

		// Reached for an AID that contains no key; a parameter other than the three stored ones
		// returns null from either map.
		if (values == null)
		{
			// fall back to the default codes
			values = defaultCodes;
		}

		return values.get(parameter);
	}
}
