/*
 * Static guard methods that throw unchecked exceptions when an argument is null, a file is missing
 * or a condition is false; ensureExists rejects a null file before asking the file system.
 */
package com.zallador.naturalone.natural.profiler.main;

import java.io.File;

public class Checks {
	
	public static void ensureIsNotNull(Object ob) {
		if (ob==null) 
			throw new NullPointerException("The given parameter must not be null.");
	}

	public static void ensureIsNotNull(Object ob, String msg) {
		if (ob==null) 
			throw new NullPointerException(msg);
	}

	public static void ensureExists(File file) {
		ensureIsNotNull(file);
		if (!file.exists()) {
			throw new IllegalArgumentException(file + " does not exist!");
		}
	}

	public static void ensureTrue(boolean test, String message) {
		if (!test) {
			throw new RuntimeException(message);
		}
	}
}
