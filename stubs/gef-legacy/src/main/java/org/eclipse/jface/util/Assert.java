/*
 * Failed checks throw the platform's org.eclipse.core.runtime.AssertionFailedException, not the
 * assertion exception that JFace's own Assert class declared.
 */
package org.eclipse.jface.util;

/**
 * Stand-in: the JFace assertion class that GEF classic 3.2 calls and that JFace no longer holds.
 * It hands each check to the platform's own assertions.
 */
public final class Assert {

	private Assert() {
	}

	public static void isNotNull(final Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(final Object object, final String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static boolean isTrue(final boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(final boolean expression, final String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
