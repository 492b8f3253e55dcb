/*
 * Supplies a workspace selection tree for Natural projects, listing each element's children
 * according to the depth mode set with setLimitTreeDepth. At the workspace level it lists
 * projects. Below a Natural project the mode chooses libraries, library folders, plain folders
 * under a synthetic root node, or, by default, folders plus Natural sources and resources filtered
 * by type, extension and wildcard. When built on a library folder, the first expansion of that
 * library lists only its top-level folders and narrows later folder listings; dispose re-arms
 * this. getElements and hasChildren call getChildren, so both can trigger that step.
 */
package com.zallador.naturalone.natural.ide.dialogs.selection;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This content provider can be used for workspace selection dialog.
 * The structure of the content provider tree is limited to
 * the Natural application folder.
 */
public class NaturalSelectionContentProviderImpl implements ITreeContentProvider
{
    /**
     * Used only by the constructor to derive rootNatlib.
     */
    private IContainer inputContainer = null;
    /**
     * Together with showNaturalProjectsOnly decides which projects appear at the workspace level.
     */
    private boolean showClosedProjects = true;
    private boolean showNaturalProjectsOnly = true;

    //show all selectable elements
    public final static int SHOWALL = 0;
    //show the selectable proects
    public final static int SHOWPROJECTSONLY = 1;
    //show the selectable libraries
    public final static int SHOWLIBRARIESONLY = 2;
    //show the selectable library folders. When set, show only library folders
    //if no set, show all selectable resources from all library folders
    public final static int SHOWLIBRARYFOLDERSONLY = 3;
    //shows the selectable folders
    public final static int SHOWFOLDERSONLY = 4;

    //limit the tree depth
    private int limitTreeDepth = SHOWALL;

    //source object types selection restriction
    private ENaturalObjectType[] srcSelectionRestriction;
    //resource file ext. selection restriction with name of connected PC file ext.
    private Hashtable<String, String> resSelectionRestriction;

    //restriction for subfolder below library
    private boolean setSubfolder = true;
    //natural library of root folder to set subfolder below library
    private INaturalLibrary rootNatlib = null;
    //all folders below natural library to set subfolder
    private IFolder[] libFolders;
 
    /**
     * Synthetic node that getChildren creates in SHOWFOLDERSONLY mode at project level; getParent
     * returns it for items directly under a project or its Natural container, so it stays null
     * until that expansion has happened.
     */
    private NaturalSelectionRootNode rootNode = null;
    //wildcard selection result
    private Pattern wildcardPattern = null;

    /**
     * Creates a new NaturalSelectionContentProviderImpl
     */
    public NaturalSelectionContentProviderImpl()
    {
        this.setSubfolder = true;
    }

    /**
     * Creates a new NaturalSelectionContentProviderImpl
     */
    public NaturalSelectionContentProviderImpl(IContainer aInputContainer)
    {
        // When the container is a folder that forms a Natural library, that library becomes the
        // root library, which confines later listings to its own folders and objects; otherwise
        // rootNatlib stays null and no such restriction applies.
        this.inputContainer = aInputContainer;
        this.rootNatlib = null;
        if (aInputContainer instanceof IFolder)
        {
            try
            {
                this.rootNatlib = NaturalLibrary.create((IFolder)this.inputContainer);
            }
            catch (NaturalLibraryException e)
            {
                this.rootNatlib = null;
            }
        }
        this.setSubfolder = true;
    }

    public void dispose()
    {
        // Re-arms the one-time library subfolder expansion in getChildren, so a reused provider
        // starts over.
        this.setSubfolder = true;
    }

