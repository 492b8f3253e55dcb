/*
 * Builds the Natural-specific nodes. createNaturalNavigatorResource classifies a project, folder
 * or file of an open Natural project and returns null for anything else, leaving that resource to
 * the providers after it. getChildren reshapes the children, as the navigator's toggles ask,
 * around the superclass call that builds them. For a library in library view, the parent's raw
 * workspace child list is rewritten before super.getChildren reads it. The rewrite must run first,
 * because the superclass reads that list. After the children are built, hidden root folders are
 * replaced by their own children, and a library folder's Natural objects are gathered into group
 * folders.
 */
package com.zallador.naturalone.natural.navigator.contents;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorParent;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigator;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorGroupFolder;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorLibrary;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorLibraryFolder;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorLibraryRootFolder;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorNaturalProject;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorSubFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The first content provider: shows Natural projects with their library root folder, libraries,
 * library sub folders and Natural objects. As the navigator's toggles ask, it hides the root
 * folders (their libraries show in their place), shows a library's objects without its sub
 * folders (library view) and groups the objects of a library folder by type.
 */
public class NaturalNavigatorNaturalContentProvider extends AbstractNaturalNavigatorContentProviderImpl {

    @Override
    public INaturalNavigatorResource createNaturalNavigatorResource(INaturalNavigatorContainer parent,
            IResource resource) throws NaturalNavigatorResourceException {
        // A project counts only when it is open and has a Natural project model. A closed project
        // or a project of another kind gives null and falls to the next provider.
        if (resource instanceof IProject) {
            IProject project = (IProject) resource;
            return (project.isOpen() && NaturalProject.getNaturalProject(project) != null)
                    ? NaturalNavigatorNaturalProject.create(project) : null;
        }
        // Any other resource needs a parent node and an open Natural project. With a null parent,
        // or a closed or non-Natural project, it gives null.
        INaturalProject naturalProject = (parent == null || !resource.getProject().isOpen()) ? null
                : NaturalProject.getNaturalProject(resource.getProject());
        if (naturalProject == null) {
            return null;
        }
        if (resource instanceof IFolder) {
            IFolder folder = (IFolder) resource;
            // Checks run from the most specific case: first the project's library root container,
            // then library folders, then library sub folders. A folder that matches none of these
            // gives null.
            if (folder.equals(naturalProject.getProjectStructure().getLibraryRootContainer())) {
                return new NaturalNavigatorLibraryRootFolder(parent, folder);
            }
            if (NaturalLibrary.isLibrary(folder)) {
                return new NaturalNavigatorLibrary(parent, folder);
            }
            if (NaturalLibrary.isSubFolder(folder)) {
                return new NaturalNavigatorSubFolder(parent, folder);
            }
        }
        if (resource instanceof IFile) {
            // Files whose object type is null or marked unknown give null and are left to later
            // providers.
            ENaturalObjectType type = NaturalObjectTypes.getTypeByFile((IFile) resource);
            if (type != null && !type.isUnknown()) {
                return new NaturalNavigatorNaturalObject(parent, (IFile) resource, type);
            }
        }
        return null;
    }

    @Override
    public INaturalNavigatorResource[] getChildren(INaturalNavigatorParent naturalNavigatorParent) {
        INaturalNavigatorResource parent = naturalNavigatorParent.getNaturalNavigatorResource();
        // A group folder already holds the objects that group() gave it, so its own getChildren
        // answers, and the workspace is not read again.
        if (parent instanceof NaturalNavigatorGroupFolder) {
            return ((NaturalNavigatorGroupFolder) parent).getChildren(true);
        }
        if (parent instanceof NaturalNavigatorLibrary && NaturalNavigator.isLibraryView()) {
            // the library view shows the objects of the sub folders directly below the library
            for (IResource resource : naturalNavigatorParent.getIResourceChildren()) {
                // Each sub folder is taken out of the parent's raw child list and replaced by its
                // members, so super.getChildren below sees the objects and not the folder.
                if (resource instanceof IFolder && NaturalLibrary.isSubFolder((IFolder) resource)) {
                    naturalNavigatorParent.removeIResourceChild(resource);
                    // If a sub folder's members cannot be read, it adds nothing; members() logs
                    // the error.
                    naturalNavigatorParent.addIResourceChildren(members((IFolder) resource));
                }
            }
        }
        List<INaturalNavigatorResource> children = new ArrayList<INaturalNavigatorResource>();
        for (INaturalNavigatorResource child : super.getChildren(naturalNavigatorParent)) {
            // With root folders hidden, the root folder node is dropped, and its children,
            // computed through the navigator, take its place at the same point in the list.
            if (child instanceof NaturalNavigatorLibraryRootFolder && NaturalNavigator.hideRootFolders()) {
                children.addAll(Arrays.asList(NaturalNavigator.getChildren((INaturalNavigatorContainer) child)));
            } else {
                children.add(child);
            }
        }
        // Grouping runs last, after root folders have been unfolded, and only for library folder
        // parents.
        if (parent instanceof NaturalNavigatorLibraryFolder && NaturalNavigator.showGrouped()) {
            return group((NaturalNavigatorLibraryFolder) parent, children);
        }
        return children.toArray(new INaturalNavigatorResource[0]);
    }

    /**
     * @return the children with the Natural objects in one group folder per type group, the
     *         groups in the order their first object comes
     */
    private static INaturalNavigatorResource[] group(NaturalNavigatorLibraryFolder parent,
            List<INaturalNavigatorResource> children) {
        // The LinkedHashMap keeps groups in the order they are first seen. Because the key is the
        // group name, types that share a group name share one folder. Example: children A (group
        // P), X (folder), B (group M), C (group P) give [P group holding A and C, X, M group
        // holding B].
        Map<String, NaturalNavigatorGroupFolder> groups = new LinkedHashMap<String, NaturalNavigatorGroupFolder>();
        List<INaturalNavigatorResource> grouped = new ArrayList<INaturalNavigatorResource>();
        for (INaturalNavigatorResource child : children) {
            if (!(child instanceof NaturalNavigatorNaturalObject)) {
                // Anything that is not a Natural object keeps its position between the group
                // folders.
                grouped.add(child);
                continue;
            }
            NaturalNavigatorNaturalObject object = (NaturalNavigatorNaturalObject) child;
            try {
                NaturalNavigatorGroupFolder group = groups.get(object.getObjectType().getGroupName());
                if (group == null) {
                    // A group folder is created with the type of the first object that opens it,
                    // on the library folder's own workspace folder.
                    group = new NaturalNavigatorGroupFolder(parent, parent.getFolder(), object.getObjectType());
                    groups.put(object.getObjectType().getGroupName(), group);
                    grouped.add(group);
                }
                // Each object is rebuilt with the group folder as its parent, so the parent chain
                // in the tree runs through the group. The original child node is not returned.
                group.getObjects().add(new NaturalNavigatorNaturalObject(group, object.getFile(), object.getObjectType()));
            } catch (NaturalNavigatorResourceException e) {
                // If building the group or the object fails, the error is logged and that object
                // is left out of the result; it is not shown ungrouped.
                NaturalLog.logError(e);
            }
        }
        return grouped.toArray(new INaturalNavigatorResource[0]);
    }

    /**
     * Returns the folder's members. If they cannot be read, it logs the error and returns an empty
     * array.
     */
    private static IResource[] members(IFolder folder) {
        try {
            return folder.members();
        } catch (CoreException e) {
            NaturalLog.logError(e);
            return new IResource[0];
        }
    }
}
