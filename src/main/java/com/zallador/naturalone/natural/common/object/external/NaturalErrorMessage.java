package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.NaturalErrorMessageImpl;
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
public class NaturalErrorMessage extends NaturalErrorMessageImpl implements
    INaturalErrorMessage {

  /**
   * INaturalErrorMessage constructor 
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
  protected NaturalErrorMessage(INaturalProject naturalProject,
      String libraryName, int databaseId, int fileNumber, String fileName) {
    super(naturalProject, libraryName, databaseId, fileNumber, fileName);
  }

  /**
   * INaturalErrorMessage constructor 
   * 
   * @param naturalProject
   *          Project whose NaturalObject shall be created
   * @param naturalLibrary
   *          INaturalLibrary of the FileImplementation of the NaturalObject
   * @param fileName
   *          filename of the NaturalObject file
   */
  protected NaturalErrorMessage(INaturalProject naturalProject,
      INaturalLibrary naturalLibrary, String fileName) {
    super(naturalProject, naturalLibrary, fileName);
  }

  /**
   * INaturalErrorMessage constructor 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject shall be created
   * @param fileName
   *          filename of the NaturalObject file
   */
  protected NaturalErrorMessage(INaturalProject naturalProject, String fileName) {
    super(naturalProject, fileName);
  }

  /**
   * INaturalErrorMessage constructor 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject shall be created
   */
  protected NaturalErrorMessage(INaturalProject naturalProject) {
    super(naturalProject);
  }

  /**
   * INaturalErrorMessage constructor 
   * 
   * @param file
   *          File on workspace
   */
  protected NaturalErrorMessage(IFile file) {
    super(file);
  }

  /**
   * Creates a new NaturalErrorMessage object based on the input arguments 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalError Message shall be created
   * @param libraryName
   *          Library of the FileImplementation of the NaturalObject
   * @param fileName
   *          filename of the NaturalObject file
   * @return INaturalErrorMessage object
   * @throws NaturalObjectException
   * @throws NaturalLibraryException
   */
  public static INaturalErrorMessage create(INaturalProject naturalProject,
      String libraryName, String fileName) throws NaturalObjectException,
      NaturalLibraryException {
    // Validation runs first with exactly the arguments the constructor then receives, including -1
    // for both database id and file number. A failed check therefore throws before any object
    // exists.
    validate(naturalProject, libraryName, -1, -1, fileName);
    return new NaturalErrorMessage(naturalProject, libraryName, -1, -1,
        fileName);
  }

  /**
   * Creates a new NaturalObject object based on the input arguments 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject shall be created
   * @param naturalLibrary
   *          Library of the FileImplementation of the NaturalObject
   * @param fileName
   *          filename of the NaturalObject file
   * @return INaturalErrorMessage object
   * @throws NaturalObjectException
   * @throws NaturalLibraryException
   */
  public static INaturalErrorMessage create(INaturalProject naturalProject,
      INaturalLibrary naturalLibrary, String fileName)
      throws NaturalObjectException, NaturalLibraryException {
    // Validation must come before construction, so a NaturalObjectException or
    // NaturalLibraryException leaves no instance behind.
    validate(naturalProject, naturalLibrary, fileName);
    return new NaturalErrorMessage(naturalProject, naturalLibrary, fileName);
  }

  /**
   * Creates a new NaturalObject object based on the input arguments 
   * 
   * @param naturalProject
   *          Project whose NaturalObject shall be created
   * @param fileName
   *          filename of the NaturalObject file
   * @return INaturalErrorMessage object
   * @throws NaturalObjectException
   * @throws NaturalLibraryException
   */
  public static INaturalErrorMessage create(INaturalProject naturalProject,
      String fileName) throws NaturalObjectException, NaturalLibraryException {
    // Same order as the other factories: check first, then build.
    validate(naturalProject, fileName);
    return new NaturalErrorMessage(naturalProject, fileName);
  }

  /**
   * Creates a new NaturalObject object based on a given project 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject shall be created
   * @return INaturalErrorMessage object
   * @throws NaturalObjectException
   */
  public static INaturalErrorMessage create(INaturalProject naturalProject)
      throws NaturalObjectException {
    // This class declares no one-argument validate, so this call binds to a static
    // validate(INaturalProject) inherited from a superclass.
    validate(naturalProject);
    return new NaturalErrorMessage(naturalProject);
  }

  /**
   * Creates a new NaturalObject object based on a given file 
   * 
   * @param file
   *          file on workspace
   * @return INaturalErrorMessage object
   * @throws NaturalObjectException
   * @throws NaturalLibraryException
   */
  public static INaturalErrorMessage create(IFile file)
      throws NaturalObjectException, NaturalLibraryException {
    // The workspace file is checked before construction, so a file that fails validation never
    // yields an instance.
    validate(file);
    return new NaturalErrorMessage(file);
  }

  /**
   * Validates arguments to create a new NaturalObject 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject shall be created
   * @param naturalLibrary
   *          INaturalLibrary of the FileImplementation of the NaturalObject
   * @param fileName
   *          filename of the NaturalObject file
   * @throws NaturalObjectException
   * @throws NaturalLibraryException
   */
  public static void validate(INaturalProject naturalProject,
      INaturalLibrary naturalLibrary, String fileName)
      throws NaturalObjectException, NaturalLibraryException {
    // Static methods here hide, rather than override, those in NaturalErrorMessageImpl. The
    // explicit class qualifier matters because an unqualified call with this signature would
    // resolve to this method and recurse without end.
    NaturalErrorMessageImpl.validate(naturalProject, naturalLibrary, fileName);
  }

  /**
   * Validates arguments to create a new NaturalObject 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject shall be created
   * @param libraryName
   *          Library of the FileImplementation of the NaturalObject
   * @param databaseID
   *          DatabaseId of the NaturalObject
   * @param fileNumber
   *          File Number of the NaturalObject
   * @param fileName
   *          filename of the NaturalObject file
   * @throws NaturalObjectException
   * @throws NaturalLibraryException
   */
  public static void validate(INaturalProject naturalProject,
      String libraryName, int databaseID, int fileNumber, String fileName)
      throws NaturalObjectException, NaturalLibraryException {
    // Qualified for the same reason. The database id and file number are forwarded exactly as
    // received, -1 included.
    NaturalErrorMessageImpl.validate(naturalProject, libraryName, databaseID,
        fileNumber, fileName);
  }

  /**
   * Validates arguments to create a new NaturalObject 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject shall be created
   * @param fileName
   *          filename of the NaturalObject file
   * @throws NaturalObjectException
   */
  public static void validate(INaturalProject naturalProject, String fileName)
      throws NaturalObjectException {
    // This overload declares only NaturalObjectException, so the superclass check it calls cannot
    // throw a checked NaturalLibraryException.
    NaturalErrorMessageImpl.validate(naturalProject, fileName);
  }

  /**
   * Validates arguments to create a new NaturalObject file 
   * 
   * @param file
   *          file on workspace
   * @throws NaturalObjectException
   * @throws NaturalLibraryException
   */
  public static void validate(IFile file) throws NaturalObjectException,
      NaturalLibraryException {
    NaturalErrorMessageImpl.validate(file);
  }

  /**
   * Checks if a fileName is valid for an error message 
   * 
   * @param naturalProject
   *          INaturalProject whose NaturalObject file shall be checked
   * @param fileName
   *          filename of the NaturalObject file
   * @param objectType
   *          ENaturalobjectType of the NaturalObject file
   * @return true if fileName is ok otherwise false
   */
  public static boolean checkName(INaturalProject naturalProject,
      String fileName, ENaturalObjectType objectType) {
    return NaturalErrorMessageImpl.checkName(fileName);
  }

  /**
   * @see NaturalObjectImpl#setName(String)
   */
  public void setName(String newName) throws NaturalObjectException {
    // All behavior lives in the superclass; this override only delegates and adds no checks of its
    // own.
    super.setName(newName);
  }

  /**
   * @see NaturalObjectImpl#setNameInternal(String)
   */
  public void setNameInternal(String name) {
    // Unlike setName, this path declares no checked exception.
    super.setNameInternal(name);
  }

  /**
   * @see NaturalObjectImpl#getLanguage()
   */
  public ENaturalLanguage getLanguage() {
    return super.getLanguage();
  }

  /**
   * @see NaturalObjectImpl#getSource()
   */
  public String getSource() throws NaturalObjectException, IOException,
      PalResultException, ConnectionException {
    return super.getSource();
  }

  /**
   * @see NaturalObjectImpl#setSource(String)
   */
  public void setSource(String source) {
    super.setSource(source);
  }

  /**
   * @see NaturalObjectImpl#sourceAvailable()
   */
  public boolean sourceAvailable() {
    return super.sourceAvailable();
  }

  /**
   * @see NaturalObjectImpl#getSourceLines()
   */
  public String[] getSourceLines() throws NaturalObjectException, IOException,
      PalResultException, ConnectionException {
    return super.getSourceLines();
  }

  /**
   * @see NaturalObjectImpl#setSourceLines(String[])
   */
  public void setSourceLines(String[] sourceLines) {
    super.setSourceLines(sourceLines);
  }

  /**
   * @see NaturalObjectImpl#releaseSource()
   */
  public void releaseSource() {
    super.releaseSource();
  }

  /**
   * @see NaturalObjectImpl#clone()
   */
  public INaturalErrorMessage clone() {
    // This compiles only because the superclass clone returns a type assignable to
    // INaturalErrorMessage.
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