    /**
     * Adds all relevant folders into the tree
     * @param naturalProject the Natural project of the container
     * @param container the container to expand
     * @param children list the found folders are added to
     */
    private void addFolders(INaturalProject naturalProject, IContainer container, ArrayList<Object> children)
    {
        //no folder on top level of a project with root folder
        if (container instanceof IProject && naturalProject.getProjectStructure().getRootFolder().length() > 0)
        {
            // With a configured root folder, the project's own top level is replaced by the
            // Natural project container, so listing starts there.
            container = naturalProject.getContainer();
        }
        //verify folder belongs to project, not to libraries outside project
        if (((container.getFullPath().toString() + "/")).startsWith((naturalProject.getContainer().getFullPath().toString() + "/")))
        {
            // Reached only when the container path plus a slash starts with the project container
            // path plus a slash: /P/src/lib/ passes under /P/src/, but /P/srcx/ does not, which
            // keeps out library folders outside the project.
            try
            {
                // Only direct subfolders are collected and files are ignored; a CoreException from
                // members() ends the listing with whatever was added so far.
                IResource[] members = container.members();
                for (IResource member : members)
                {
                    if (member instanceof IFolder)
                    {
                        //fill only if it is a library or definied as library
                        if (this.limitTreeDepth == SHOWLIBRARYFOLDERSONLY)
                        {
                            // In library-folder mode a folder stays if it forms a Natural library
                            // or, failing that, if the project structure declares it a library
                            // folder.
                            boolean isLibFolder = true;;
                            try
                            {
                                NaturalLibrary.create((IFolder)member);
                            }
                            catch (NaturalLibraryException e)
                            {
                                if (!naturalProject.getProjectStructure().containsLibraryFolder((IFolder)member))
                                {
                                	isLibFolder = false;
                                }
                            }
                            if(!isLibFolder)
                            	continue;
                        }

                        children.add(member);
                    }
                }
            }
            catch (CoreException e)
            {
            }
        }
    }
    
