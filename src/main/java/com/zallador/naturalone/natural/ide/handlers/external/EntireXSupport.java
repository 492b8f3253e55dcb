/*
 * Lets other Eclipse plug-ins write Natural sources and resources into the workspace, and look up
 * Natural projects, library folders and the current selection. Each addToWorkspace variant checks
 * its arguments in order and throws IllegalArgumentException on the first bad one. It then creates
 * a Natural source or resource object, sets its lines or bytes, and saves it. Natural, I/O and
 * Eclipse core exceptions are wrapped in AddToWorkspaceException. The name-based variants find the
 * project by name and take a library name of at most eight characters. The folder-based variants
 * take the library from a workspace folder and return the saved file. The class holds no per-call
 * state, so the one instance from getInstance can be shared.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorGroupFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorLibrary;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalProject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalSource;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalResource;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.ide.views.details.IDetailsViewItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Support class for other Eclipse extensions (such as EntireX) to pass Natural sources and
 * resources into the workspace.
 */
public class EntireXSupport
{
    /**
     * Constructor
     */
    private EntireXSupport()
    {
        // not required
    }

    /**
     * Created lazily on the first getInstance call and kept for the rest of the run.
     */
    private static EntireXSupport INSTANCE = null;

    /**
     * Create the EntireXSupport singleton instance.
     * 
     * @return EntireX support
     */
    static public EntireXSupport getInstance()
    {
        // The instance is built on first use rather than at class load, so loading the class alone
        // creates nothing.
        if (INSTANCE == null) INSTANCE = new EntireXSupport();
        return INSTANCE;
    }

    /**
     * Add a text object to the workspace.
     * 
     * @param project project
     * @param library library
     * @param object object
     * @param objectType object type
     * @param sourceLines source lines
     * @param overwrite true shall overwrite an existing source file (if needed), false does not
     *            overwrite an existing source file
     * @throws AddToWorkspaceException exception
     * @deprecated use {@link #addToWorkspace(IFolder, String, ENaturalObjectType, String[], boolean)} instead.
     */
    @Deprecated    
    public void addToWorkspace(String project, String library, String object,
        ENaturalObjectType objectType, String[] sourceLines, boolean overwrite)
        throws AddToWorkspaceException
    {
        INaturalObject naturalObject;

        // Check project
        INaturalProject naturalProject;
        try
        {
            // A null result means no Natural project has this name. That case is turned into an
            // IllegalArgumentException, which the catch below does not intercept, so it reaches
            // the caller unwrapped.
            naturalProject = NaturalProject.getNaturalProject(project);
            if (naturalProject == null) { throw new IllegalArgumentException(
                "the project '" + project + "' has not been found in the workspace"); }
        }
        catch (NaturalProjectException e)
        {
            throw new AddToWorkspaceException(e);
        }

        // Check library
        if (library == null) { throw new IllegalArgumentException(
            "the passed library name must not be null"); }
        // The length check comes before the emptiness check, and both count characters. A name
        // such as "LIBRARY12" (9 characters) is rejected here, and "" passes this check but fails
        // the next one.
        if (library.length() > 8) { throw new IllegalArgumentException(
            "the passed library name exceeds 8 bytes"); }
        if (library.isEmpty()) { throw new IllegalArgumentException(
            "the passed library name must not be empty"); }

        // Check object
        if (object == null) { throw new IllegalArgumentException(
            "the passed object name must not be null"); }
        if (object.isEmpty()) { throw new IllegalArgumentException(
            "the passed object name must not be empty"); }

        // Check object type
        if (objectType == null) { throw new IllegalArgumentException(
            "the passed object type must not be null"); }
        // Only these text-based Natural types are accepted. Any other constant, for example
        // RESOURCE or ANY, is rejected, because the object is later treated as an INaturalSource
        // holding source lines.
        if (objectType != ENaturalObjectType.ADAPTER && objectType != ENaturalObjectType.CLASS
            && objectType != ENaturalObjectType.COMMANDPROCESSOR
            && objectType != ENaturalObjectType.COPYCODE && objectType != ENaturalObjectType.DDM
            && objectType != ENaturalObjectType.DIALOG && objectType != ENaturalObjectType.FUNCTION
            && objectType != ENaturalObjectType.GDA && objectType != ENaturalObjectType.HELPROUTINE
            && objectType != ENaturalObjectType.LDA && objectType != ENaturalObjectType.MAP
            && objectType != ENaturalObjectType.PDA && objectType != ENaturalObjectType.PROGRAM
            && objectType != ENaturalObjectType.SUBPROGRAM
            && objectType != ENaturalObjectType.SUBROUTINE
            && objectType != ENaturalObjectType.TEXT)
        { throw new IllegalArgumentException("the passed object type '" + objectType
            + "' is invalid"); }

        // Check source lines
        if (sourceLines == null) { throw new IllegalArgumentException(
            "the passed source lines must not be null"); }
        if (sourceLines.length == 0) { throw new IllegalArgumentException(
            "the passed source lines are empty"); }
        // Each line is checked for null before anything is created, so a bad array leaves the
        // workspace untouched. The index in the message is zero-based.
        for (int i = 0; i < sourceLines.length; i++)
        {
            if (sourceLines[i] == null) { throw new IllegalArgumentException(
                "the passed source lines are invalid (source line " + i + " is null)"); }
        }

        // Create the object
        try
        {
            // A failure in create, such as an unknown library, surfaces as NaturalLibraryException
            // or NaturalObjectException and is wrapped below.
            naturalObject = NaturalObject
                .create(naturalProject, library, object, objectType);
            // The cast depends on NaturalObject.create returning an INaturalSource for the text
            // types allowed above.
            INaturalSource naturalSource = (INaturalSource) naturalObject;
            naturalSource.setSourceLines(sourceLines);
            // With overwrite false, an existing file is not replaced. Any exception from save is
            // wrapped in AddToWorkspaceException, where callers can query alreadyExistingMessage.
            naturalSource.save(overwrite);
        }
        catch (NaturalLibraryException | NaturalObjectException
               | IOException | CoreException e)
        {
            throw new AddToWorkspaceException(e);
        }
    }

