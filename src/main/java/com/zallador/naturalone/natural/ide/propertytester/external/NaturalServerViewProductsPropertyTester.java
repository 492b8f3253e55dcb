/*
 * Answers the isValidProductVersion property test for development server view nodes by reading a
 * product's version from the node's server and comparing it with a requested minimum version. The
 * check can also mark the node's connection result as ERROR when no version is reported, so
 * evaluating it can change the node's state.
 */
package com.zallador.naturalone.natural.ide.propertytester.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;

import org.eclipse.core.expressions.PropertyTester;

public class NaturalServerViewProductsPropertyTester extends PropertyTester
{
	private static final String IS_VALID_PRODUCTVERSION = "isValidProductVersion"; //$NON-NLS-1$

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{
		if (property.equals(IS_VALID_PRODUCTVERSION)) return isValidProductVersion(receiver, args, expectedValue);

		return false;
	}

	private boolean isValidProductVersion(Object receiver, Object[] args, Object expectedValue)
	{
		// The first argument names the product and defaults to "Any"; the optional second argument
		// is the minimum version, and without it any reported version passes.
		String requestedProduct = "Any";
		String requestedVersion = null;

		if (args.length > 0)
		{
			requestedProduct = args[0].toString();
		}

		if (args.length > 1)
		{
			requestedVersion = args[1].toString();
		}

		String productVersion = null;

		if (!(receiver instanceof INdvBase))
		{
			return false;
		}

		INdvBase ndvBase = (INdvBase) receiver;
		// Only "PRD" is ever checked, so every other product name, and any node whose connection
		// already failed, yields false.
		if (requestedProduct.equals("PRD") && ndvBase.getConnectionResult() != EConnectionResult.ERROR)
		{
			productVersion = ndvBase.getNaturalServer().getProductVersion("PRD");
			// no version reported for the product: mark the node as erroneous
			if (productVersion == null)
			{
				ndvBase.setConnectionResult(EConnectionResult.ERROR);
				return false;
			}

			if (isValidVersion(requestedVersion, productVersion))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares dot-separated numeric segments left to right: requested "6.4" against "8.2" passes
	 * at the first segment since 8 > 6, while requested "6.3.1" against "6.3" matches two segments
	 * and then fails because the request is longer.
	 */
	private boolean isValidVersion(String requestedVersion, String version)
	{
		if (version == null)
		{
			return false;
		}

		if (requestedVersion == null)
		{
			return true;
		}

		String[] requestedVersionSegments = requestedVersion.split("\\.");
		String[] versionSegments = version.split("\\.");

		for (int i = 0; i < requestedVersionSegments.length && i < versionSegments.length; i++)
		{
			// A segment that is not a decimal integer makes Integer.valueOf throw
			// NumberFormatException.
			int req = Integer.valueOf(requestedVersionSegments[i]);
			int ver = Integer.valueOf(versionSegments[i]);
			if (ver != req)
			{
				if (ver > req)
				{
					return true;
				}
				else
				{
					return false;
				}
			}

		}

		if (requestedVersionSegments.length > versionSegments.length)
		{
			return false;
		}

		return true;
	}
}
