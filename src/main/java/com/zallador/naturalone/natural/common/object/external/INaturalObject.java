/*
 * Defines what every object kind in a project shares. This covers identity through project,
 * library, name, type and workspace file, plus properties, editing, and local reading and saving.
 * It also covers server work: existence checks, download, upload, locking, scratching, timestamp
 * checks and header download. Most server operations come in pairs, one taking an explicit
 * INaturalProjectConnection and one without. Objects compare with each other through Comparable
 * and copy themselves through clone.
 */
package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

public interface INaturalObject extends Comparable<INaturalObject> {

	public static final String NATURAL_OBJECT_ID="com.zallador.naturalone.natural.common.naturalObject";
	
	public static final String DEFAULT_SEPARATOR = "/";

	/**
	 * Name length limits as constants; the interface itself does not enforce them.
	 */
	public static final int MAX_NAME_LENGTH = 8;
	public static final int MAX_LONGNAME_LENGTH = 32;

	/**
	 * Same shape as Eclipse IAdaptable.getAdapter with a raw Class; NaturalResourceImpl implements
	 * both interfaces.
	 */
	Object getAdapter(Class adapter);

	String toString();

	Image getTypeImage();

	boolean isUnknown();

	INaturalProject getNaturalProject();

	void setNaturalProject(INaturalProject naturalProject)
			throws NaturalObjectException;

	void setProperty(QualifiedName name, Object value)
			throws NaturalObjectException;

	Object getProperty(QualifiedName name) throws NaturalObjectException;

	INaturalLibrary getNaturalLibrary();

	void setNaturalLibrary(INaturalLibrary naturalLibrary)
			throws NaturalObjectException;

	void removeNaturalLibrary() throws NaturalLibraryException,
			NaturalObjectException;

	String getName();

	void setName(String name) throws NaturalObjectException;

	void setFileName(String fileName);

	ENaturalObjectType getType();

	void setType(ENaturalObjectType type) throws NaturalObjectException;

	void setFile(IFile file) throws NaturalObjectException,
			NaturalLibraryException;

	String getFileExtension();

	String getFileExtensionFromFileName();

	IFile getFile();

	String getFileName();

	String getFileNameWithoutFileExtension();

	boolean isSRCFolder();

	boolean isERRFolder();

	boolean isRESFolder();

	/**
	 * Subinterfaces narrow the return type, as INaturalResource and INaturalSource do.
	 */
	INaturalObject clone();

	/**
	 * The edit overloads with and without a Shell offer the same positioning choices: none, a line
	 * with offset and length, or a search string with a type filter.
	 */
	void edit() throws NaturalObjectException, PartInitException;

	void edit(int lineNumber, int offset, int length)
			throws NaturalObjectException, PartInitException;

	void edit(String searchString, ENaturalObjectType typeFilter)
			throws NaturalObjectException, PartInitException;

	void edit(Shell shell) throws NaturalObjectException, PartInitException;

	void edit(Shell shell, int lineNumber, int offset, int length)
			throws NaturalObjectException, PartInitException;

	void edit(Shell shell, String searchString, ENaturalObjectType typeFilter)
			throws NaturalObjectException, PartInitException;

	boolean read() throws NaturalObjectException, IOException;

	String readFromFile() throws NaturalObjectException, IOException;

	/**
	 * NaturalResourceImpl maps save() to save(true) and that to save(null, true).
	 */
	boolean save() throws NaturalObjectException, IOException, CoreException;

	boolean save(boolean overwrite) throws NaturalObjectException,
			IOException, CoreException;

	boolean save(IPath container, boolean overwrite)
			throws NaturalObjectException, IOException, CoreException;

	void delete() throws NaturalObjectException, CoreException;

	void setTimeStamp(PalTimeStamp timeStamp) throws NaturalObjectException;

	PalTimeStamp getTimeStamp() throws NaturalObjectException;

	/**
	 * In NaturalResourceImpl this is true only when no contents are cached.
	 */
	boolean isEmpty();

	/**
	 * existsOnServer, download and scratch declare ConnectionException only in their
	 * connection-free form. upload, lock, unlock, isLocked and checkTimeStamp declare it in both
	 * forms.
	 */
	boolean existsOnServer(boolean downloadHeader)
			throws NaturalObjectException, PalResultException,
			ConnectionException;

	boolean existsOnServer(INaturalProjectConnection connection,
			boolean downloadHeader) throws NaturalObjectException,
			PalResultException;

	boolean download(boolean checkTimestamp) throws NaturalObjectException,
			PalResultException, ConnectionException;

	/**
	 * The recursive flag exists only on the connection form of download.
	 */
	boolean download(INaturalProjectConnection connection,
			boolean checkTimestamp, boolean recursive)
			throws NaturalObjectException, PalResultException;

	boolean upload() throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	/**
	 * NaturalResourceImpl returns false here for unknown objects or when no contents can be
	 * obtained. It throws for a wrong type, an excluded object, or a missing or disconnected
	 * connection.
	 */
	boolean upload(INaturalProjectConnection connection)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean lock() throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean lock(INaturalProjectConnection connection)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean unlock() throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean unlock(INaturalProjectConnection connection)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean isLocked() throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean isLocked(INaturalProjectConnection connection)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean scratch() throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean scratch(INaturalProjectConnection connection)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException;

	boolean checkTimeStamp() throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException,
			ConnectionException;

	boolean checkTimeStamp(INaturalProjectConnection connection)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	/**
	 * Both header download forms declare only NaturalObjectException.
	 */
	IObjectHeader downloadServerHeader() throws NaturalObjectException;

	IObjectHeader downloadServerHeader(INaturalProjectConnection connection)
			throws NaturalObjectException;

	/**
	 * Unlike the other pairs, both forms declare NaturalLibraryException and neither declares
	 * ConnectionException.
	 */
	boolean isObsoleteInPrivateModeLibrary() throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException,
			NaturalLibraryException;

	boolean isObsoleteInPrivateModeLibrary(INaturalProjectConnection connection)
			throws NaturalObjectException, NaturalLibraryException,
			NaturalProjectException, IOException, PalResultException;

}