    /**
     * Add a resource to the workspace.
     * 
     * @param project project
     * @param library library
     * @param object object
     * @param contents contents
     * @param overwrite true shall overwrite an existing source file (if needed), false does not
     *            overwrite an existing source file
     * @throws AddToWorkspaceException exception
     * @deprecated use {@link #addToWorkspace(IFolder, String, byte[], boolean)} instead.
     */
    @Deprecated    
    public void addToWorkspace(String project, String library, String object,
        byte[] contents, boolean overwrite) throws AddToWorkspaceException
    {
        // Check project
        INaturalProject naturalProject;
        try
        {
            // As in the source variant, a missing project becomes an unwrapped
            // IllegalArgumentException, while a lookup failure becomes AddToWorkspaceException.
            naturalProject = NaturalProject.getNaturalProject(project);
            if (naturalProject == null) { throw new IllegalArgumentException(
                "the project '" + project + "' has not been found in the workspace"); }
        }
        catch (NaturalProjectException e)
        {
            throw new AddToWorkspaceException(e);
        }

        // Check library
        if (library == null) { throw new IllegalArgumentException(
            "the passed library name must not be null"); }
        // A library name over eight characters is rejected before the emptiness check.
        if (library.length() > 8) { throw new IllegalArgumentException(
            "the passed library name exceeds 8 bytes"); }
        if (library.isEmpty()) { throw new IllegalArgumentException(
            "the passed library name must not be empty"); }

        // Check object
        if (object == null) { throw new IllegalArgumentException(
            "the passed resource name must not be null"); }
        if (object.isEmpty()) { throw new IllegalArgumentException(
            "the passed resource name must not be empty"); }

        // Check resource
        if (contents == null) { throw new IllegalArgumentException(
            "the passed resource contents must not be null"); }
        // An empty byte array counts as invalid, so a zero-length resource cannot be written
        // through this method.
        if (contents.length == 0) { throw new IllegalArgumentException(
            "the passed resource contents is empty"); }

        // The object name is used as given, with no extension added, so "res1.gif" becomes a
        // resource named "res1.gif".
        try
        {
            // Create the object
            INaturalResource naturalResource = NaturalResource.create(naturalProject, library, object);
            naturalResource.setContents(contents);
            naturalResource.save(overwrite);
        }
        catch (NaturalLibraryException | NaturalObjectException
               | IOException | CoreException e)
        {
            throw new AddToWorkspaceException(e);
        }
    }