    public Object[] getChildren(Object element)
    {
        // Returns an empty array when there is no workspace root, for containers outside a Natural
        // project, for inaccessible containers, and for any element that is not a workspace, a
        // container or a root node.
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        if (workspaceRoot == null)
        {
            return new Object[0];
        }

        if (element instanceof IWorkspace)
        {
            // Projects are read from the root of the element passed in, not from the workspace
            // root fetched above.
            IProject[] allProjects = ((IWorkspace) element).getRoot().getProjects();

            // Projects shown: all of them when closed ones are shown and the Natural filter is
            // off, only Natural projects when the filter is on, otherwise only open projects.
            if (showClosedProjects && !showNaturalProjectsOnly)
            {
                return allProjects;
            }
            else if (showNaturalProjectsOnly)
            {
                ArrayList<IProject> accessibleProjects = new ArrayList<IProject>();
                for (int i = 0; i < allProjects.length; i++)
                {
                    // A project qualifies when a Natural project can be obtained for it, whatever
                    // the closed-project setting.
                    if (NaturalProject.getNaturalProject(allProjects[i]) != null)
                    {
                        accessibleProjects.add(allProjects[i]);
                    }
                }
                return accessibleProjects.toArray();
            }
            else 
            {
                ArrayList<IProject> accessibleProjects = new ArrayList<IProject>();
                for (int i = 0; i < allProjects.length; i++)
                {
                    if (allProjects[i].isOpen())
                    {
                        accessibleProjects.add(allProjects[i]);
                    }
                }
                return accessibleProjects.toArray();
            }
        }
        else if (element instanceof IContainer)
        {
            IContainer container = (IContainer) element;
            // Closed or missing containers fall through to the empty result at the end of the
            // method.
            if (container.isAccessible())
            {
                ArrayList<Object> children = new ArrayList<Object>();
                // Containers outside a Natural project have no children in any mode.
                INaturalProject naturalProject = NaturalProject.getNaturalProject(container.getProject());
                if (naturalProject == null)
                    return new Object[0];
                switch (this.limitTreeDepth)
                {
                    // Projects become leaves, so the tree stops at the project level.
                    case SHOWPROJECTSONLY:
                        return new Object[0];
                    // Libraries appear only directly under the project or its Natural container;
                    // expanding a library folder yields nothing, so libraries are leaves.
                    case SHOWLIBRARIESONLY:
                        //only libraries below project if project or no folder selectable
                        if (container instanceof IProject ||
                            ((container.getFullPath().toString() + "/")).equals((naturalProject.getContainer().getFullPath().toString() + "/")))
                        {
                            INaturalLibrary[] aNaturalLibraries = naturalProject.getNaturalLibraries();
                            for (INaturalLibrary naturalLibrary : aNaturalLibraries)
                            {
                                children.add(naturalLibrary.getFolder());
                            }
                        }
                        break;
                    // Uses the same root-folder redirection and in-project prefix check as
                    // addFolders, with the library filter always active.
                    case SHOWLIBRARYFOLDERSONLY:
                    {
                        //only library or defined library folders allowed
                        //no folder on top level of a project with root folder
                        if (container instanceof IProject && naturalProject.getProjectStructure().getRootFolder().length() > 0)
                        {
                            container = naturalProject.getContainer();
                        }
                        //verify folder belongs to project, not to libraries outside project
                        if (((container.getFullPath().toString() + "/")).startsWith((naturalProject.getContainer().getFullPath().toString() + "/")))
                        {
                            try
                            {
                                IResource[] members = container.members();
                                for (IResource member : members)
                                {
                                    if (member instanceof IFolder)
                                    {
                                    	boolean isLibFolder = true;;
                                        if (this.limitTreeDepth == SHOWLIBRARYFOLDERSONLY)
                                        {
                                            try
                                            {
                                                NaturalLibrary.create((IFolder)member);
                                            }
                                            catch (NaturalLibraryException e)
                                            {
                                                if (!naturalProject.getProjectStructure().containsLibraryFolder((IFolder)member))
                                                {
                                                	isLibFolder = false;
                                                }
                                            }
                                        }
										if (isLibFolder)
										{
                                            children.add(member);
										}
                                    }
                                }
                            }
                            catch (CoreException e)
                            {
                            }
                        }
                    }
                        break;
                    // At top level one synthetic root node wraps the container, and its folders
                    // are listed when that node is expanded; deeper containers list their
                    // subfolders directly.
                    case SHOWFOLDERSONLY:
                    {
                        //no folders on top level of project if project or no folder selectable
                        if (container instanceof IProject ||
                            ((container.getFullPath().toString() + "/")).equals((naturalProject.getContainer().getFullPath().toString() + "/")))
                        {
                            // A new node is created on each such expansion, so getParent refers to
                            // the most recent one.
                            this.rootNode = new NaturalSelectionRootNode(container);
                            children.add(this.rootNode);
                        }
                        else
                        {
                            //if limit tree to folder - fill tree with folder and fix it
                            this.addFolders(naturalProject, container, children);
                        }
                        break;
                    }
                    // Default mode, for SHOWALL and any value outside the constants, lists
                    // folders, sources and resources.
                    default:
                        try
                        {
                            //check for library
                            if (this.setSubfolder &&
                                    container instanceof IFolder &&
                                    this.limitTreeDepth != NaturalSelectionContentProviderImpl.SHOWPROJECTSONLY &&
                                    this.limitTreeDepth != NaturalSelectionContentProviderImpl.SHOWLIBRARIESONLY)
                            {
                                // While armed, a folder whose library has the same name as the
                                // root library is expanded specially, once.
                                INaturalLibrary aNatlib = null;
                                try
                                {
                                    aNatlib = NaturalLibrary.create((IFolder)container);
                                }
                                catch (NaturalLibraryException e)
                                {
                                    aNatlib = null;
                                }
                                //if in root library only subfolder from library folders
                                if (aNatlib != null &&
                                    this.rootNatlib != null &&
                                    aNatlib.getName().equals(this.rootNatlib.getName()))
                                {
                                    // The library's folders are kept in the field because later
                                    // calls use them to decide which subfolders to show.
                                    this.libFolders = this.rootNatlib.getFolders(null);
                                    //find minimum segment count from libraries
                                    int minSegment = container.getFullPath().segmentCount();
                                    for (int ii = 0; ii < this.libFolders.length; ii++)
                                    {
                                        if (this.libFolders[ii].getFullPath().segmentCount() < minSegment)
                                        {
                                            minSegment = this.libFolders[ii].getFullPath().segmentCount();
                                        }
                                    }
                                    //get all subfolder below all libraries with min segment
                                    ArrayList<IContainer> rootFolder = new ArrayList<IContainer>(2);
                                    IContainer reducePath;
                                    int red;
                                    // Example: container /P/X/LIB has 3 segments, and library
                                    // folders /P/X/LIB (3) and /P/Y/Z/LIB (4) keep the minimum at
                                    // 3; the second climbs one parent to /P/Y/Z, so the children
                                    // are /P/X/LIB and /P/Y/Z.
                                    for (int ii = 0; ii < this.libFolders.length; ii++)
                                    {
                                        red = this.libFolders[ii].getFullPath().segmentCount() - minSegment;
                                        //get reduce path
                                        reducePath = this.libFolders[ii];
                                        // Walks up red parents; red is zero for folders already at
                                        // the minimum depth.
                                        for (int ir = 0; ir < red; ir++)
                                        {
                                            reducePath = reducePath.getParent();
                                        }
                                        //set only if not in list
                                        if (!rootFolder.contains(reducePath))
                                        {
                                            rootFolder.add(reducePath);
                                        }
                                    }
                                    //set subfolder below library (from libraries)
                                    for (int ii = 0; ii < rootFolder.size(); ii++)
                                    {
                                        children.add(rootFolder.get(ii));
                                    }
                                    // Disarmed after one use; the break leaves the switch, so none
                                    // of the container's own members are listed on this call.
                                    this.setSubfolder = false;
                                    break;
                                }
                            }
                            // Normal listing; a CoreException ends it with the children gathered
                            // so far.
                            IResource[] members = container.members();
                            for(int i=0; i < members.length; i++)
                            {
                                if (this.limitTreeDepth != NaturalSelectionContentProviderImpl.SHOWPROJECTSONLY)
                                {
                                    if (members[i] instanceof IFolder)
                                    {
                                        IFolder aFolder = (IFolder) members[i];

                                        //if root library only subfolders
                                        if (this.rootNatlib != null && this.libFolders != null)
                                        {
                                            for (int ii = 0; ii < this.libFolders.length; ii++)
                                            {
                                                if (this.libFolders[ii].getFullPath().matchingFirstSegments(aFolder.getFullPath()) == aFolder.getFullPath().segmentCount())
                                                {
                                                    //match - set subfolder
                                                    children.add(members[i]);
                                                    break; //next subfolder
                                                }
                                            }
                                        }
                                        else
                                        {
                                            children.add(members[i]);
                                        }
                                    }
                                    else if (members[i] instanceof IFile)
                                    {
                                        //NATURAL resources (shown only if defined in the selection restriction)
                                        if (this.resSelectionRestriction != null)
                                        {
                                            // Resource files need a restriction table containing
                                            // the lower-cased file extension, so the table's keys
                                            // must be lower case to match.
                                            if (members[i].getFileExtension() != null &&
                                                this.resSelectionRestriction.containsKey((members[i].getFileExtension()).toLowerCase()))
                                            {
                                                if(isValid(members[i]))
                                                {
                                                    INaturalObject aNatFile = null;
                                                    try
                                                    {
                                                        aNatFile = NaturalObject.create((IFile)members[i]);
                                                        //check wildcard pattern
                                                        if (this.wildcardPattern != null)
                                                        {
                                                            if (!this.wildcardPattern.matcher(aNatFile.getFileNameWithoutFileExtension()).matches())
                                                            {
                                                                aNatFile = null;
                                                            }
                                                        }
                                                    }
                                                    catch (NaturalLibraryException e)
                                                    {
                                                        aNatFile = null;
                                                    }
                                                    catch (NaturalObjectException e)
                                                    {
                                                        aNatFile = null;
                                                    }
                                                    //resource of another library than the root library - stop listing the members
                                                    if ((this.rootNatlib != null) &&
                                                        (aNatFile != null) &&
                                                        !(aNatFile.getNaturalLibrary().getName().equals(this.rootNatlib.getName())))
                                                    {
                                                        break;
                                                    }
                                                    //natural resource
                                                    if ((aNatFile != null) && (aNatFile.getType().equals(ENaturalObjectType.RESOURCE)))
                                                    {
                                                        children.add(members[i]);
                                                    }
                                                }
                                            }
                                        }
                                        //NATURAL sources
                                        if (members[i].getFileExtension() != null && 
                                            members[i].getFileExtension().length() == 3 &&
                                            NaturalObject.getTypeFromFile((IFile) members[i]) != null &&
                                            srcSelectionRestriction != null)
                                        {
                                            for (ENaturalObjectType type : srcSelectionRestriction)
                                            {
                                                if (type.equals(NaturalObject.getTypeFromFile((IFile)members[i])) && this.isValid(members[i]))
                                                {
                                                    INaturalObject aNatFile = null;
                                                    try
                                                    {
                                                        aNatFile = NaturalObject.create((IFile)members[i]);
                                                        //check wildcard pattern
                                                        if (this.wildcardPattern != null)
                                                        {
                                                            if (!this.wildcardPattern.matcher(aNatFile.getFileNameWithoutFileExtension()).matches())
                                                            {
                                                                aNatFile = null;
                                                            }
                                                        }
                                                    }
                                                    catch (NaturalLibraryException e)
                                                    {
                                                        aNatFile = null;
                                                    }
                                                    catch (NaturalObjectException e)
                                                    {
                                                        aNatFile = null;
                                                    }
                                                    //skip sources of another library than the root library, unmatched files and resources
                                                    if (((this.rootNatlib != null) && (aNatFile != null) &&
                                                        !(aNatFile.getNaturalLibrary().getName().equals(this.rootNatlib.getName()))) ||
                                                        (aNatFile == null) ||
                                                        (aNatFile.getType().equals(ENaturalObjectType.RESOURCE)))
                                                    {
                                                        break;
                                                    }
                                                    //set natural source
                                                    children.add(members[i]);
                                                    break;
                                                }
                                            }
                                        }
                                        
                                    }//instance IFile
                                }
                                else if (this.limitTreeDepth != NaturalSelectionContentProviderImpl.SHOWLIBRARIESONLY &&
                                         members[i].getType() == IResource.FOLDER)
                                {
                                    //shows only the selectable libraries
                                    INaturalLibrary aNatlib = null;
                                    try
                                    {
                                        aNatlib = NaturalLibrary.create((IFolder)members[i]);
                                    }
                                    catch (NaturalLibraryException e)
                                    {
                                        aNatlib = null;
                                    }
                                    if (aNatlib != null)
                                    {
                                        children.add(members[i]);
                                    }
                                }
                            }//for
                        }
                        catch (CoreException e)
                        {
                        }
                        break;
                }
                if (children.size() == 0)
                    return new Object[0];
                else
                    return children.toArray();
            }
        }
        else if (element instanceof NaturalSelectionRootNode)
        {
            // A root node has children only in SHOWFOLDERSONLY mode, where they are the
            // container's folders from addFolders; in every other mode the node is a leaf.
            ArrayList<Object> children = new ArrayList<Object>();
            IContainer container = ((NaturalSelectionRootNode) element).getContainer();
            INaturalProject naturalProject = NaturalProject.getNaturalProject(container.getProject());
            if (naturalProject == null)
                return new Object[0];
            switch (this.limitTreeDepth)
            {
                case NaturalSelectionContentProviderImpl.SHOWFOLDERSONLY:
                    //show only folders
                    this.addFolders(naturalProject, container, children);
                    break;
                default:
                    break;
            }
            if (children.size() == 0)
                return new Object[0];
            else
                return children.toArray();
        }
        return new Object[0];
    }

