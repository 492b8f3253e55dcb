package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;

import java.io.InputStream;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.core.runtime.CoreException;

/**
 * Interface that provides read access to the text contents of a natural resource
 * The interface is used to feed <code>ICompareInput</code>'s into the
 * structure compare viewer.
 */
public interface INaturalCompareStreamContentAccessor extends IStreamContentAccessor
{
	/**
     * Use a given natural project connection to return the contents of the natural resource
     * @param connection
     * @return InputStream
     * @throws CoreException
     */
    InputStream getContents(INaturalProjectConnection connection) throws CoreException;
}
