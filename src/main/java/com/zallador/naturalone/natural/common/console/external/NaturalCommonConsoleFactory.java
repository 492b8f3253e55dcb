/*
 * Hands out console objects by name: getConsole builds a new NaturalCommonConsole on each call
 * from the given name.
 */
package com.zallador.naturalone.natural.common.console.external;

import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;

import java.util.HashMap;

public class NaturalCommonConsoleFactory
{
	private static HashMap<String, INaturalCommonConsole> consoleCache = null;

	/**
	 * Creates the name-to-console map on its first call and returns that same map afterwards.
	 */
	protected static HashMap<String, INaturalCommonConsole> getConsoleCache() {
		if (consoleCache == null) {
			consoleCache = new HashMap<String, INaturalCommonConsole>();
		}
		return consoleCache;
	}

	public static INaturalCommonConsole getConsole(String consoleName) {
		return new NaturalCommonConsole(consoleName);
	}
}
