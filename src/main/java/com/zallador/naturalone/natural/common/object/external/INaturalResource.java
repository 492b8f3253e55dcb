/*
 * Contract for byte-content objects: contents can be set, fetched, tested, released, reread from
 * the local file and saved, and clone returns the narrower type.
 */
package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface INaturalResource extends INaturalObject {

	/**
	 * NaturalResourceImpl keeps the given array reference, and its getContents reloads when the
	 * cache is null or empty.
	 */
	void setContents(byte[] contents);

	byte[] getContents() throws NaturalObjectException, IOException,
			PalResultException, ConnectionException;

	boolean contentsAvailable();

	void releaseContents();

	INaturalResource clone();

	boolean read() throws NaturalObjectException, IOException;

	boolean save() throws NaturalObjectException, IOException, CoreException;

	boolean save(boolean overwrite) throws NaturalObjectException,
			IOException, CoreException;

	boolean save(IPath container, boolean overwrite)
			throws NaturalObjectException, IOException, CoreException;

}
