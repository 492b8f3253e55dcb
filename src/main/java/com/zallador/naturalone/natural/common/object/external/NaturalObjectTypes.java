package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.NaturalObjectTypesImpl;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

/**
 * This class answers object type specific requests.
 * 
 * @see com.zallador.naturalone.natural.common.object.NaturalObjectTypesImpl
 */
public class NaturalObjectTypes extends NaturalObjectTypesImpl {

  /**
   * protected constructor
   */
  protected NaturalObjectTypes() {
    // Protected, so only subclasses and classes in this package can instantiate it; every method
    // here is static.
    super();
  }

  /**
   * Try to guess the ENaturalObjectType for an IFile by possibly scanning the
   * file's contents.
   * 
   * @param file
   *          the IFile to identify.
   * @return the ENaturalObjectType that guessing showed and that fits best.
   * @see com.zallador.naturalone.natural.common.object.NaturalObjectTypesImpl#getTypeByFile(IFile)
   */
  public static ENaturalObjectType getTypeByFile(IFile file) {
    // These static methods hide the same-named ones in NaturalObjectTypesImpl rather than override
    // them. Each only delegates, so calling through either class gives the same result.
    return NaturalObjectTypesImpl.getTypeByFile(file);
  }

  /**
   * Returns the type image that is associated with the given object type.
   * Type images help users query information about an object.
   * 
   * @param type
   *          the object type for which to retrieve the type image.
   * @return the type image that is associated with the given object type. The
   *         type image that is returned should serve to represent all objects
   *         of the given type in all of UI, excluding those cases, of course,
   *         in which a more specific image is available.
   */
  public static Image getTypeImageByType(ENaturalObjectType type) {
    // The image comes straight from the superclass; nothing in this method allocates or disposes
    // it.
    return NaturalObjectTypesImpl.getTypeImageByType(type);
  }

  /**
   * Answer the ENaturalObjectType for the given type constant in the
   * {@link NaturalObjectImpl} scope. These type constants start with either
   * <code>PAL_</code> or <code>STS_</code>.
   * 
   * @param type
   *          integer representation of a PAL object type.
   * @return the ENaturalObjectType for the given type constant in the
   *         <code>com.zallador.naturalone.natural.common.object</code> scope.
   *         If there is no appropriate object type, then <code>.TYPE_NULL</code>
   *         is returned.
   */
  public static ENaturalObjectType getTypeByPalType(int type) {
    return NaturalObjectTypesImpl.getTypeByPalType(type);
  }

  /**
   * Answer the PAL_* object type for the given ENaturalObjectType.
   * 
   * @param type
   *          the type for which to retrieve the corrsponding PAL type. If a
   *          composite Object is passed as a param, it is mapped to the
   *          appropriate PAL type of the basic object.
   * @return a constant from {@link NaturalObjectImpl}* that corresponds to the
   *         given object type. The following mapping should be in place
   *         (composite types are not considered here):
   *         <ul>
   *         <li><code>NaturalObjectTypes.PROGRAM</code> ->
   *         <code>PAL_PROGRAM</code></li>
   *         <li><code>NaturalObjectTypes.SUBPROGRAM</code> ->
   *         <code>PAL_SUBPROGRAM</code></li>
   *         <li><code>NaturalObjectTypes.SUBROUTINE</code> ->
   *         <code>PAL_SUBROUTINE</code></li>
   *         <li><code>NaturalObjectTypes.HELPROUTINE</code> ->
   *         <code>PAL_HELPROUTINE</code></li>
   *         <li><code>NaturalObjectTypes.COPYCODE</code> ->
   *         <code>PAL_COPYCODE</code></li>
   *         <li><code>NaturalObjectTypes.DDM</code> -> <code>PAL_DDM</code></li>
   *         <li><code>NaturalObjectTypes.PDA</code> -> <code>PAL_PDA</code></li>
   *         <li><code>NaturalObjectTypes.LDA</code> -> <code>PAL_LDA</code></li>
   *         <li><code>NaturalObjectTypes.GDA</code> -> <code>PAL_GDA</code></li>
   *         <li><code>NaturalObjectTypes.PARAMETER</code> ->
   *         <code>PAL_PARAMETER</code></li>
   *         <li><code>NaturalObjectTypes.TEXT</code> -> <code>PAL_TEXT</code></li>
   *         <li><code>NaturalObjectTypes.MAP</code> -> <code>PAL_MAP</code></li>
   *         <li>all tyoes like NaturalObjectTypes.PROGRAM_PDA,
   *         NaturalObjectTypes.SUBPROGRPAM_PDA, etc. ->
   *         <code>PAL_DIALOG</code></li>
   *         <li>all other -> <code>PAL_PROGRAM</code></li>
   *         </ul>
   * @see com.zallador.naturalone.natural.common.object.NaturalObjectTypesImpl#getPalTypeByType(ENaturalObjectType)
   */
  public static int getPalTypeByType(ENaturalObjectType type) {
    return NaturalObjectTypesImpl.getPalTypeByType(type);
  }

  /**
   * Check if catalogs of dialogs are possible with the PAL_SERVER
   * 
   * @param naturalProject
   *          the natural project for which we want to check.
   * @return true if catalogs of dialogs are possible
   */
  public static boolean catalogOfDialogsSupported(
      INaturalProject naturalProject) {
    return NaturalObjectTypesImpl.catalogOfDialogsSupported(naturalProject);
  }

  /**
   * Get the default CATALL sequence
   * 
   * @return the CATALL sequence
   */
  public static String getDefaultCATALLSequence() {
    return NaturalObjectTypesImpl.getDefaultCATALLSequence();
  }

}
