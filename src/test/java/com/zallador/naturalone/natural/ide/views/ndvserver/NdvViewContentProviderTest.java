/*
 * An anonymous AbstractNdvBase whose isContainer depends on its hide flag is queried by two
 * content providers. One is set to show libraries as leaves and must answer false. A fresh
 * provider asked afterwards must still answer true.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;

import org.eclipse.jface.resource.ImageDescriptor;
import org.junit.jupiter.api.Test;

/**
 * The Move wizard's tree shows libraries as leaves, and a library node it asked about can come
 * back into the server view (equal nodes of one model): there the library keeps its children.
 */
class NdvViewContentProviderTest {

	@Test
	void aLibraryHiddenInTheMoveTreeKeepsItsChildrenInTheServerView() {
		AbstractNdvBase library = new AbstractNdvBase() {
			@Override
			public ImageDescriptor getImageDescriptor(Object element) {
				return null;
			}

			@Override
			public boolean isContainer() {
				// Because this depends on the hide flag, the node reports itself as a container
				// only while its children are not hidden.
				return !isHideChildren();
			}
		};
		NdvViewContentProvider moveTree = new NdvViewContentProvider();
		moveTree.setLibraryIsLeafNode(true);
		assertFalse(moveTree.hasChildren(library));
		assertTrue(new NdvViewContentProvider().hasChildren(library));
	}
}