    /**
     * Add a text object to the workspace.
     * 
     * @param folder destination folder
     * @param sourceName source name (without extension)
     * @param objectType object type
     * @param sourceLines source lines
     * @param overwrite true shall overwrite an existing source file (if needed), false does not
     *            overwrite an existing source file
     * @return the created file
     * @throws AddToWorkspaceException exception
     */
    public IFile addToWorkspace(IFolder folder, String sourceName,
        ENaturalObjectType objectType, String[] sourceLines, boolean overwrite)
        throws AddToWorkspaceException
    {
        // Assigned only inside the inner try, whose catch always throws, so it is set whenever it
        // is used below.
        INaturalLibrary folderNaturalLibrary;

        try
        {
            // Check folder
            if (folder == null) { throw new IllegalArgumentException(
                "the passed destination folder must not be null"); }
            // These argument exceptions are thrown inside the outer try. Its catch list does not
            // include IllegalArgumentException, so they reach the caller as they are.
            IProject project = folder.getProject();
            if (project == null) { throw new IllegalArgumentException(
                "the project of the passed destination folder '"
                    + folder.getName() + "' can not be found in the workspace"); }
            try
            {
                // The folder may be a library folder or a folder within a library. If it is
                // neither, the NaturalLibraryException is turned into an IllegalArgumentException
                // instead of an AddToWorkspaceException.
                folderNaturalLibrary = NaturalLibrary.create(folder);
            }
            catch (NaturalLibraryException e)
            {
                throw new IllegalArgumentException("the passed destination folder '"
                    + folder.getName() + "' is no Naturtal library or Natural library folder");
            }

            // Check source name
            if (sourceName == null) { throw new IllegalArgumentException(
                "the passed source name must not be null"); }
            try
            {
                // Validates the name against the project's rules for the given object type. The
                // validation error is replaced by a generic message, so its own details are not
                // passed on.
                NaturalObject.validate(NaturalProject.getNaturalProject(project),
                    sourceName, objectType);
            }
            catch (NaturalObjectException e)
            {
                throw new IllegalArgumentException("the passed source name is invalid");
            }

            // Check source lines
            if (sourceLines == null) { throw new IllegalArgumentException(
                "the passed source lines must not be null"); }
            if (sourceLines.length == 0) { throw new IllegalArgumentException(
                "the passed source lines are empty"); }
            for (int i = 0; i < sourceLines.length; i++)
            {
                if (sourceLines[i] == null) { throw new IllegalArgumentException(
                    "the passed source lines are invalid (source line " + i + " is null)"); }
            }

            // The target file is placed in the library's folder for this object type, which may
            // differ from the passed folder. Its name is the source name plus "." plus the type's
            // extension, so "O1" for a PROGRAM becomes "O1." followed by
            // ENaturalObjectType.PROGRAM.getExt().
            INaturalSource naturalSource = NaturalSource
                .create(folderNaturalLibrary.getAppropriateFolder(folder, objectType).getFile(sourceName + "." + objectType.getExt()));
            naturalSource.setSourceLines(sourceLines);
            naturalSource.save(overwrite);
            
            // Returns the workspace file that save wrote.
            return naturalSource.getFile();
        }
        catch (NaturalLibraryException | NaturalObjectException
               | IOException | CoreException e)
        {
            throw new AddToWorkspaceException(e);
        }
    }