    /**
     * Implement to return true for valid Natural resources.
     * This implementation returns always true.
     * @return always true
     */
    protected boolean isValid(IResource resource)
    {
        // Hook for subclasses; the source and resource filters call it on each candidate file
        // before creating its Natural object.
        return true;
    }

    public Object[] getElements(Object element)
    {
        // Root elements are simply the input's children, so a workspace input yields the project
        // list.
        return getChildren(element);
    }

    public Object getParent(Object element)
    {
        if (element instanceof IResource)
        {
            INaturalProject naturalProject = NaturalProject.getNaturalProject(((IResource) element).getProject());
            if (naturalProject == null)
                // no Natural project
                return ((IResource) element).getParent();
            IContainer container = ((IResource) element).getParent();
            // Items directly under a project or the Natural project container report the synthetic
            // root node as their parent, which matches the tree built in SHOWFOLDERSONLY mode;
            // rootNode is still null if that level was never expanded.
            if (container instanceof IProject ||
                ((container.getFullPath().toString() + "/")).equals((naturalProject.getContainer().getFullPath().toString() + "/")))
            {
                return this.rootNode;
            }
            else 
            {
                return ((IResource) element).getParent();
            }
        }
        // Non-resources, including the root node itself, have no parent.
        return null;
    }

    public boolean hasChildren(Object element)
    {
        // Builds the full child list just to test for emptiness, so it shares getChildren's cost
        // and can use up the one-time library expansion.
        return (this.getChildren(element)).length > 0;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }

