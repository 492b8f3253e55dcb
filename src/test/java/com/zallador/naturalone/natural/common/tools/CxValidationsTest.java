/*
 * Eleven digits exceed Integer.MAX_VALUE (ten digits), and both validators are expected to return
 * an empty string for such input rather than throw.
 */
package com.zallador.naturalone.natural.common.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Checks the database ID and file number typed into the wizards.
 */
class CxValidationsTest {

	@Test
	void numbersTooLongForAnIntAreRejected() {
		assertEquals("", CxValidations.getValidatedDatabaseId("12345678901"));
		assertEquals("", CxValidations.getValidatedFileNumber("12345678901"));
	}
}