    /**
     * Add a resource to the workspace.
     * 
     * @param folder destination folder
     * @param fileName file name (with or without extension)
     * @param contents contents
     * @param overwrite true shall overwrite an existing source file (if needed), false does not
     *            overwrite an existing source file
     * @return the created file
     * @throws AddToWorkspaceException exception
     */
    public IFile addToWorkspace(IFolder folder, String fileName,
        byte[] contents, boolean overwrite) throws AddToWorkspaceException
    {
        // The flow matches the text-source variant, except that no name validation is done and the
        // file name is not given an extension.
        INaturalLibrary folderNaturalLibrary;

        try
        {
            // Check folder
            if (folder == null) { throw new IllegalArgumentException(
                "the passed destination folder must not be null"); }
            IProject project = folder.getProject();
            if (project == null) { throw new IllegalArgumentException(
                "the project of the passed destination folder '"
                    + folder.getName() + "' can not be found in the workspace"); }
            try
            {
                // A folder that is not part of a Natural library becomes an
                // IllegalArgumentException, not an AddToWorkspaceException.
                folderNaturalLibrary = NaturalLibrary.create(folder);
            }
            catch (NaturalLibraryException e)
            {
                throw new IllegalArgumentException("the passed destination folder '"
                    + folder.getName() + "' is no Naturtal library or Natural library folder");
            }

            // Check object
            if (fileName == null) { throw new IllegalArgumentException(
                "the passed resource name must not be null"); }
            if (fileName.isEmpty()) { throw new IllegalArgumentException(
                "the passed resource name must not be empty"); }

            // Check resource
            if (contents == null) { throw new IllegalArgumentException(
                "the passed resource contents must not be null"); }
            if (contents.length == 0) { throw new IllegalArgumentException(
                "the passed resource contents is empty"); }

            // Resources go into the library's RESOURCE folder, under fileName exactly as passed.
            INaturalResource naturalResource = NaturalResource.create(
                folderNaturalLibrary.getAppropriateFolder(folder, ENaturalObjectType.RESOURCE).getFile(fileName));
            naturalResource.setContents(contents);
            naturalResource.save(overwrite);
            
            return naturalResource.getFile();
        }
        catch (NaturalLibraryException | NaturalObjectException
               | IOException | CoreException e)
        {
            throw new AddToWorkspaceException(e);
        }
    }
    
    /**
     * Optional support for EntireX: returns the Natural Projects in the workspace.
     * @return Natural Projects
     */
    public INaturalProject[] getNaturalProjects()
    {
        // Delegates directly, so the result reflects the workspace at the time of the call.
        return NaturalProject.getNaturalProjects();
    }

    /**
     * Optional support for EntireX: finds the given Natural Project by name.
     * @param naturalProjectName NaturalProject name
     * @return NaturalProject or null, if not found
     */
    public INaturalProject getNaturalProjectByName(String naturalProjectName)
    {
        if (naturalProjectName == null) { throw new IllegalArgumentException("the Natural project name must not be null"); }

        // A linear search that returns the first project whose name matches exactly, with case
        // significant. If no project matches, the result is null.
        INaturalProject[] naturalProjects = NaturalProject.getNaturalProjects();
        for (INaturalProject current : naturalProjects)
        {
            if (current.getName().equals(naturalProjectName)) { return current; }
        }
        return null;
    }