    /**
     * Set the display closed projects property in the dialog.
     * @param show if true show all closed projects else only opened projects
     */
    public void setShowClosedProjects(boolean show)
    {
        // Has an effect only when showNaturalProjectsOnly is false.
        this.showClosedProjects = show;
    }

    /**
     * Sets the natural source selection restriction.
     * @param mySrcSelectionRestriction ENaturalObjectType[]
     */
    public void setSrcSelectionRestriction(ENaturalObjectType[] mySrcSelectionRestriction)
    {
        if (mySrcSelectionRestriction != null)
        {
            // Copied, so later changes to the caller's array do not alter the filter.
            this.srcSelectionRestriction = mySrcSelectionRestriction.clone();
        }
        else
        {
            this.srcSelectionRestriction = null;
        }
    }

    /**
     * Sets the resource selection restriction.
     * @param myResSelectionRestriction Hashtable<ResourceExtension(Mainframe), ResourceExtension(PC)>
     */
    public void setResSelectionRestriction(Hashtable<String, String> myResSelectionRestriction)
    {
        if (myResSelectionRestriction != null)
        {
            // Copied into a new table; its keys are compared with lower-cased file extensions.
            this.resSelectionRestriction = new Hashtable<String, String>(myResSelectionRestriction);
        }
        else
        {
            this.resSelectionRestriction = null;
        }
    }
    
