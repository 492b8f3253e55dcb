/*
 * Maps one workspace resource to a generic navigator node by its kind. Projects become top-level
 * project nodes unless the navigator shows Natural projects only. Folders and files become folder
 * and file nodes under the given parent. Any other kind of resource gives null.
 */
package com.zallador.naturalone.natural.navigator.contents;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigator;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorFile;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorFolder;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The last content provider: shows every project, folder and file no other provider took.
 */
public class NaturalNavigatorDefaultContentProvider extends AbstractNaturalNavigatorContentProviderImpl {

    @Override
    public INaturalNavigatorResource createNaturalNavigatorResource(INaturalNavigatorContainer parent,
            IResource resource) throws NaturalNavigatorResourceException {
        // Projects are built without the parent argument, because they sit at the top of the tree;
        // only folders and files are attached to the given parent.
        if (resource instanceof IProject) {
            // Projects without the Natural nature are left out while only Natural projects show.
            return NaturalNavigator.showNaturalProjectsOnly() ? null : new NaturalNavigatorProject((IProject) resource);
        }
        if (resource instanceof IFolder) {
            return new NaturalNavigatorFolder(parent, (IFolder) resource);
        }
        if (resource instanceof IFile) {
            return new NaturalNavigatorFile(parent, (IFile) resource);
        }
        // Any other kind of resource gives null, so this provider adds no node for it.
        return null;
    }
}
