/*
 * Wraps an IAdaptable whose getAdapter always returns null, so the item has no resource, and
 * checks that the TYPE and PATH columns give empty strings for it.
 */
package com.zallador.naturalone.natural.ide.views.details;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.IAdaptable;
import org.junit.jupiter.api.Test;

/**
 * Columns of the details view: an entry that has no workspace resource shows empty cells.
 */
class EDetailsViewColumnTest {

	@Test
	void entryWithoutResourceShowsEmptyTypeAndPath() {
		DetailsViewItem item = new DetailsViewItem(new IAdaptable() {
			@Override
			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		});
		assertEquals("", EDetailsViewColumn.TYPE.getValue(item));
		assertEquals("", EDetailsViewColumn.PATH.getValue(item));
	}
}
