/*
 * Exposes the identity of one object node: its library, type, kind, dbid, fnr and object name in
 * plain, long and short form. It also holds the INaturalObject behind the node, a stored
 * PalResultException, search flags, and predicates that classify the object.
 */
package com.zallador.naturalone.natural.common.interfaces.external;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

/**
 * A Natural object node of the Natural server view.
 */
public interface INdvObject extends INdvBase {

	String getLibrary();
	int getType();
	int getKind();
	int getDbid();
	int getFnr();
	String getObjectName();
	String getObjectLongName();
	String getObjectShortName();
	INaturalObject getNaturalObject();
	PalResultException getResultException();
	void setResultException(PalResultException palResultException);
	int getSearchFlags();
	void setSearchFlags(int flags);
	boolean isSource();
	boolean isCompileSource();
	boolean isResource();
	boolean isExecutable();
	boolean isProfilerResource();
	boolean isCoverageResource();
	boolean isErrorMessage();
	boolean isDdm();
	boolean isLinkedDdm();
}
