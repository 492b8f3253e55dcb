package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Factory for supported {@link NaturalCompareNode} implementations. The factory currently supports:
 * <ul>
 * <li>{@link IResource}</li>
 * <li>{@link INaturalNavigatorResource}</li>
 * <li>{@link IAdaptable}</li>
 * </ul>
 */
public class NaturalCompareNodeFactory {

    /**
     * Creates a {@link NaturalCompareNode} from the passed element. The element must be one of the supported objects
     * (see class description) and must be adaptable to {@link IResource}.
     * 
     * @param object object to create {@link NaturalCompareNode} implementation for.
     * @param contentsOrigin {@link ENaturalCompareContentsOrigin} instance.
     * @return A new {@link NaturalCompareNode} instance. Returns null if the object is not one of the supported
     *         objects.
     */
    public static NaturalCompareNode createNode(Object object, ENaturalCompareContentsOrigin contentsOrigin) {
        // Workspace resources are tested first. In the workspace model every non-container
        // resource is a file, so the cast to IFile holds.
        if (object instanceof IResource) {
            if (object instanceof IContainer) {
                return new NaturalCompareContainerNode((IContainer) object, contentsOrigin);
            }
            return new NaturalCompareFileNode((IFile) object, contentsOrigin);
        }
        // Navigator wrappers are tested before the adapter fallback, so they get navigator nodes
        // with the navigator's image and text. A navigator resource that is not a container is
        // cast to a navigator Natural object.
        if (object instanceof INaturalNavigatorResource) {
            if (object instanceof INaturalNavigatorContainer) {
                return new NaturalCompareNaturalNavigatorContainerNode((INaturalNavigatorContainer) object,
                        contentsOrigin);
            }
            return new NaturalCompareNaturalNavigatorNaturalObjectNode((INaturalNavigatorNaturalObject) object,
                    contentsOrigin);
        }
        // Anything else is cast to IAdaptable. A null object or a non-adaptable object throws here
        // instead of reaching the null return. The adapter is looked up twice: once to test, once
        // to use.
        if (((IAdaptable) object).getAdapter(IResource.class) != null) {
            final IResource resource = ((IAdaptable) object).getAdapter(IResource.class);
            if (resource instanceof IContainer) {
                return new NaturalCompareContainerNode((IContainer) resource, contentsOrigin);
            }
            return new NaturalCompareFileNode((IFile) resource, contentsOrigin);
        }

        // Reached only when an adaptable object offers no IResource adapter.
        return null;
    }

    /**
     * Checks if we have an {@link IFolder} selection first initializes {@link NaturalCompareMultiSelectionNode} and
     * then creates {@link NaturalCompareNode} from the passed element. The element must be one of the supported objects
     * (see class description) and must be adaptable to {@link IResource}.
     * 
     * @param object object to create {@link NaturalCompareNode} implementation for.
     * @param contentsOrigin {@link ENaturalCompareContentsOrigin} instance.
     * @return if we have an {@link IFolder} selection return {@link NaturalCompareMultiSelectionNode} and initialize its
     *         child. If we don't have selection return just {@link NaturalCompareNode}.
     */
    public static NaturalCompareNode createParentNode(Object object, ENaturalCompareContentsOrigin contentsOrigin) {
        // Objects that adapt to a folder get wrapped in a multi-selection node. The cast assumes
        // createNode yields a container node for every such object.
        if (((IAdaptable) object).getAdapter(IFolder.class) != null) {
            return new NaturalCompareMultiSelectionNode(
                    (NaturalCompareContainerNode) createNode(object, contentsOrigin));
        }
        return createNode(object, contentsOrigin);
    }
}
