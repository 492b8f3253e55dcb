package com.zallador.naturalone.natural.common.tools;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalLibrarySystemFile;
import com.zallador.naturalone.natural.auxiliary.tools.CxValidationsCore;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;

/**
 * Defines internal validation methods for names of
 * <ul>
 * <li>Eclipse project,
 * <li>database,
 * <li>file number,
 * <li>library,
 * <li>object,
 * <li>DDM.
 * </ul>
 */
public class CxValidations extends CxValidationsCore
{
  // For validating name or type only. 
  private static final String TEMPORARY_PROJECT_NAME = "ONETempProject4Validations" + "$$";

  /**
   * Checks whether an Eclipse project name is valid.
   * 
   * @param validationProjectName
   * @return
   *   an empty string, if name is invalid,
   *   or the original name, if valid.
   */
  public static String getValidatedProjectName(String validationProjectName) {
    // Null and empty input both give "", so callers only need to test for the empty result.
    if (validationProjectName == null || 
        validationProjectName.isEmpty()) {
      return "";
    }
    
    IStatus validateNameStatus;
    // Uses the workspace rules for project names. isOK() is true only for an OK severity, so a
    // warning status also rejects the name.
    validateNameStatus = 
      ResourcesPlugin.getWorkspace().validateName( validationProjectName, IResource.PROJECT );
    
    return validateNameStatus.isOK() ? 
        validationProjectName : "";
  }

  /**
   * Checks whether a Natural database ID is valid.
   * 
   * @param validationDatabaseId
   * @return
   *   the original database ID, if valid,
   *   or an empty string, if name is invalid.
   */
  public static String getValidatedDatabaseId(String validationDatabaseId)
  {
    if (validationDatabaseId == null || 
        validationDatabaseId.isEmpty()) {
      return "";
    }
    
    // A lone "*" (blanks around it ignored) is accepted before the digit check. The untrimmed
    // input is returned as it was given.
    if ( validationDatabaseId.trim().equals( "*" ) ) {
      return validationDatabaseId;
    }
  
    // Check whether each character in the string is a number.
    if ( !( validationDatabaseId.matches( "[0-9]+" ) ) ) {
      return "";
    }

    int databaseId;
    // Only ASCII digits reach this point, so leading zeros are dropped, e.g. "0042" becomes 42
    // before checkDatabaseID decides the range.
    try {
      databaseId = Integer.valueOf( validationDatabaseId ).intValue();
    } catch (NumberFormatException e) {
      return "";
    }

    return NaturalLibrarySystemFile.checkDatabaseID( databaseId ) ? 
        validationDatabaseId : "";
  }

  /**
   * Checks whether a Natural file number is valid.
   * 
   * @param validationFileNumber
   * @return
   *   an empty string, if name is invalid,
   *   or the original file number, if valid.
   */
  public static String getValidatedFileNumber(String validationFileNumber)
  {
    if (validationFileNumber == null || 
        validationFileNumber.isEmpty()) {
      return "";
    }
    
    // The same wildcard rule as for database IDs: "*" with surrounding blanks passes unchanged.
    if (validationFileNumber.trim().equals( "*" ) ) {
      return validationFileNumber;
    }

    // Check whether each character in the string is a number.
    if (!(validationFileNumber.matches( "[0-9]+" ) ) ) {
      return "";
    }

    int fileNumber;
    // Only digits reach this point, e.g. "007" becomes 7 before checkFileNumber is applied.
    try {
      fileNumber = Integer.valueOf( validationFileNumber ).intValue();
    } catch (NumberFormatException e) {
      return "";
    }

    return NaturalLibrarySystemFile.checkFileNumber( fileNumber ) ? 
        validationFileNumber : "";
  }

  /**
   * Checks whether a Natural library name is valid.
   * 
   * @param validationLibraryName
   * @return
   *   an empty string, if library name is invalid,
   *   or the original library name, if valid.
   */
  public static String getValidatedLibraryName(String validationLibraryName)
  {
    // Without a caller's project, the name is checked against a project created under the fixed
    // temporary name. That project is used for validation only.
    return getValidatedLibraryName( 
        validationLibraryName,
        NaturalProject.create( TEMPORARY_PROJECT_NAME ) );
  }

  /**
   * Checks whether a Natural library name is valid for the
   * given Natural project.
   * 
   * @param validationLibraryName
   * @param naturalProject
   * @return
   *   an empty string, if library name is invalid,
   *   or the original library name, if valid.
   */
  public static String getValidatedLibraryName(String validationLibraryName, INaturalProject naturalProject)
  {
    // A lone "*" (blanks ignored) is accepted before the library name rules are consulted, and the
    // original string is returned.
    if ( validationLibraryName.trim().equals( "*" ) ) {
      return validationLibraryName;
    }
    
    return NaturalLibrary.checkName(naturalProject, validationLibraryName ) ? 
        validationLibraryName : "";
  }

  /**
   * Checks whether a Natural object  name is valid.
   * 
   * @param validationObjectName
   * @return
   *   an empty string, if object name is invalid,
   *   or the original object name, if valid.
   */
  public static String getValidatedObjectName(String validationObjectName)
  {
    return getValidatedObjectName( 
        validationObjectName,
        NaturalProject.create( TEMPORARY_PROJECT_NAME ) );
  }

  /**
   * Checks whether a Natural object  name is valid for the 
   * given Natural project.
   * 
   * @param validationObjectName
   * @param naturalProject
   * @return
   *   an empty string, if object name is invalid,
   *   or the original object name, if valid.
   */
  public static String getValidatedObjectName(String validationObjectName, INaturalProject naturalProject)
  {
    if ( validationObjectName.trim().equals( "*" ) ) {
      return validationObjectName;
    }
    
    // ENaturalObjectType.ANY checks the name without tying it to one object type.
    return NaturalObject.checkName(
        naturalProject,
        validationObjectName, ENaturalObjectType.ANY ) ? 
            validationObjectName : "";
  }
  
  /**
   * Checks whether a Natural DDM name is valid.
   * 
   * @param validationDdmName
   * @return
   *   an empty string, if DDM name is invalid,
   *   or the original DDM name, if valid.
   */
  public static String getValidatedDdmName(String validationDdmName)
  {
    return getValidatedDdmName( 
        validationDdmName,
        NaturalProject.create( TEMPORARY_PROJECT_NAME ));
  }
  
  /**
   * Checks whether a Natural DDM name is valid for the 
   * given Natural project.
   * 
   * @param validationDdmName
   * @param naturalProject
   * @return
   *   an empty string, if DDM name is invalid,
   *   or the original DDM name, if valid.
   */
  public static String getValidatedDdmName(String validationDdmName, INaturalProject naturalProject)
  {
    // The same wildcard rule as for library and object names applies before the DDM rules.
    if ( validationDdmName.trim().equals( "*" ) ) {
      return validationDdmName;
    }
    
    return NaturalObject.checkDDMName( 
        naturalProject,
        validationDdmName ) ? 
            validationDdmName : "";
  }
}
