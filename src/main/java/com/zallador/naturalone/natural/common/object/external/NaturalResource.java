package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.NaturalResourceImpl;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/*
 * @see NaturalObjectImpl
 */
public class NaturalResource extends NaturalResourceImpl implements
    INaturalResource {

  /**
   * NaturalResource constructor.
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject shall be created
   * @param libraryName
   *          Library of the FileImplementation of the NaturalObject
   * @param databaseId
   *          DatabaseId of the NaturalObject
   * @param fileNumber
   *          File Number of the NaturalObject
   * @param fileName
   *          filename of the NaturalObject file
   */
  protected NaturalResource(INaturalProject naturalProject,
      String libraryName, int databaseId, int fileNumber, String fileName) {
    super(naturalProject, libraryName, databaseId, fileNumber, fileName);
  }

  /**
   * Resource constructor comment.
   * 
   * @param naturalProject
   *          Project whose NaturalObject shall be created
   * @param naturalLibrary
   *          Library of the FileImplementation of the NaturalObject
   * @param fileName
   *          filename of the NaturalObject file
   */
  protected NaturalResource(INaturalProject naturalProject,
      INaturalLibrary naturalLibrary, String fileName) {
    super(naturalProject, naturalLibrary, fileName);
  }

  /**
   * Resource constructor comment.
   * 
   * @param naturalProject
   *          Project whose NaturalObject shall be created
   * @param fileName
   *          filename of the NaturalObject file
   */
  protected NaturalResource(INaturalProject naturalProject, String fileName) {
    super(naturalProject, fileName);
  }

  /**
   * Resource constructor comment.
   * 
   * @param naturalProject
   *          Project whose NaturalObject shall be created
   */
  protected NaturalResource(INaturalProject naturalProject) {
    super(naturalProject);
  }

  /**
   * Resource constructor comment.
   * 
   * @param file
   *          File on workspace
   */
  protected NaturalResource(IFile file) {
    super(file);
  }

  /**
   * Create NaturalResource object
   * 
   * @param naturalProject
   *          Project whose NaturalObject shall be created
   * @param libraryName
   *          Library of the FileImplementation of the NaturalObject
   * @param fileName
   *          filename of the NaturalObject file
   * @return INaturalResource object
   * @throws NaturalObjectException
   * @throws NaturalLibraryException
   */
  public static INaturalResource create(INaturalProject naturalProject,
      String libraryName, String fileName) throws NaturalObjectException,
      NaturalLibraryException {
    // Validates with the same -1 database id and file number the constructor then receives, so the
    // checked and stored values match. A failed check throws before construction.
    validate(naturalProject, libraryName, -1, -1, fileName);
    return new NaturalResource(naturalProject, libraryName, -1, -1, fileName);
  }

  /**
   * Creates a resource for an object in the given library, validating first so invalid arguments
   * throw before any instance is built.
   */
  public static INaturalResource create(INaturalProject naturalProject,
      INaturalLibrary naturalLibrary, String fileName)
      throws NaturalObjectException, NaturalLibraryException {
    validate(naturalProject, naturalLibrary, fileName);
    return new NaturalResource(naturalProject, naturalLibrary, fileName);
  }

  /**
   * Creates a resource from a project and file name; validation comes first.
   */
  public static INaturalResource create(INaturalProject naturalProject,
      String fileName) throws NaturalObjectException, NaturalLibraryException {
    validate(naturalProject, fileName);
    return new NaturalResource(naturalProject, fileName);
  }

  /**
   * Creates a resource for a workspace file; validation comes first.
   */
  public static INaturalResource create(IFile file)
      throws NaturalObjectException, NaturalLibraryException {
    validate(file);
    return new NaturalResource(file);
  }

  /**
   * This class declares no one-argument validate, so validate(naturalProject) binds to a static
   * method inherited from a superclass.
   */
  public static INaturalResource create(INaturalProject naturalProject)
      throws NaturalObjectException {
    validate(naturalProject);
    return new NaturalResource(naturalProject);
  }

  /**
   * Qualified with NaturalResourceImpl because an unqualified call with this signature would
   * resolve to this method and recurse without end.
   */
  public static void validate(INaturalProject naturalProject,
      INaturalLibrary naturalLibrary, String fileName)
      throws NaturalObjectException, NaturalLibraryException {
    NaturalResourceImpl.validate(naturalProject, naturalLibrary, fileName);
  }

  /**
   * Same qualification as above; database id and file number are forwarded unchanged, -1 included.
   */
  public static void validate(INaturalProject naturalProject,
      String libraryName, int databaseID, int fileNumber, String fileName)
      throws NaturalObjectException, NaturalLibraryException {
    NaturalResourceImpl.validate(naturalProject, libraryName, databaseID,
        fileNumber, fileName);
  }

  /**
   * Declares only NaturalObjectException, so the check it calls throws no checked
   * NaturalLibraryException.
   */
  public static void validate(INaturalProject naturalProject, String fileName)
      throws NaturalObjectException {
    NaturalResourceImpl.validate(naturalProject, fileName);
  }

  /**
   * Validates the workspace file through the superclass; this method adds no checks of its own.
   */
  public static void validate(IFile file) throws NaturalObjectException,
      NaturalLibraryException {
    NaturalResourceImpl.validate(file);
  }

  /**
   * @see NaturalResourceImpl#setContents(byte[])
   */
  public void setContents(byte[] byteArray) {
    super.setContents(byteArray);
  }

  /**
   * @see NaturalResourceImpl#getContents()
   */
  public byte[] getContents() throws NaturalObjectException, IOException,
      PalResultException, ConnectionException {
    return super.getContents();
  }

  /**
   * @see NaturalResourceImpl#contentsAvailable()
   */
  public boolean contentsAvailable() {
    return super.contentsAvailable();
  }

  /**
   * @see NaturalResourceImpl#releaseContents()
   */
  public void releaseContents() {
    super.releaseContents();
  }

  /**
   * @see NaturalObjectImpl#clone()
   */
  public INaturalResource clone() {
    // This compiles only because the superclass clone returns a type assignable to
    // INaturalResource.
    return super.clone();
  }

  /**
   * @see NaturalObjectImpl#read()
   */
  public boolean read() throws NaturalObjectException, IOException {
    return super.read();
  }

  /**
   * @see NaturalObjectImpl#save()
   */
  public boolean save() throws NaturalObjectException, IOException,
      CoreException {
    return super.save();
  }

  /**
   * @see NaturalObjectImpl#save(boolean)
   */
  public boolean save(boolean ignoreServer) throws NaturalObjectException,
      IOException, CoreException {
    return super.save(ignoreServer);
  }

  /**
   * @see NaturalObjectImpl#save(IPath, boolean)
   */
  public boolean save(IPath naturalPath, boolean ignoreServer)
      throws NaturalObjectException, IOException, CoreException {
    return super.save(naturalPath, ignoreServer);
  }
}