    /**
     * Test method for the workspace API.
     */
    private void testNewApi()
    {
        // Source text that starts with a Natural source header block and ends with END, used for
        // every test object below.
        final String[] SOURCE_LINES = new String[] {
            "* >Natural Source Header 000000",
            "* :Mode R",
            "* :CP ISO_8859-1:1987",
            "* :LineIncrement 10",
            "* <Natural Source Header",
            "END" };
        try
        {
            // These calls share one try block, so the first call that fails skips the calls after
            // it.
            addToWorkspace("GM1", "LI1", "O1", ENaturalObjectType.PROGRAM, SOURCE_LINES, true);
            addToWorkspace("GM1", "LI2", "O1", ENaturalObjectType.PROGRAM, SOURCE_LINES, true);
            addToWorkspace("GM1", "LI2", "O2", ENaturalObjectType.PROGRAM, SOURCE_LINES, true);
            addToWorkspace("GM1", "LI3", "O1", ENaturalObjectType.SUBPROGRAM, SOURCE_LINES, true);
        }
        catch (AddToWorkspaceException e)
        {
            // An AddToWorkspaceException is shown only when it reports an already-existing object.
            // Other wrapped failures are dropped without a message.
            String message = e.alreadyExistingMessage();
            if (message != null) this.displayError(message);
        }
        catch (IllegalArgumentException e)
        {
            this.displayError(e.getMessage());
        }
        // Arbitrary test bytes written as the contents of each test resource.
        final byte[] TEST_RESOURCE_CONTENTS_DSS_UNICODE
          = { 65, 49, 50, 51, 52, 53, 54, 55, 56, 90 };
        try
        {
            // The first call does not overwrite and the others do. Running the test a second time
            // can therefore stop at the first call with an already-exists error.
            addToWorkspace("NEWPROJECT", "NP1", "res1.gif", TEST_RESOURCE_CONTENTS_DSS_UNICODE, false);
            addToWorkspace("NEWPROJECT", "NP1", "res2.gif", TEST_RESOURCE_CONTENTS_DSS_UNICODE, true);
            addToWorkspace("NEWPROJECT", "NP1", "res3.gif", TEST_RESOURCE_CONTENTS_DSS_UNICODE, true);
            addToWorkspace("NEWPROJECT", "NP2", "res4.gif", TEST_RESOURCE_CONTENTS_DSS_UNICODE, true);
        }
        catch (AddToWorkspaceException e)
        {
            String message = e.alreadyExistingMessage();
            if (message != null) this.displayError(message);
        }
        catch (IllegalArgumentException e)
        {
            this.displayError(e.getMessage());
        }
    }