    /**
     * Set the limit of the tree depth.
     * @param myLimitTreeDepth one of the SHOW* constants
     */
    public void setLimitTreeDepth(int myLimitTreeDepth)
    {
        // Takes effect on the next getChildren call; values outside the constants behave like
        // SHOWALL.
        this.limitTreeDepth = myLimitTreeDepth;
    }

    /**
     * Set the wildcard selection from opened dialog.
     * @param aWildcardSelection
     */
    public void setWildcardSelection(String aWildcardSelection)
    {
        //create only if wildcarded
        if (aWildcardSelection != null && (aWildcardSelection.contains("?") || aWildcardSelection.contains("*")))
        {
            // The whole input is quoted, then each wildcard closes and reopens the quote around a
            // regex part: AB*C becomes \QAB*C\E and then \QAB\E.*\QC\E, which matches,
            // case-sensitively, whole names starting with AB and ending with C.
            String regex = Pattern.quote(aWildcardSelection);
            regex = regex.replace("?", "\\E.\\Q"); //any char
            regex = regex.replace("*", "\\E.*\\Q"); //any chars
            try
            {
                this.wildcardPattern = Pattern.compile(regex);
            }
            catch (Exception e)
            {
                //no pattern found
                this.wildcardPattern = null;
            }
        }
        else
        {
            // Without a ? or * no pattern is kept, so names are not filtered.
            this.wildcardPattern = null;
        }
    }
}
