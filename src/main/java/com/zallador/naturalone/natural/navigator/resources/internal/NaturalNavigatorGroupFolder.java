/*
 * Models one object-type group under a library or library folder. It is a library folder whose
 * resource is a folder named after the group's object type. Its library folder is taken from its
 * parent, and its children come only from the object list that the content provider fills.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorGroupFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;

/**
 * The objects of one type group of a library or library folder, shown while the navigator groups
 * by object types. Its folder (named after the group) exists only in a project that groups its
 * objects by type itself; otherwise the group is virtual.
 */
public class NaturalNavigatorGroupFolder extends NaturalNavigatorLibraryFolder implements INaturalNavigatorGroupFolder {

    /**
     * The object type of the group; it also provides the group name used for the folder and the
     * label.
     */
    private final ENaturalObjectType type;
    /**
     * Filled by whoever makes the group; getChildren returns a copy of it.
     */
    private final List<INaturalNavigatorResource> objects = new ArrayList<INaturalNavigatorResource>();

    public NaturalNavigatorGroupFolder(INaturalNavigatorContainer parent, IContainer container, ENaturalObjectType type)
            throws NaturalNavigatorResourceException {
        // getFolder gives a handle to the folder named after the type's group name, whether or not
        // that folder exists.
        super(parent, container.getFolder(new org.eclipse.core.runtime.Path(type.getGroupName())));
        this.type = type;
    }

    /** @return the library folder of the group: its parent's library */
    @Override
    protected IFolder getLibraryFolder() {
        // Assumes the parent is a library folder; for a group under library L, the result is L's
        // library folder.
        return ((NaturalNavigatorLibraryFolder) getParent()).getLibraryFolder();
    }

    @Override
    public ENaturalObjectType getType() {
        return type;
    }

    @Override
    public String getText() {
        return type.getGroupName();
    }

    /** The objects of the group, added by the content provider that makes the group. */
    public List<INaturalNavigatorResource> getObjects() {
        return objects;
    }

    @Override
    public INaturalNavigatorResource[] getChildren(boolean includeVirtual) {
        // The flag is ignored, and the array is a snapshot, so later additions to the list do not
        // change it.
        return objects.toArray(new INaturalNavigatorResource[0]);
    }
}