    private void displayError(String message)
    {
        // Opens a modal error box on the active workbench window's shell. SWT requires this to run
        // on the UI thread.
        MessageBox sampleError = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR);
        sampleError.setText("Exx");
        sampleError.setMessage(message);
        sampleError.open();
    }

    /**
     * @param selection Selection
     * @return the selected objects, or an empty array
     */
    private Object[] getSelectedObjects(ISelection selection)
    {
        // An empty selection or one that is not structured yields an empty array, so callers can
        // loop without null checks.
        if (!selection.isEmpty() && selection instanceof IStructuredSelection)
        {
            IStructuredSelection isSelection = (IStructuredSelection) selection;
            return isSelection.toArray();
        }
        return new Object[0];
    }

    /**
     * Get selected subprograms.
     *
     * @param event event
     * @return the selected files, or the subprograms of the first selected library folder
     */
    public IFile[] getSelectedSubprograms(final ExecutionEvent event)
    {
        // Each selected element is reduced to an IFile or IFolder before it is classified. A
        // Natural library folder ends the search at once.
        final Object[] selectedObjects = getSelectedObjects(HandlerUtil.getCurrentSelection(event));
        List<IFile> fileList = new ArrayList<IFile>();
        for (Object selectedObject : selectedObjects)
        {
            Object current = selectedObject;
            // Details-view items are first replaced by their adapted model object, so the
            // navigator checks below also apply to them.
            if (current instanceof IDetailsViewItem)
            {
                current = ((IDetailsViewItem) current).getAdapter(Object.class);
            }
            // Navigator wrappers are unwrapped to their workspace file or folder. Libraries and
            // group folders both become IFolder.
            if (current instanceof INaturalNavigatorNaturalSource)
            {
                current = ((INaturalNavigatorNaturalSource) current).getFile();
            }
            else if (current instanceof INaturalNavigatorLibrary)
            {
                current = ((INaturalNavigatorLibrary) current).getFolder();
            }
            else if (current instanceof INaturalNavigatorGroupFolder)
            {
                current = ((INaturalNavigatorGroupFolder) current).getFolder();
            }
            // The first selected folder that is a Natural library returns all its subprograms
            // immediately, and files collected from earlier elements are discarded. For example,
            // the selection [fileA, libraryFolder] yields only the library's subprograms.
            if (current instanceof IFolder)
            {
                try
                {
                    INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) current);
                    return naturalLibrary.getFilesByType(ENaturalObjectType.SUBPROGRAM);
                }
                catch (NaturalLibraryException e)
                {
                    // A folder that is not a Natural library is logged and skipped. It is not an
                    // IFile, so nothing is added for it.
                    NaturalLog.logError(e);
                }
            }
            // Selected files are collected whatever their object type.
            if (current instanceof IFile)
            {
                fileList.add((IFile) current);
            }
        }
        // The result is empty when nothing usable is selected.
        return fileList.toArray(new IFile[0]);
    }

    /**
     * Get selected natural project.
     *
     * @param event event
     * @return Natural Project or null
     */
    public INaturalProject getSelectedNaturalProject(final ExecutionEvent event)
    {
        final Object[] selectedObjects = getSelectedObjects(HandlerUtil.getCurrentSelection(event));
        // A project is reported only when exactly one element is selected, so a multiple or empty
        // selection yields null.
        if (selectedObjects.length != 1) return null;
        Object current = selectedObjects[0];
        // A navigator project node or a details-view item is turned into the underlying object,
        // which must then be an IProject.
        if (current instanceof INaturalNavigatorNaturalProject)
        {
            current = ((INaturalNavigatorNaturalProject) current).getProject();
        }
        else if (current instanceof IDetailsViewItem)
        {
            current = ((IDetailsViewItem) current).getAdapter(Object.class);
        }
        if (current instanceof IProject)
        {
            // A selected Eclipse project without the Natural nature yields null rather than a
            // lookup failure.
            if (!NaturalProject.isNaturalProject((IProject) current)) return null;
            return NaturalProject.getNaturalProject((IProject) current);
        }
        return null;
    }

    /**
     * @param naturalProject NaturalProject
     * @return library folders
     */
    public IFolder[] getLibraryFolders(final INaturalProject naturalProject)
    {
        ArrayList<IFolder> folderList = new ArrayList<IFolder>();
        // Gathers the folders of every library in the project.
        INaturalLibrary[] libraries =
                naturalProject.getNaturalLibraries(true);
        for (INaturalLibrary current : libraries)
        {
            // A library can consist of several folders. Only folders that are neither subfolders
            // nor group-name folders are kept, which leaves the top-level library folders.
            IFolder[] folders = current.getFolders(null, ENaturalObjectType.ANY);
            for (IFolder folder : folders)
            {
                if (!NaturalLibrary.isSubFolder(folder)
                        && !NaturalLibrary.isGroupNameFolder(folder))
                {
                    folderList.add(folder);
                }
            }
        }
        return folderList.toArray(new IFolder[folderList.size()]);
    }

    /**
     * Get subprograms of library.
     * @param naturalProject NaturalProject
     * @param library library
     *
     * @return already existing subprograms
     */
    public IFile[] getSubprograms(INaturalProject naturalProject, IFolder library)
    {
        INaturalLibrary[] libraries =
            naturalProject.getNaturalLibraries(true);
        for (INaturalLibrary current : libraries)
        {
            // A library is matched by comparing its name with the folder's name, not by folder
            // identity. The first library with that name wins.
            if (current.getName().equals(library.getName()))
            {
                // Returns the library's subprogram files. If no library matches, an empty array is
                // returned below.
                return current.getObjectFiles(ENaturalObjectType.SUBPROGRAM);
            }
        }
        return new IFile[0];
    }

    /**
     * Returns whether or not all passed files are located in the same folder.
     *
     * @param subPrograms SubPrograms
     * @return whether all files are in the same folder
     */
    public boolean isValid(IFile[] subPrograms)
    {
        // Null or empty input is reported as not valid. A single file is always valid.
        if (subPrograms == null || subPrograms.length == 0) return false;
        // The parent directory of the first file's file-system location is the reference path, so
        // files in /ws/P/LIB/a.NSN and /ws/P/LIB/b.NSN give equal paths.
        IPath cmp = subPrograms[0].getLocation().removeLastSegments(1);
        for (IFile current : subPrograms)
        {
            // Any file whose parent location differs ends the check with false.
            if (!cmp.equals(current.getLocation().removeLastSegments(1)))
                return false;
        }
        return true;
    }
}
