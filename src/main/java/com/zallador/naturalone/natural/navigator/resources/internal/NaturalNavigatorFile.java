/*
 * Wraps a workspace file as a navigator node, exposing the file and its name.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFile;
import com.zallador.naturalone.natural.navigator.resources.AbstractNaturalNavigatorResourceImpl;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IFile;

/**
 * A file in the Natural navigator.
 */
public class NaturalNavigatorFile extends AbstractNaturalNavigatorResourceImpl implements INaturalNavigatorFile {

    public NaturalNavigatorFile(INaturalNavigatorContainer parent, IFile file) throws NaturalNavigatorResourceException {
        super(parent, file);
    }

    @Override
    public IFile getFile() {
        // The cast holds because the constructor accepts only an IFile.
        return (IFile) getResource();
    }

    @Override
    public String getFileName() {
        // The resource name includes its extension, if any.
        return getResource().getName();
    }
}
