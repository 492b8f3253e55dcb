/*
 * Checks that NaturalCompareDifferencer reads each side through the getContents variant that takes
 * the compare's connection. The Side accessor throws from the plain getContents, so a compare that
 * read without the connection would fail the test. Identical contents give null, and differing
 * contents give a DiffNode of kind CHANGE.
 */
package com.zallador.naturalone.natural.ide.editors.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;

class NaturalCompareDifferencerTest {

	/** A side of a compare whose contents can only be read through the connection of the compare. */
	private static class Side implements INaturalCompareStreamContentAccessor, ITypedElement {
		private final String contents;

		Side(String contents) {
			this.contents = contents;
		}

		@Override
		public InputStream getContents(INaturalProjectConnection connection) {
			return new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public InputStream getContents() {
			// Any read without the connection ends the test with this exception.
			throw new IllegalStateException("read without the connection of the compare");
		}

		@Override
		public String getName() {
			return "PGM1.NSP";
		}

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public String getType() {
			return "txt";
		}
	}

	@Test
	void comparesTheContentsReadThroughTheConnection() {
		// A null connection is enough, because Side ignores the argument.
		NaturalCompareDifferencer differencer = new NaturalCompareDifferencer(null);

		// The arguments follow Differencer.findDifferences: a two-way compare with no progress
		// monitor, data or ancestor, and the two sides as left and right.
		assertNull(differencer.findDifferences(false, null, null, null, new Side("WRITE 'A'\nEND\n"),
				new Side("WRITE 'A'\nEND\n")));
		Object changed = differencer.findDifferences(false, null, null, null, new Side("WRITE 'A'\nEND\n"),
				new Side("WRITE 'B'\nEND\n"));
		assertEquals(Differencer.CHANGE, ((DiffNode) changed).getKind());
	}
}
