/*
 * Checks that NaturalSourceEditorInput.getDocument does not keep an empty document when loading
 * the source fails. The NaturalSource stub throws IOException while the flag is set, and
 * getDocument throws IllegalStateException. Once the flag is cleared, the next call loads the
 * lines.
 */
package com.zallador.naturalone.natural.common.object;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class NaturalSourceEditorInputTest {

	@Test
	void aFailedLoadIsReportedAndLoadedAgainLater() {
		// A one-element array lets the anonymous subclass see a flag that the test changes later.
		final boolean[] serverDown = { true };
		NaturalSource source = new NaturalSource((INaturalProject) null) {
			@Override
			public INaturalSourceHeader getSourceHeader() {
				return NaturalSourceHeaderFactory.get(ENaturalObjectType.PROGRAM, null);
			}

			@Override
			public String[] getSourceLines() throws IOException {
				if (serverDown[0]) {
					throw new IOException("connection refused");
				}
				return new String[] { "WRITE 'X'", "END" };
			}
		};
		NaturalSourceEditorInput input = new NaturalSourceEditorInput(source);

		// An empty document must not stand in for a source that could not be read.
		assertThrows(IllegalStateException.class, input::getDocument);
		serverDown[0] = false;
		// The second call reads the lines, so the failed load was not cached.
		assertTrue(input.getDocument().get().contains("WRITE 'X'"));
	}
}
