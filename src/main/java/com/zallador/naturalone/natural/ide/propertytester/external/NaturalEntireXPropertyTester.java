/*
 * Decides whether EntireX generation is offered for a workspace resource by answering the single
 * property isEntireXGenerationPermitted. The receiver's resource kind picks the check. A file must
 * load as a Natural source object of type SUBPROGRAM. A folder must be a Subprograms folder inside
 * the library root folder, or a valid Natural library. A project must be a Natural project.
 * Unknown property names and other receivers yield false, and the args and expected value are
 * passed along but never read.
 */
package com.zallador.naturalone.natural.ide.propertytester.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class NaturalEntireXPropertyTester extends PropertyTester {

    private static final String IS_ENTIREX_GENERATION_PERMITTED = "isEntireXGenerationPermitted";

    /**
     * Test property from the receiver with a given value.
     * 
     * @param receiver the receiver
     * @param property the property to test
     * @param args args to the property (arguments are not used)
     * @param expectedValue the expected value
     * @return the result of the property test
     */

    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Property names are compared exactly and case-sensitively, so the name declared for this
        // tester must match the constant character for character.
        if (property.equals(IS_ENTIREX_GENERATION_PERMITTED)) {
            return isEntireXGenerationPermitted(receiver, args, expectedValue);
        }

        return false;
    }

    /**
     * Dispatches on the receiver's resource kind; any object that is not a file, folder or project
     * falls through to false.
     */
    private boolean isEntireXGenerationPermitted(Object receiver, Object[] args, Object expectedValue) {

        if (receiver instanceof IFile) {
            return isSubprogramFile(receiver, args, expectedValue);
        }

        if (receiver instanceof IFolder) {
            return isValidFolder(receiver, args, expectedValue);
        }

        if (receiver instanceof IProject) {
            return isNaturalProject(receiver, args, expectedValue);
        }
        return false;
    }

    /**
     * A file passes only if three steps all succeed: it converts to a Natural object, that object
     * is a source rather than another object kind, and its type is SUBPROGRAM. A program source,
     * for example, fails the type check.
     */
    private boolean isSubprogramFile(Object receiver, Object[] args, Object expectedValue) {

        INaturalObject naturalObject = getNaturalObject(receiver, args, expectedValue);
        if (naturalObject == null) {
            return false;
        }

        if (!(naturalObject instanceof INaturalSource)) {
            return false;
        }

        if (naturalObject.getType() != ENaturalObjectType.SUBPROGRAM) {
            return false;
        }

        return true;
    }

    /**
     * A folder is accepted if any one of the three checks holds. The Subprograms-name check comes
     * first and needs no library creation.
     */
    private boolean isValidFolder(Object receiver, Object[] args, Object expectedValue) {
        if (isNaturalLibrarySubprogramfolder(receiver, args, expectedValue)) {
            return true;
        }
        if (isNaturalLibrarySrcfolder(receiver, args, expectedValue)) {
            return true;
        }
        if (isNaturalLibrary(receiver, args, expectedValue)) {
            return true;
        }
        return false;
    }

    private boolean isNaturalProject(Object receiver, Object[] args, Object expectedValue) {

        if (!(receiver instanceof IProject)) {
            return false;
        }

        return NaturalProject.isNaturalProject((IProject) receiver);
    }

    /**
     * Runs the library check first, which guarantees that the receiver is an IFolder before the
     * cast in the SRC-folder test.
     */
    private boolean isNaturalLibrarySrcfolder(Object receiver, Object[] args, Object expectedValue) {

        if (!isNaturalLibrary(receiver, args, expectedValue)) {
            return false;
        }

        if (!NaturalLibrary.isSRCFolder((IFolder) receiver)) {
            return false;
        }

        return true;
    }

    /**
     * Accepts any folder named Subprograms, ignoring case (so SUBPROGRAMS also passes), that lies
     * within the library root folder of a Natural project; it does not itself require the parent
     * folder to be a valid library.
     */
    private boolean isNaturalLibrarySubprogramfolder(Object receiver, Object[] args, Object expectedValue) {

        if (!(receiver instanceof IFolder)) {
            return false;
        }

        INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder) receiver).getProject());
        if (naturalProject == null) {
            return false;
        }

        if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) receiver)) {
            return false;
        }

        if (((IFolder) receiver).getName().equalsIgnoreCase("Subprograms")) {
            return true;
        }

        return false;
    }

    private boolean isNaturalLibrary(Object receiver, Object[] args, Object expectedValue) {
        if (!(receiver instanceof IFolder)) {
            return false;
        }

        INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder) receiver).getProject());
        if (naturalProject == null) {
            return false;
        }

        if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) receiver)) {
            return false;
        }

        // The name must satisfy the project's library naming rules before the more expensive
        // creation step.
        if (!NaturalLibrary.checkName(naturalProject, ((IFolder) receiver).getName())) {
            return false;
        }

        // Creating the library serves as the final validation. The created object is discarded,
        // and any exception means the folder is not a library.
        try {
            NaturalLibrary.create((IFolder) receiver);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Returns null for non-files and whenever either factory exception is thrown, so callers can
     * treat null simply as not a Natural object.
     */
    private INaturalObject getNaturalObject(Object receiver, Object[] args, Object expectedValue) {
        if (!(receiver instanceof IFile)) {
            return null;
        }
        try {
            return NaturalObject.create((IFile) receiver);
        } catch (NaturalObjectException e) {
            return null;
        } catch (NaturalLibraryException e) {
            return null;
        }
    }
}
