package com.zallador.naturalone.natural.navigator.contents;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.navigator.resources.internal.NaturalNavigatorNaturalProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The first content provider: shows Natural projects and the Natural objects in them.
 */
public class NaturalNavigatorNaturalContentProvider extends AbstractNaturalNavigatorContentProviderImpl {

    @Override
    public INaturalNavigatorResource createNaturalNavigatorResource(INaturalNavigatorContainer parent,
            IResource resource) throws NaturalNavigatorResourceException {
        if (resource instanceof IProject) {
            IProject project = (IProject) resource;
            return (project.isOpen() && NaturalProject.getNaturalProject(project) != null)
                    ? NaturalNavigatorNaturalProject.create(project) : null;
        }
        if (resource instanceof IFile && parent != null && resource.getProject().isOpen()
                && NaturalProject.getNaturalProject(resource.getProject()) != null) {
            ENaturalObjectType type = NaturalObjectTypes.getTypeByFile((IFile) resource);
            if (type != null && !type.isUnknown()) {
                return new NaturalNavigatorNaturalObject(parent, (IFile) resource, type);
            }
        }
        return null;
    }
}
