/*
 * Handles objects whose content is raw bytes rather than text. NaturalResourceImpl keeps an
 * optional in-memory byte array. The array is loaded from the workspace file by read(), or through
 * obtainSource when getContents finds it missing. It is written back through the inherited save
 * and sent to a server by upload. The static validate overloads check a project, library
 * coordinates, a name or a workspace file before an instance is built, each passing down to
 * narrower checks.
 */
package com.zallador.naturalone.natural.common.object;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public class NaturalResourceImpl extends NaturalObject implements
		INaturalResource, IAdaptable {

	/**
	 * Only null is rejected; length and characters are not checked here.
	 */
	protected static void validateName(String name)
			throws NaturalObjectException {
		if (name == null)
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_NULLPOINTER,
					NaturalObjectException.KIND_ERROR, "Specified name must not be null");
	}

	/**
	 * The resource-type test runs before the inherited checks, so a non-resource type fails with
	 * ERROR_CANNOTCREATEOBJECT and NaturalObject.validateType is never reached for it.
	 */
	protected static void validateType(ENaturalObjectType type)
			throws NaturalObjectException {
		if (!type.isResType())
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_CANNOTCREATEOBJECT,
					NaturalObjectException.KIND_ERROR,
					"cannot create NaturalResource instances with specified object type '"
							+ type.getDesc() + "'");
		NaturalObject.validateType(type);
	}

	/**
	 * After the inherited file checks, a file is rejected when its type, derived from the file by
	 * NaturalObjectTypes, is not a resource type. It is also rejected when it lies directly inside
	 * a folder that NaturalLibrary treats as a source or error folder. A file whose parent is not
	 * an IFolder, such as one at a project root, skips the folder test.
	 */
	protected static void validateFile(IFile file)
			throws NaturalObjectException, NaturalLibraryException {
		NaturalObject.validateFile(file);
		ENaturalObjectType type = NaturalObjectTypes.getTypeByFile(file);
		IFolder parent = null;
		if (file.getParent() instanceof org.eclipse.core.resources.IFolder)
			parent = (IFolder) file.getParent();
		if (!type.isResType()
				|| (parent != null && (NaturalLibrary.isSRCFolder(parent) || NaturalLibrary
						.isERRFolder(parent))))
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_CANNOTCREATEOBJECT,
					NaturalObjectException.KIND_ERROR,
					"specified file cannot be used to create an INaturalResource instance");
	}

	/**
	 * Cached bytes; null means nothing is loaded. An empty array counts as loaded for
	 * contentsAvailable but as missing for getContents.
	 */
	private byte[] contents = null;

	/**
	 * Constructors that receive a name fix the type to RESOURCE; the project-only and IFile
	 * constructors leave the type to NaturalObject.
	 */
	protected NaturalResourceImpl(INaturalProject naturalProject,
			String libraryName, int databaseId, int fileNumber, String fileName) {
		super(naturalProject, libraryName, databaseId, fileNumber, fileName,
				ENaturalObjectType.RESOURCE);
	}

	protected NaturalResourceImpl(INaturalProject naturalProject,
			INaturalLibrary naturalLibrary, String fileName) {
		super(naturalProject, naturalLibrary, fileName,
				ENaturalObjectType.RESOURCE);
	}

	protected NaturalResourceImpl(INaturalProject naturalProject,
			String fileName) {
		super(naturalProject, fileName, ENaturalObjectType.RESOURCE);
	}

	protected NaturalResourceImpl(INaturalProject naturalProject) {
		super(naturalProject);
	}

	protected NaturalResourceImpl(IFile file) {
		super(file);
	}

	/**
	 * The library object is validated first, so its getters are only called on an accepted
	 * library. The coordinate-based check is then reused with its name, database ID and file
	 * number.
	 */
	public static void validate(INaturalProject naturalProject,
			INaturalLibrary naturalLibrary, String name)
			throws NaturalObjectException, NaturalLibraryException {
		validateNaturalLibrary(naturalLibrary);
		validate(naturalProject, naturalLibrary.getName(),
				naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(),
				name);
	}

	public static void validate(INaturalProject naturalProject,
			String libraryName, int databaseID, int fileNumber, String name)
			throws NaturalObjectException, NaturalLibraryException {
		validateNaturalProject(naturalProject);
		NaturalLibrary.validate(naturalProject, libraryName, databaseID,
				fileNumber);
		validateName(name);
	}

	public static void validate(INaturalProject naturalProject, String name)
			throws NaturalObjectException {
		validateNaturalProject(naturalProject);
		validateName(name);
	}

	public static void validate(IFile file) throws NaturalObjectException,
			NaturalLibraryException {
		validateFile(file);
	}

	/**
	 * A request for INaturalResource returns this object; any other class, null included, goes to
	 * NaturalObject.
	 */
	public Object getAdapter(Class adapter) {
		try {
			if (INaturalResource.class.equals(adapter))
				return this;
		} catch (ClassCastException ex) {
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Stores the given array reference as is, so later changes to that array show through
	 * getContents.
	 */
	public void setContents(byte[] contents) {
		this.contents = contents;
	}

	/**
	 * A null or zero-length cache triggers obtainSource in either direction before the field is
	 * returned. If that call leaves the field unset, null or the empty array comes back.
	 */
	public byte[] getContents() throws NaturalObjectException, IOException,
			PalResultException, ConnectionException {
		if (contents == null || contents.length == 0)
			obtainSource(NaturalObject.EDirection.EITHER);
		return contents;
	}

	public boolean contentsAvailable() {
		return contents != null;
	}

	public boolean isEmpty() {
		return contents == null;
	}

	/**
	 * Afterwards contentsAvailable is false and isEmpty is true until read or setContents supplies
	 * new bytes.
	 */
	public void releaseContents() {
		contents = null;
	}

	/**
	 * The copy comes from NaturalObject.clone and then receives the same byte array, not a copy of
	 * it, so both objects share one buffer. Any exception is logged and null is returned.
	 */
	public INaturalResource clone() {
		INaturalResource naturalResource = null;
		try {
			naturalResource = (INaturalResource) super.clone();
			if (contents != null)
				naturalResource.setContents(contents);
		} catch (Exception ex) {
			NaturalLog.logError(ex);
		}
		return naturalResource;
	}

	/**
	 * The cache is dropped first, so a false return leaves the object without contents; false
	 * means no workspace file is linked. Otherwise the buffer is sized from the file's length on
	 * disk, cast to int, and filled by a single read call.
	 */
	public boolean read() throws NaturalObjectException, IOException {

		if (contents != null)
			releaseContents();

		IFile resource = getFile();
		if (resource == null)
			return false;

		File file = resource.getLocation().toFile();
		if (file.length() < 0)
			return false;

		byte[] newContents = new byte[(int) file.length()];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			in.read(newContents);
		} finally {
			if (in != null)
				in.close();
		}

		setContents(newContents);

		return true;
	}

	public boolean save() throws NaturalObjectException, IOException,
			CoreException {
		return save(true);
	}

	public boolean save(boolean overwrite) throws NaturalObjectException,
			IOException, CoreException {
		return save((IPath) null, overwrite);
	}

	/**
	 * Both checks run before anything is written: contents must be loaded, and the library must
	 * exist with a non-empty name. save() reaches here with a null path and overwrite true. True
	 * is returned whenever the inherited save returns without throwing.
	 */
	public boolean save(IPath path, boolean overwrite)
			throws NaturalObjectException, IOException, CoreException {

		if (contents == null)
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_NULLPOINTER,
					NaturalObjectException.KIND_ERROR,
					"The object's source/contents must not be null");

		if (getNaturalLibrary() == null
				|| getNaturalLibrary().getName() == null
				|| getNaturalLibrary().getName().length() == 0)
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_NULLPOINTER,
					NaturalObjectException.KIND_ERROR, "The object's library must not be null");

		super.save(path, contents, overwrite);

		return true;
	}

	/**
	 * Checks run in a fixed order: type, unknown state, project excludes, connection presence,
	 * then connection state. So an unknown object returns false before any connection check, and
	 * an excluded object throws even when the connection is null.
	 */
	public boolean upload(INaturalProjectConnection connection)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException {

		if (!getType().isSrcType() && !getType().isErrType()
				&& !getType().isResType())
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_INVALIDPARAMETER,
					NaturalObjectException.KIND_ERROR,
					"The object to upload must either be a source, an error message or a resource");

		if (isUnknown()) {
			return false;
		}

		if (getNaturalProject().getProjectExcludes().isExcluded(this))
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING,
					NaturalObjectException.KIND_ERROR,
					"The object is excluded from processing in Natural environment");

		if (connection == null)
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_NULLPOINTER,
					NaturalObjectException.KIND_ERROR, "Specified server access must not be null");

		if (!connection.isConnected())
			throw new NaturalObjectException(
					NaturalObjectException.ERROR_SERVERNOTCONNECTED,
					NaturalObjectException.KIND_ERROR, "Specified server is not connected");

		// Only when this call loaded the contents are they released after the transfer, so bytes
		// the caller had loaded before stay cached.
		boolean contentsObtained = obtainContents(NaturalObject.EDirection.READ);
		if (!contentsAvailable())
			return false;

		// getContents is used here, so an empty array triggers one more obtainSource attempt
		// before sending.
		boolean success = connection.upload(this, this.getContents());

		if (contentsObtained)
			releaseContens();

		return success;
	}

}
