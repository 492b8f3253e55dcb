package com.zallador.naturalone.natural.common.project.external;

import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderDefaultsProvider;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderDefaultData;
import com.zallador.naturalone.natural.common.aiv.NaturalLibraryAivFields;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.natsec.internal.NatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.internal.NatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.INaturalProjectCreationListener;
import com.zallador.naturalone.natural.common.project.NaturalProjectListener;
import com.zallador.naturalone.natural.common.project.NaturalProjectXmlProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEditorProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectAivFields;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectAivProvider;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectGeneralProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectReplacements;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.INaturalJobRun;
import com.zallador.naturalone.natural.common.tools.internal.NaturalJob;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.IAivProvider;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.DOMException;

/**
 * Provides methods to access Natural project elements and resources, like
 * <i>.naturalProperties</i> properties file or <i>FUSER</i> system file.
 * 
 * @see INaturalProject
 * 
 */
public class NaturalProject implements INaturalProject, INaturalSourceHeaderDefaultsProvider
{
    /**
     * ID for properties of this class (elements, operations).
     */
    public static final String              PROPERTY_ID        = "com.zallador.natural.common"; //$NON-NLS-1$

    private static final String             NATURAL_PROJECT = "Natural project"; //$NON-NLS-1$

    /**
     * IDs of the old Natural One project format, used only by isNaturalOldProject().
     */
    private static final String             NATURALOLD_NATURE_ID = "com.zallador.natural.ide.naturalNature"; //$NON-NLS-1$
    private static final String             NATURALOLD_BUILDER_ID = "com.zallador.natural.ide.naturalBuilder"; //$NON-NLS-1$
    /**
     * Shared by all projects; null until the first addCreationListener call.
     */
    private static ArrayList<INaturalProjectCreationListener> creationListener = null;
    private static NaturalProjectListener   projectListener = null;

    private IProject						project = null;

    private NaturalProjectProperties		properties = null;
    private NaturalProjectProperties		defaultProperties = null;
    private NaturalProjectStructure			projectStructure = null;
    private NaturalProjectExcludes			projectExcludes = null;
    private NaturalProjectReplacements		projectReplacements = null;
    private NaturalProjectAivFields			projectAivs = null;
    private INaturalLibrary					systemLibrary = null;
    private NatsecRuntimeProfileProject		natsecRuntimeProfile = null;
    /**
     * Snapshot taken by beforeDownload(); null if it was never called.
     */
    private INaturalLibrary[]				naturalLibrariesBeforeDownload = null;
    /**
     * Set by afterDownload() and exposed through getNaturalLibrariesAfterDownload().
     */
    private INaturalLibrary[]				naturalLibrariesAfterDownload = null;
    private boolean							flagIgnorePreferenceUpdateProjectPropertiesAutomatically = false;  

    /**
     * Mirrors the last value returned by getClientID().
     */
    private String                          clientID = null;                         
    /**
     * Generated on first use and then kept for the life of this instance.
     */
    private String                          generatedClientID = null;  
    private NaturalProjectAttachProperties	attachProperties = null;
    

 
    /**
     * Reads the instance cached in the session property. A null, missing or closed project yields
     * null; other failures are printed and also yield null.
     */
    private static INaturalProject getNaturalProjectImpl(IProject project)
    {
        INaturalProject naturalProject;
        
        naturalProject = null;
        
        try
        {
            if (project == null)
            {
                throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPARAMETER, NaturalProjectException.KIND_ERROR, "Specified project reference must not be null");  //$NON-NLS-1$
            }
            
            // A missing or closed project is treated like a null reference: the exception is
            // caught below and null is returned.
            if ((project.exists() == false) || (project.isOpen() == false))
            {
                throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPARAMETER, NaturalProjectException.KIND_ERROR, "Specified project reference must not be null");  //$NON-NLS-1$
            }
            
            naturalProject = (INaturalProject) project.getSessionProperty(NATURALPROJECTQUALIFIEDNAME);
        }
        catch (NaturalProjectException exception)
        {
            naturalProject = null;
        }
        catch (Exception e)
        {
        	System.err.println("NaturalProject:getNaturalProject() :" + e); //$NON-NLS-1$
        }
        
        return(naturalProject);
    }
    
    /**
     * Synchronized on the class, like unlinkNaturalProject and the create methods, so re-pointing
     * an instance never overlaps them.
     */
    private static synchronized void handleProjectChange(INaturalProject naturalProject, IProject project)
    {
        // This method is called in "linkNaturalProject(...)" if the referenced project is not equal 
        // to the project assigned to this natural project. This moves a natural project from one IProject
        // to another (internally).
        if (naturalProject.getProject().equals(project) == false)
        {
            ((NaturalProject) naturalProject).setProject(project);
        }
    }

    /**
     * Rejects null and non-Natural projects with an exception. A CoreException is printed and
     * turned into a null result.
     */
    private static INaturalProject linkNaturalProjectImpl(IProject project, INaturalProject naturalProject) throws NaturalProjectException
    { 
        try
        {
            if (project == null)
            {
                throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "Specified project reference must not be null");  //$NON-NLS-1$
            }
            
            if (isNaturalProject(project) == false)
            {
                throw new NaturalProjectException(NaturalProjectException.ERROR_NONATURALPROJECT, NaturalProjectException.KIND_ERROR, "Specified project must have a Natural nature");  //$NON-NLS-1$
            }
            
            // Stored before the properties are loaded, so a lookup made while loading already
            // finds this instance.
            project.setSessionProperty(NATURALPROJECTQUALIFIEDNAME, naturalProject);

            // This initializes the full instance of the properties. 
            naturalProject.loadNaturalProperties();
        }
        catch (CoreException exception)
        {
        	System.err.println("NaturalProject:linkNaturalProject() :" + exception); //$NON-NLS-1$
            naturalProject = null;
        }
        
        return(naturalProject);
    }
    
    /**
     * Calls all the creation listener classes.
     * 
     * @param project the project to create
     */
    private static void callCreationListener(IProject project)
    {
        // With no listener registered there is nothing to call.
        if (creationListener == null)
        {
            return;
        }
        
        for (int index = 0; index < creationListener.size(); index++)
        {
            creationListener.get(index).listen(project);
        }
    }
    
    /**
     * Adds a nature to a project description.
     * 
     * @param description the project description
     * @param natureID the nature ID to add
     */
    private static void addNatureID(IProjectDescription description, String natureID)
    {
        // The nature is appended after the existing ones; an ID already present leaves the
        // description unchanged.
        if (hasNatureID(description, natureID) == true)
        {
            return;
        }
        
        String[] prevNatures = description.getNatureIds();
        String[] newNatures = new String[prevNatures.length + 1];
        
        System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
        
        newNatures[prevNatures.length] = natureID;
        description.setNatureIds(newNatures);        
    }

    /**
     * Removes a nature from a project description.
     * 
     * @param description the project description
     * @param natureID the nature ID to remove
     */
    private static void removeNatureID(IProjectDescription description, String natureID)
    {
        if (hasNatureID(description, natureID) == false)
        {
            return;
        }
        
        // Every occurrence of the ID is removed.
        List<String> newNatureIDs = new ArrayList<>();

        for (String prevNatureID : description.getNatureIds())
        {
            if (prevNatureID.equals(natureID) == false)
            {
                newNatureIDs.add(prevNatureID);
            }
        }
        
        description.setNatureIds(newNatureIDs.toArray(new String[0]));
    }

    /**
     * Checks if a project description has a certain nature.
     * 
     * @param description the project description
     * @param natureID the nature ID to check 
     * @return <i>true</i> if the project description has the nature, <i>false</i> otherwise
     */
    private static boolean hasNatureID(IProjectDescription description, String natureID)
    {
        for (String prevNatureID : description.getNatureIds())
        {
            if (prevNatureID.equals(natureID))
            {
                return(true);
            }
        }
        
        return(false);
    }

    /**
     * Adds a build specification to a project description.
     * 
     * @param description the project description
     * @param builderSpec the build specification
     */
    private static void addBuilderSpec(IProjectDescription description, ICommand builderSpec)
    {
        if (hasBuilderSpec(description, builderSpec) == true)
        {
            return;
        }
        
        // Appended after the existing builders. Presence is decided by builder name only; the
        // command's arguments are not compared.
        ICommand[] prevBuilderSpecs = description.getBuildSpec();
        ICommand[] newBuilderSpecs = new ICommand[prevBuilderSpecs.length + 1];
        
        System.arraycopy(prevBuilderSpecs, 0, newBuilderSpecs, 0, prevBuilderSpecs.length);
        
        newBuilderSpecs[prevBuilderSpecs.length] = builderSpec;
        description.setBuildSpec(newBuilderSpecs);        
    }

    /**
     * Removes a build specification from a project description.
     * 
     * @param description the project description
     * @param builderSpec the build specification to remove
     */
    private static void removeBuilderSpec(IProjectDescription description, ICommand builderSpec)
    {
        if (hasBuilderSpec(description, builderSpec) == false)
        {
            return;
        }
        
        // All commands with this builder name are removed, whatever their arguments.
        List<ICommand> newBuilderSpecs = new ArrayList<>();
        
        for (ICommand prevBuilderSpec : description.getBuildSpec())
        {
            if (prevBuilderSpec.getBuilderName().equals(builderSpec.getBuilderName()) == false)
            {
                newBuilderSpecs.add(prevBuilderSpec);
            }
        }
        
        description.setBuildSpec(newBuilderSpecs.toArray(new ICommand[0]));
    }

    /**
     * Checks if a project description has a certain build specification.
     * 
     * @param description the project description
     * @param builderSpec the build specification to check 
     * @return <i>true</i> if the project description has the build specification, <i>false</i> otherwise
     */
    private static boolean hasBuilderSpec(IProjectDescription description, ICommand builderSpec)
    {
        for (ICommand prevBuilderSpec : description.getBuildSpec())
        {
            if (prevBuilderSpec.getBuilderName().equals(builderSpec.getBuilderName()))
            {
                return(true);
            }
        }
        
        return(false);
    }
    
    /**
     * Gets the project listener that will be added as a resource change listener.
     */
	private static NaturalProjectListener getProjectListener()
	{
		// Created on first use and then shared by all projects.
		if (projectListener == null)
		{
			projectListener = NaturalProjectListener.create();
		}

		return(projectListener);
	}
    
    /**
     * Walks the container tree depth-first and records a library name the first time a folder with
     * that name is a valid Natural library. Descends into every folder, libraries included. An
     * error reading a container ends its scan silently and keeps the names found so far.
     */
    private LinkedHashMap<String, String> findLibraryNames(IContainer container, LinkedHashMap<String, String> libraryNames)
    {
    	LinkedHashMap<String, String> outLibraryNames = libraryNames;
    	
        try
        {
            IResource[] resources = container.members();
            
            for (IResource resource : resources)
            {
                if (resource instanceof IFolder)
                {
                    String libraryName = getProjectStructure().getLibraryName((IFolder) resource);
                    
                    // A folder with an empty library name is not a library but is still searched
                    // below.
                    if (libraryName.length() > 0)
                    {
                        if (outLibraryNames.get(libraryName) == null)
                        {
                            // Check whether this folder is a natural library.
                            try
                            {
                                // Creation only serves as the library test. On a
                                // NaturalLibraryException the name stays unrecorded, so a later
                                // folder with the same name can still supply it.
                                NaturalLibrary.create((IFolder) resource); // do create the library to check on NaturalLibrary type; don't throw away
                                outLibraryNames.put(libraryName, libraryName);
                            }
                            catch (NaturalLibraryException exception)
                            {
                            }
                        }
                    }
                    
                    // Check this folder also for further natural libraries.
                    outLibraryNames = findLibraryNames((IContainer) resource, outLibraryNames);
                }
            }
        }
        catch (Exception exception)
        {
        }

        return(outLibraryNames);
    }
    
    /**
     * Searches depth-first and returns the first folder whose library name matches exactly
     * (case-sensitive) and is a valid library. A matching folder that is not a valid library is
     * searched below like any other. Any exception ends the search with null.
     */
    private INaturalLibrary findNatrualLibraryByLibraryName(IContainer container, String libraryName)
    {
        try
        {
            IResource[] resources = container.members();
            
            for (IResource resource : resources)
            {
                if (resource instanceof IFolder)
                {
                    // Is this folder the natural library we are searching for?
                	if (getProjectStructure().getLibraryName((IFolder) resource).equals(libraryName))
                	{
                        try
                        {
                        	// Check whether this folder is a natural library.
                        	INaturalLibrary naturalLibrary = NaturalLibrary.create(resource.getAdapter(IFolder.class));
                        	return(naturalLibrary);
                        }
                        catch (NaturalLibraryException exception)
                        {
                        }
                	}
                	
                    // Check this folder also for further natural libraries.
                	INaturalLibrary naturalLibrary = findNatrualLibraryByLibraryName((IContainer) resource, libraryName);
                	if (naturalLibrary != null)
                	{
                		return(naturalLibrary);
                	}
                }
            }
        }
        catch (Exception exception)
        {
        	return(null);
        }

        return(null);
    }
    
    /**
     * Collects folders with a non-empty library name at every depth, each parent before its
     * children. Scan errors end silently with the folders found so far.
     */
    private List<IFolder> getSubFolders(IContainer container, List<IFolder> subFolders)
    {
    	List<IFolder> outSubFolders = subFolders;
    	
        try
        {
            INaturalProjectStructure currentProjectStructure = getProjectStructure();
            IResource[] resources = container.members();
            
            for (IResource resource : resources)
            {
                if (resource instanceof IFolder)
                {
                    if (currentProjectStructure.findLibraryName((IFolder) resource).length() > 0)
                    {
                        outSubFolders.add((IFolder) resource);
                    }
                    
                    outSubFolders = getSubFolders((IFolder) resource, outSubFolders);
                }
            }
        }
        catch (Exception exception)
        {
        }

        return(outSubFolders);
    }

    /**
     * Re-reads the AIVs of the given libraries and merges them into the project list. Returns true
     * if that list changed.
     */
    private boolean readFromPalAivsForArrayOfLibrariesAndReplaceInProject(INaturalServer naturalServer, INaturalLibrary[] naturalLibraries) throws IOException, PalResultException
    {
        boolean aivsReplaced = false;

        ArrayList<NaturalLibraryAivFields> libAivList = getProjectAivs().getLibAivList();

        // When the stored list has a different size than the library array, it is cleared and
        // rebuilt. This counts as a change even if no single library's AIVs differ.
        if (libAivList.size() != naturalLibraries.length)
        {
            libAivList.clear();
            aivsReplaced = true;
        }
        
        // loop through all libraries of this NaturalProject
        for (int i = 0; i < naturalLibraries.length; i++)
        {
            // A failure on any one library stops the loop and returns false, so
            // reloadAivsAfterBuilderOperation does not write the project file.
            try
            {
				if (readFromPalAivsForSingleLibraryAndReplaceInProject(naturalServer, naturalLibraries[i].getName(), false) == true)
				{
					aivsReplaced = true;
				}
			}
            catch (IOException ioException)
            {
                ioException.printStackTrace();
                return(false);
            }
            catch (PalResultException palResultException)
            {
                palResultException.printStackTrace();
                return(false);
            }
        }

        return(aivsReplaced);
    }

	private NatsecRuntimeProfileLibrary readNatsecLibraryProfileFromServer(INaturalServer naturalServer, INaturalLibrary naturalLibrary, boolean doLogon) throws IOException, PalResultException
    {
        if (naturalLibrary == null)
        {
            return(null);
        }
        
        // Preconditions are a connected server and a security-server connection; otherwise null is
        // returned and nothing is read.
        if (naturalServer.isConnected() == false)
        {
            return(null);
        }
        
        if (getConnectionProperties().isSecurityServer() == false)
        {
            return(null); // no profile to be read
        }
        
        String libraryName = naturalLibrary.getName();
        NatsecRuntimeProfileLibrary natsecProfileLibrary = null;
        // The profile read is asked to refresh exactly when a security logon was done first.
        boolean refresh = doLogon;
        
        // SYSLIB and SYSLIBS never get a security profile; null is returned for them without
        // contacting the server.
        if ((libraryName.equalsIgnoreCase("SYSLIB") == false) && (libraryName.equalsIgnoreCase("SYSLIBS") == false)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            // read fuser from server and store in library
            try
            {
                // The library's FUSER database ID and file number are refreshed before the logon
                // and the profile read.
                retrieveLibraryFuserFromServer(naturalServer, naturalLibrary);
                if (doLogon)
                {
                    naturalServer.logonSecurity(naturalLibrary);
                }
                natsecProfileLibrary = new NatsecRuntimeProfileLibrary(getNaturalProject(project), naturalLibrary);
                natsecProfileLibrary.readFromServer(naturalServer, refresh);
            }
            catch (Exception exception)
            {
                // Read errors are shown to the user rather than thrown.
                natsecProfileLibrary = null;
                FeedBack.displayError("Read library profile from server", "Cannot read the library profile!\n\nerror: " + (exception.getMessage() == null ? exception : exception.getMessage()));  //$NON-NLS-1$//$NON-NLS-2$
            }
            
            return(natsecProfileLibrary);
        }
        
        return(null); // no security profile is read for the libraries SYSLIB and SYSLIBS
    }

	public void retrieveLibraryFuserFromServer(INaturalServer naturalServer, INaturalLibrary naturalLibrary)
	{
	    try
	    {
	        IPalTypeLibId palTypeLibId = naturalServer.getLibraryFuserInfo(naturalLibrary.getName());
	        
	        // A database ID or file number of 0 reported by the server is stored as -1 on the
	        // library; other values are stored as they are. On any caught error the library keeps
	        // its previous values.
	        int dbidFromLibrary = (palTypeLibId.getDatabaseId() == 0 ? -1 : palTypeLibId.getDatabaseId());
	        int fnrFromLibrary = (palTypeLibId.getFileNumber() == 0 ? -1 : palTypeLibId.getFileNumber());
	        
	        naturalLibrary.setDatabaseID(dbidFromLibrary);
	        naturalLibrary.setFileNumber(fnrFromLibrary);
	    }
	    catch (IOException | PalResultException | NaturalLibraryException e)
	    {
	    }
	}

	@Override
	public INaturalLibrary retrieveLibraryFuserFromServer(String libraryName)
	{
		// A project connection is opened here and always disconnected in the finally block,
		// including after the early null return.
		NaturalProjectConnection connection = getConnection();
        
        try
        {
    		INaturalLibrary libraryWithFuser = getNaturalLibrary(libraryName);
    		
    		if (libraryWithFuser == null)
    		{
    			return(null);
    		}
    		
            // Connect to server.
    		connection.connect();
            
            // Stop processing, if connection was not successful.
    		if (connection.isConnected() == false) 
            {
                return(null);
            }
    		
    		retrieveLibraryFuserFromServer(connection, libraryWithFuser);
            
        	return(libraryWithFuser);
        }
        finally
        {
            connection.disconnect();
        }
	}

    private INaturalLibrary[] getNewLibrariesAfterDownload()
    {
        INaturalLibrary[] naturalLibrariesNew = new INaturalLibrary[0];
        
        // Without a snapshot from beforeDownload(), or with an empty one, every library present
        // after download counts as new.
        if (naturalLibrariesBeforeDownload == null || naturalLibrariesBeforeDownload.length <= 0)
        {
            // no required libraries found before download -> take all libraries
            naturalLibrariesNew = naturalLibrariesAfterDownload;
        }
        else
        {
            // if no of libraries after download is unequal to libraries before 
            if (naturalLibrariesAfterDownload.length != naturalLibrariesBeforeDownload.length)
            {
                // Names are compared only when the library count changed; with equal counts before
                // and after, the result stays empty. Names match case-insensitively. Example:
                // before {A, B} and after {a, B, C} gives {C}.
                int libraryLength = naturalLibrariesAfterDownload.length;
                int libraryLengthNew = 0;
                // Sized for the case where every library is new. Only the first libraryLengthNew
                // slots are filled and copied out below.
                INaturalLibrary[] naturalLibraryTemp = new INaturalLibrary[libraryLength];
                
                for (int i = 0; i < naturalLibrariesAfterDownload.length; i++)
                {
                    Boolean newLib = true;
                    for (int j = 0; j < naturalLibrariesBeforeDownload.length; j++)
                    {
                        if (naturalLibrariesAfterDownload[i].getName().equalsIgnoreCase(naturalLibrariesBeforeDownload[j].getName()))
                        {
                            // if library exists in naturalLibrariesBeforeDownload
                            newLib = false;
                            break;
                        }
                    }
                    
                    // if library is found new, add it to naturalLibraryTemp
                    if (newLib)
                    {
                        naturalLibraryTemp[(libraryLengthNew)] = naturalLibrariesAfterDownload[i];
                        libraryLengthNew++;
                    }
                }
                
                // get the new library
                naturalLibrariesNew = new INaturalLibrary[libraryLengthNew];
                for (int i = 0; i < naturalLibrariesNew.length; i++)
                {
                    naturalLibrariesNew[i] = naturalLibraryTemp[i];
                }
            }
        }
        
        return(naturalLibrariesNew);
    }
    
    /**
     * For libraries new after a download, reads security data, steplibs and AIVs from the server,
     * then merges the library profiles and stores them. Does nothing for a null array.
     */
    private void afterDownloadGetLibraryInfo(INaturalServer naturalServer, INaturalLibrary[] naturalLibrariesNew, boolean doLogon, boolean isAddToExistingProject) throws IOException, PalResultException
    {
        if (naturalLibrariesNew != null)
        {
            // The profile array has length 0 unless the connection is a security server, so the
            // merge loop below does nothing for other servers.
            NatsecRuntimeProfileLibrary[] libraryProfilesNew = new NatsecRuntimeProfileLibrary[0];
            
            if (getConnectionProperties().isSecurityServer())
            {
                libraryProfilesNew = new NatsecRuntimeProfileLibrary[naturalLibrariesNew.length];
            }
            
            // SYSLIB and SYSLIBS are skipped entirely, which leaves their slots in
            // libraryProfilesNew null.
            for (int j = 0; j < naturalLibrariesNew.length; j++)
            {
                String libraryName = naturalLibrariesNew[j].getName();
                
                if ((libraryName.equalsIgnoreCase("SYSLIB") == false) && (libraryName.equalsIgnoreCase("SYSLIBS") == false)) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    // For each library, the logon comes before the steplibs and the profile are
                    // read from the server.
                    if (doLogon && getConnectionProperties().isSecurityServer())
                    {
                        naturalServer.logon(libraryName);
                    }
                    if (getConnectionProperties().isSecurityServer())
                    {
                        getEnvironmentProperties().readFromPalNscSteplibs(naturalLibrariesNew[j], naturalServer, true, false, isAddToExistingProject);
                    }
                    
                    if (getConnectionProperties().isSecurityServer())
                    {
                        boolean refresh = doLogon;
                        NatsecRuntimeProfileLibrary natsecProfileLibrary = new NatsecRuntimeProfileLibrary(getNaturalProject(project), naturalLibrariesNew[j]);
                        natsecProfileLibrary.readFromServer(naturalServer, refresh);
                        libraryProfilesNew[j] = natsecProfileLibrary;
                    }
                    
                    readFromPalAivsForSingleLibraryAndReplaceInProject(naturalServer, libraryName, false);
                }
            }
            
            List<INatsecRuntimeProfileLibrary> libraryProfilesExisting = new ArrayList<>();
            NaturalProjectXmlProperties xmlPropertiesExisting = new NaturalProjectXmlProperties();
            
            // Existing profiles are taken over only when the project file can be read. Otherwise
            // the merged list holds only the profiles read in this call.
            if (xmlPropertiesExisting.readFromProjectFile(this))
            {
                INatsecRuntimeProfileLibrary[] libraryProfilesTmp = null;
                
                libraryProfilesTmp = getNatsecRuntimeProfileProject().getLibraryProfiles();
                
                for (int k = 0; k < libraryProfilesTmp.length; k++)
                {
                    libraryProfilesExisting.add(libraryProfilesTmp[k]);
                }
            }
            
            for (int i = 0; i < libraryProfilesNew.length; i++)
            {
                // SYSLIB and SYSLIBS have no profile entry
                if (libraryProfilesNew[i] == null)
                {
                    continue;
                }
                
                // An existing profile with the same library name (ignoring case) is removed and
                // the new one appended, so replaced entries move to the end of the list.
                int index = libExistingContainsLibNew(libraryProfilesExisting, libraryProfilesNew[i].getsNaturalLibrary());
                
                if (index >= 0)
                {
                    libraryProfilesExisting.remove(index);
                }
                
                libraryProfilesExisting.add(libraryProfilesNew[i]);
            }
            
            INatsecRuntimeProfileProject natsecProfileProject = getNatsecRuntimeProfileProject();
            NatsecRuntimeProfileLibrary[] libTmp = new NatsecRuntimeProfileLibrary[libraryProfilesExisting.size()];            
            libraryProfilesExisting.toArray(libTmp);
            natsecProfileProject.setLibraryProfiles(libTmp);
            
            // Persists through storeLibraryPropertiesInProjectFile, which rebuilds the document
            // from the default properties.
            storeLibraryPropertiesInProjectFile();
        }
    }

    /**
     * Returns the index of the first profile whose library name equals libNew ignoring case, or -1
     * when none matches.
     */
    private int libExistingContainsLibNew(List<INatsecRuntimeProfileLibrary> libExisting, String libNew)
    {
        for (int j = 0; j < libExisting.size(); j++)
        {
            if (libExisting.get(j).getsNaturalLibrary().equalsIgnoreCase(libNew))
            {
                return j;
            }
        }
        
        return -1;
    }

    private void storeLibraryPropertiesInProjectFile()
    {
        if (project != null)
        {
            NaturalProjectXmlProperties xmlProperties;
            
            // get old properties
            xmlProperties = new NaturalProjectXmlProperties();
            // The document is built from the default properties, re-read from the project file
            // just before, not from getProperties(). Values held only in the current properties
            // are therefore not part of what is written here.
            getDefaultProperties().readFromProjectFile();
            getDefaultProperties().createNewNaturalPropertiesInXmlDoc(xmlProperties);
            
            // Each write failure is shown to the user, printed and logged; none reaches the
            // caller.
            try 
            {
                xmlProperties.writeToProjectFile(this);
            }
            catch (TransformerFactoryConfigurationError exception)
            {
                FeedBack.displayError("Store library properties", "Cannot write to .natural file!\n\nerror: " + (exception.getMessage() == null ? exception : exception.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
            	System.err.println("TransformerFactoryConfigurationError at NaturalProject:<storeLibraryPropertiesInProjectFile>() :" + exception); //$NON-NLS-1$
                NaturalLog.logError(exception);
            }
            catch (TransformerException exception)
            {
                FeedBack.displayError("Store library properties", "Cannot write to .natural file!\n\nerror: " + (exception.getMessage() == null ? exception : exception.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
            	System.err.println("TransformerException at NaturalProject:<storeLibraryPropertiesInProjectFile>() :" + exception); //$NON-NLS-1$
                NaturalLog.logError(exception);
            }
            catch (CoreException exception)
            {
                FeedBack.displayError("Store library properties", "Cannot write to .natural file!\n\nerror: " + (exception.getMessage() == null ? exception : exception.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
            	System.err.println("CoreException at NaturalProject:<storeLibraryPropertiesInProjectFile>() :" + exception); //$NON-NLS-1$
                NaturalLog.logError(exception);
            }
        }
    }
    
    /**
     * Reads one library's AIVs and merges them into the project list. Returns true if the list
     * changed.
     */
    private boolean readFromPalAivsForSingleLibraryAndReplaceInProject(INaturalServer naturalServer, String libraryName, boolean doLogon) throws IOException, PalResultException
    {
    	NaturalLibraryAivFields libAivs = readFromPalAivsForSingleLibrary(naturalServer, libraryName, doLogon);
    	return(addReplaceAivsForLibrary(libraryName, libAivs));
    }
    
    private NaturalLibraryAivFields readFromPalAivsForSingleLibrary(INaturalServer naturalServer, String libraryName, boolean doLogon) throws IOException, PalResultException
    {
    	NaturalLibraryAivFields libAivs = getProjectAivs().readFromServer(naturalServer, libraryName, doLogon);
    	return(libAivs);
    }
    
    /**
     * Merges the AIVs read for one library into the project list, matching the library name
     * case-insensitively. Returns true only when the list changed: an entry removed after a null
     * read, an entry replaced by different AIVs, or a new entry appended. Equal AIVs, or a null
     * read for a library not in the list, return false.
     */
    private boolean addReplaceAivsForLibrary(String libraryName, NaturalLibraryAivFields libAivsNew)
    {
        ArrayList<NaturalLibraryAivFields> libAivList = getProjectAivs().getLibAivList();
        
        for (int i = 0; i < libAivList.size(); i++)
        {
            if (libAivList.get(i).getLibraryName().equalsIgnoreCase(libraryName))
            {
                // check whether libAivsNew is null - means the library does not exist anymore, therefore it can be removed
                if (libAivsNew == null)
                {
                	libAivList.remove(i);
                	return(true);
                }

                // check whether the AIVs have changed
                if (libAivList.get(i).sameAivs(libAivsNew))
                {
                    return(false);
                }

                // the AIVs have changed, so it needs to be replaced
                libAivList.set(i, libAivsNew); 
                return(true);
            }
        }
        
        // check whether libAivsNew is null - it has been read and is still empty; then don't add it
    	if (libAivsNew != null)
    	{
	        // so far the AIVs didn't exist, need to add them
	        libAivList.add(libAivsNew); 
	        return(true);
    	}
    	
    	return(false);
    }
    
    /**
     * Constructor.
     * 
     * @param project
     *            project reference
     */
    protected NaturalProject(IProject project)
    {
        setProject(project);
    }
    
    /**
     * Adds a listener for window state changes (i.e. Natural One closing) to this natural project.
     */
	public static void addWindowListener()
	{
		// Uses the static field directly. It is non-null only once getProjectListener() has run,
		// for example through addResourceChangeListener().
		PlatformUI.getWorkbench().addWindowListener(projectListener);
	}

	/**
     * This method will handle various re-configuration activities, after a library download has been completed.
     * 
     * @param naturalServer natural server to get system file info from
     */
    @Override
    public void afterDownload(INaturalServer naturalServer, boolean isAddToExistingProject)
    {
        // After the library download is complete (not any sub-tasks), this method will get control.
        // This will be a good place to reconfigure the properties of the new libraries. The property
        // file is named ".naturalProperties" and is an XML file.
    	naturalLibrariesAfterDownload = getNaturalLibraries();
        INaturalLibrary[] naturalLibrariesNew = getNewLibrariesAfterDownload();
        
        if (naturalLibrariesNew.length > 0)
        {
            // logon is done in this method where it matters (needs to be done for natural security profile)
        	if ((naturalServer != null) && naturalServer.isConnected())
        	{
            	try
            	{
                    afterDownloadGetLibraryInfo(naturalServer, naturalLibrariesNew, true, isAddToExistingProject);
            	}
                catch (IOException e1)
                {
                	e1.printStackTrace();
                }
                catch (PalResultException e1)
                {
                    e1.printStackTrace();
                }
        	}
        	else
        	{
        		NaturalProjectConnection connection = getConnection(); // create connection with the project's connection properties

                try
                {
                    connection.connect();
                    
                    if (connection.isConnected() == true)
                    {
                        try
                        {
                            afterDownloadGetLibraryInfo(connection, naturalLibrariesNew, true, isAddToExistingProject);
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                        catch (PalResultException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
                catch (ConnectionException exception)
                {
                    // A warning-level ConnectionException can still leave the connection open, so
                    // the library work is done on it. Any other ConnectionException is only
                    // logged.
                    if (exception.isWarning())
                    {
                        // connection can also be connected despite a warning
                        if (connection.isConnected() == true)
                        {
                            try
                            {
                                afterDownloadGetLibraryInfo(connection, naturalLibrariesNew, true, isAddToExistingProject);
                            }
                            catch (IOException e2)
                            {
                                e2.printStackTrace();
                            }
                            catch (PalResultException e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                    }
                    // all errors are exposed by the connector already, but we need to create log record about the error
                    else
                    {
                        NaturalLog.logError(exception);
                    }
                }
                finally
                {
                    connection.disconnect();
                }
        	}
        }

        // Connection property - host: Is the connection property set? If not, display dialog asking to set.
        if ((getConnectionProperties().getHost().trim().equals("")) && (naturalServer != null)) //$NON-NLS-1$
        {   
            // Runs only when the project has no host and a server is given. The values are read
            // from that server and applied only after the user confirms.
            NaturalProjectConnectionProperties newConnectionProperties = new NaturalProjectConnectionProperties(this);
            newConnectionProperties.readFromServer(naturalServer);
            String messageText = "No connection properties are set in the existing Natural project. They will now be set to: \r\n";  //$NON-NLS-1$
            messageText += "Host name: " + newConnectionProperties.getHost() + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
            messageText += "Port number: " + newConnectionProperties.getPort() + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
            messageText += "Session parameters: " + newConnectionProperties.getSessionParameter() + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
            messageText += "User ID: " + newConnectionProperties.getUid() + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
            messageText += "Password: "; //$NON-NLS-1$
            
            if (FeedBack.displayConfirmation("Set Connection Properties in Existing Natural Project", messageText))
            {
                try
                {
                    getConnectionProperties().setConnectionProperties(newConnectionProperties);
                    
                    try
                    {
                        // only the connection properties need to be written to project, not all
                        getConnectionProperties().setPersistent();
                    }
                    catch (CoreException exception)
                    {
                        NaturalLog.logError(exception);
                    }
                }
                catch (NaturalProjectException exception)
                {
                    NaturalLog.logError(exception);
                }
            }
        }
    }

    /**
     * Adds this natural project listener as a resource change listener.
     */
	public static void addResourceChangeListener()
	{
        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        if (workspace == null)
        {
            return;
        }

        // POST_CHANGE only: the listener sees resource changes after they have been applied. One
        // shared instance serves all projects.
        workspace.addResourceChangeListener(getProjectListener(), IResourceChangeEvent.POST_CHANGE);
	}
	
	/**
	 * Adds a natural project creation listener.
	 * 
	 * @param listener to be added
	 * @throws NaturalProjectException if listener is <i>null</i>
	 */
	public static void addCreationListener(INaturalProjectCreationListener listener) throws NaturalProjectException
    {
        if (listener == null)
        {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "Specified listener must not be null"); //$NON-NLS-1$
        }
        
        if (creationListener == null)
        {
            creationListener = new ArrayList<>();
        }
        
        // A listener already registered (by equals) is not added twice, so it is called at most
        // once per project creation.
        if (creationListener.contains(listener) == true)
        {
            return;
        }
        
        creationListener.add(listener);
    }
	
    /**
     * Creates a new Natural Project with the specified name.
     * It sets the natural project nature and the natural project builder to it.
     * Important: This method will change the resources (projects!) in the workspace.

     * 
     * @param name the name of the IProject (also known as Natural Project).
     * @param createRootFolder if <i>true</i> the standard natural root folder (<i>Natural-Libraries</i>) will be created,
     * if <i>false</i> then no root folder will be created, i.e. the libraries will be a subfolder of the Natural Project.
     * 
     * @return the created INaturalProject or <i>null</i> if not successful
     * 
     * @throws NaturalProjectException if the specified name is <i>null</i>
     */
    public static synchronized INaturalProject createNaturalProject(final String name, boolean createRootFolder) throws NaturalProjectException
    {
        // A null location places the project in the workspace default location.
        return(createNaturalProject(name, createRootFolder, null));
    }
    
    /**
     * Creates a new Natural Project with the specified name.
     * It sets the natural project nature and the natural project builder to it.
     * Important: This method will change the resources (projects!) in the workspace.

     * 
     * @param name the name of the IProject (also known as Natural Project).
     * @param createRootFolder if <i>true</i> the standard natural root folder (<i>Natural-Libraries</i>) will be created,
     * if <i>false</i> then no root folder will be created, i.e. the libraries will be a subfolder of the Natural Project.
     * @param location the location URI.
     * 
     * @return the created INaturalProject or <i>null</i> if not successful
     * 
     * @throws NaturalProjectException if the specified name is <i>null</i>
     */
    public static synchronized INaturalProject createNaturalProject(final String name, boolean createRootFolder, URI location) throws NaturalProjectException
    {
        IProject project = createProject(name, createRootFolder, location);
        
        if (project == null)
        {
            return(null);
        }
        
        // Null when the project is not yet a Natural project, for example because the description
        // job failed.
        INaturalProject naturalProject = getNaturalProject(project);
        
        if (naturalProject == null)
        {
            return(null);
        }
        
        naturalProject.getProjectStructure().updateRootName();
        
        naturalProject.writeNaturalPropertiesToProjectFile();
        
        return(naturalProject);
    }
    
    public static synchronized IProject createProject(final String name, boolean createRootFolder, final URI location) throws NaturalProjectException
    {
        if (name == null)
        {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "Specified project name must not be null"); //$NON-NLS-1$
        }
        
        IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = wsRoot.getProject(name);
        // Project creation runs as a chain of jobs. The first two use the workspace root as their
        // rule and the rest use the project. Since the root contains the project, these rules
        // conflict, so the jobs never run at the same time.
        INaturalJobRun naturalProjectCreationJobRun = new INaturalJobRun()
        {
            @Override
            public IStatus run(Object data, IProgressMonitor monitor)
            {
                // Each job gets the project as its data. Any other data makes the job do nothing,
                // and it still reports OK.
                if (data instanceof IProject == false)
                {
                    return(Status.OK_STATUS);
                }
                
                try
                {
                    IProject currentProject = (IProject) data;
                    // Both steps are guarded, so an existing or already open project is reused
                    // instead of failing. A null location keeps the project in the workspace
                    // default location.
                    if (currentProject.exists() == false)
                    {
	                    IProjectDescription description = currentProject.getWorkspace().newProjectDescription(currentProject.getName());
	                    description.setLocationURI(location);
	                    currentProject.create(description, null);
                    }
                    if (currentProject.isOpen() == false)
                    {
	                    currentProject.open(null);
                    }
                }
                catch (CoreException exception)
                {
                    // Failures are only logged and the job still returns OK, so the later jobs in
                    // the chain run anyway.
                    NaturalLog.logError(exception);
                }

                return(Status.OK_STATUS);
            }
        };
        NaturalJob naturalProjectCreationJob = new NaturalJob("", naturalProjectCreationJobRun, project); //$NON-NLS-1$
        naturalProjectCreationJob.setPriority(Job.INTERACTIVE);
        naturalProjectCreationJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
        naturalProjectCreationJob.schedule(); // start as soon as possible

        INaturalJobRun setProjectDescriptionJobRun = new INaturalJobRun()
        {
            @Override
            public IStatus run(Object data, IProgressMonitor monitor)
            {
                if (data instanceof IProject == false)
                {
                    return(Status.OK_STATUS);
                }
                
                try
                {
                    IProject currentProject = (IProject)data;
                    IProjectDescription description = currentProject.getDescription();

                    // The name and comment are reset only when they differ, and the nature and
                    // builder are added only when missing. Running this on an already configured
                    // project leaves its description as it was.
                    if (currentProject.getName().equals(description.getName()) == false)
                    {
                    	description.setName(currentProject.getName());
                    }
                    if (NATURAL_PROJECT.equals(description.getComment()) == false)
                    {
                    	description.setComment(NATURAL_PROJECT);
                    }
                    
                    // These nature and builder IDs are the ones isNaturalProject() checks.
                    // Changing one here without the other makes created projects fail to link.
                    addNatureID(description, "com.zallador.naturalone.natural.ide.naturalNature"); //$NON-NLS-1$
                    
                    ICommand builderSpec = description.newCommand();
                    
                    builderSpec.setBuilderName("com.zallador.naturalone.natural.ide.naturalBuilder"); //$NON-NLS-1$
                    addBuilderSpec(description, builderSpec);
                    
                    currentProject.setDescription(description, null);
                }
                catch (CoreException exception)
                {
                    NaturalLog.logError(exception);
                }

				return(Status.OK_STATUS);
			}
        };
        NaturalJob setProjectDescriptionJob = new NaturalJob("", setProjectDescriptionJobRun, project); //$NON-NLS-1$
        setProjectDescriptionJob.setPriority(Job.INTERACTIVE);
        setProjectDescriptionJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
        setProjectDescriptionJob.schedule(); // start as soon as possible
        
        INaturalJobRun rootFolderCreationJobRun = new INaturalJobRun()
		{
			@Override
			public IStatus run(Object data, IProgressMonitor monitor)
			{
				if (data instanceof IProject == false)
				{
					return(Status.OK_STATUS);
				}
				
                try
                {
					IProject currentProject = (IProject) data;
					IFolder folder = currentProject.getFolder("Natural-Libraries"); //$NON-NLS-1$
					
					if (folder.exists() == false)
					{
						folder.create(true, true, null);
					}
                }
                catch (CoreException exception)
                {
                    NaturalLog.logError(exception);
                }

				return(Status.OK_STATUS);
			}
        };
        
        if (createRootFolder)
        {
            // Old-format projects (old nature and old builder) get no Natural-Libraries folder.
            // For a project that does not exist yet, the check returns false and the folder job is
            // scheduled.
            if (isNaturalOldProject(project) == false)
            {
    	        NaturalJob rootFolderCreationJob = new NaturalJob("", rootFolderCreationJobRun, project); //$NON-NLS-1$
    	        rootFolderCreationJob.setPriority(Job.INTERACTIVE);
    	        rootFolderCreationJob.setRule(project);
    	        rootFolderCreationJob.schedule(); // start as soon as possible
            }
        }
        
        INaturalJobRun naturalJobRun = new INaturalJobRun()
        {
            @Override
            public IStatus run(Object data, IProgressMonitor monitor)
            {
                if (data instanceof IProject == false)
                {
                    return(Status.OK_STATUS);
                }

                try
                {
                    IProject currentProject = (IProject) data;
                    currentProject.setDefaultCharset("UTF-8", null); // default character set //$NON-NLS-1$
                }
                catch (CoreException exception)
                {
                    NaturalLog.logError(exception);
                }

                return(Status.OK_STATUS);
            }
        };
        
        NaturalJob job = new NaturalJob("", naturalJobRun, project); //$NON-NLS-1$
        job.setPriority(Job.INTERACTIVE);
        job.setRule(project);
        job.schedule();
        
        INaturalJobRun creationListenerJobRun = new INaturalJobRun()
        {
            @Override
            public IStatus run(Object data, IProgressMonitor monitor)
            {
                if (data instanceof IProject == false)
                {
                    return(Status.OK_STATUS);
                }
                
                final IProject currentProject = (IProject) data;
                
                // Listeners are called on the job's thread, not the caller's, with the project as
                // argument.
                callCreationListener(currentProject);
                
                return(Status.OK_STATUS);
            }
        };
        
        NaturalJob creationListenerJob = new NaturalJob("", creationListenerJobRun, project); //$NON-NLS-1$
        creationListenerJob.setPriority(Job.INTERACTIVE);
        creationListenerJob.setRule(project);
        creationListenerJob.schedule();
        
        try
        {
            // Only the description job is waited for. createNaturalProject links the project right
            // after this returns, and linking requires the Natural nature and builder that this
            // job sets. The folder, charset and listener jobs may still be pending on return. An
            // interrupt ends the wait early without an error.
            setProjectDescriptionJob.join();
        }
        catch (InterruptedException e1)
        {
        }
        
        return project;
    }
    
    @Override
    public void createNaturalProjectPropertiesFromPal(INaturalServer naturalServer) throws IOException, PalResultException, CoreException
    {
        // Runs once per properties instance. The server properties are read, the connection
        // section is persisted, the whole file is written, and only then is the created flag set.
        // A failure in any step leaves the flag false, so a later call tries again.
        if (getProperties().isDefaultPropertiesCreated() == false)
        {
            readNaturalPropertiesFromServer(naturalServer);
            getConnectionProperties().setPersistent();
            writeNaturalPropertiesToProjectFile();
            getProperties().setPropertiesCreated(true);
        }
    }
    
    /**
     * Creates all folders of the given folder path that do not exist yet. If the specified folder is not
     * within the library root folder of the given project, no folder is created at all.
     * If the project does not exist, it is created and opened first.
     * There is no synchronization executed, so that a refresh is necessary before this call, if the 
     * resources on disk are newer than the in-memory ones.
     * 
     * @param naturalProject the natural project which owns the given path

     * @param folder the folder path
     * 
     * @throws CoreException thrown if there was an error on creating a folder
     */
    public static void createFullPath(INaturalProject naturalProject, IFolder folder) throws CoreException
    {
        if (folder == null)
        {
            return;
        }
        if (naturalProject == null)
        {
            return;
        }
        // Folders outside the library root are ignored, as are null arguments.
        if (naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder) == false) 
        {
            return;
        }
        
        IPath path = folder.getFullPath();
        
        try
        {
            IProject project = naturalProject.getProject();
            IFolder subFolder = null;
            
            // A project that does not exist is created in its default location and opened before
            // any folder is created under it.
            if ((project != null) && (project.exists() == false))
            {
                // If the project does not exist, we create and open it
                project.create(null);
                project.open(null);
                project.setDefaultCharset("UTF-8", null); //$NON-NLS-1$
                
                // Remove the Natural nature and builder from the new project.
                disableForNatural(naturalProject);
            }
            
            // Segment 1 is the project name, so a path of one segment creates no folder at all.
            int segments = path.segmentCount();
            
            // Segment 1 is the project itself, so the folders start with segment 2.
            for (int segment = 2; segment <= segments; segment++)
            {
                // Builds each ancestor path relative to the project and creates the folders
                // top-down, so each parent exists before its child. Example: for
                // /P/Natural-Libraries/LIB/SRC (4 segments), segment 2 gives Natural-Libraries,
                // segment 3 gives Natural-Libraries/LIB and segment 4 gives
                // Natural-Libraries/LIB/SRC.
                subFolder = project.getFolder(path.removeLastSegments(segments - segment).removeFirstSegments(1));
                
                if (subFolder.exists() == false)
                {
                    subFolder.create(true, true, null);
                }
            }
        }
        catch (CoreException exception)
        {
            // A CoreException reaches the caller. Any other exception is logged and ends the
            // method quietly, possibly after some folders were already created.
            throw (exception);
        }
        catch (Exception exception)
        {
            NaturalLog.logError(exception);
            return;
        }
    }

    /**
     * Creates an instance of the data class <i>INaturalProject</i> for the given project name.
     * 
     * @param projectName the name of the Natural project.
     * 
     * @return the Natural project instance that has not yet been loaded completely up to its
     * creation, i.e. it has not yet read the properties stored in the file <i>.naturalProperties</i>. 
     */
    public static INaturalProject create(String projectName)
    {
        return(new NaturalProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName)));
    }

    public static IAivProvider createAivTestProvider(INaturalObject naturalObject)
    {
        NaturalProjectAivProvider aivProvider = new NaturalProjectAivProvider(naturalObject);

        // Test fixture with three scalar fields and three array fields of dimension 1, 2 and 3
        // that share the same bound arrays.
        aivProvider.addAivField("+aiv01", EFormat.ALPHA, 350L, 0, 0, null, null); //$NON-NLS-1$
        aivProvider.addAivField("+aiv02", EFormat.NUMERIC, 9L, 6, 0, null, null); //$NON-NLS-1$
        aivProvider.addAivField("+aiv03", EFormat.INTEGER, 4L, 0, 0, null, null); //$NON-NLS-1$

        int                    dim = 1;
        int[]                  ub  = { 1, 1, 1 };
        int[]                  lb  = { 2, 3, 4 };

        aivProvider.addAivField("+aiv04", EFormat.INTEGER, 4L, 0, dim, lb, ub); //$NON-NLS-1$

        dim = 2;
        aivProvider.addAivField("+aiv05", EFormat.ALPHA, 10L, 0, dim, lb, ub); //$NON-NLS-1$

        dim = 3;
        aivProvider.addAivField("+aiv06", EFormat.NUMERIC, 9L, 6, dim, lb, ub); //$NON-NLS-1$

        return (aivProvider);
    }

    public static IAivProvider createAivProvider(INaturalObject naturalObject) 
    {
        NaturalProjectAivProvider aivProvider = new NaturalProjectAivProvider(naturalObject);
     
        return (aivProvider);
    }

    public static void disableForJava(NaturalProject naturalProject) throws NaturalProjectException
    {
        IProject project = naturalProject.getProject();
        
        try
        {
            // A missing or closed project is left unchanged without error.
            if ((project.exists() == false) || (project.isOpen() == false))
            {
                return;
            }
            
            IProjectDescription description = project.getDescription();
            
            removeNatureID(description, "org.eclipse.jdt.core.javanature"); //$NON-NLS-1$
            
            ICommand builderSpec = description.newCommand();
            
            builderSpec.setBuilderName("org.eclipse.jdt.core.javabuilder"); //$NON-NLS-1$
            
            removeBuilderSpec(description, builderSpec);
            
            // AVOID_NATURE_CONFIG updates the description without running the Java nature's
            // deconfigure step.
            project.setDescription(description, IResource.AVOID_NATURE_CONFIG, null); 
        }
        catch (CoreException exception)
        {
            throw new NaturalProjectException(NaturalProjectException.ERROR_ACCESSTOPROJECTDESCRIPTION, NaturalProjectException.KIND_ERROR, exception.getMessage());
        }
    }
    
    public static void disableForNatural(INaturalProject naturalProject) throws NaturalProjectException
    {
        IProject project = naturalProject.getProject();
        
        try
        {
            if ((project.exists() == false) || (project.isOpen() == false))
            {
            	return;
            }
            
            IProjectDescription description = project.getDescription();
            
            removeNatureID(description, "com.zallador.naturalone.natural.ide.naturalNature"); //$NON-NLS-1$
            
            ICommand builderSpec = description.newCommand();
            
            builderSpec.setBuilderName("com.zallador.naturalone.natural.ide.naturalBuilder"); //$NON-NLS-1$
            
            removeBuilderSpec(description, builderSpec);
            
            // AVOID_NATURE_CONFIG updates the description without running the Natural nature's
            // deconfigure step.
            project.setDescription(description, IResource.AVOID_NATURE_CONFIG, null); 
        }
        catch (Exception exception)
        {
            // Any exception, not only a CoreException, is wrapped into a NaturalProjectException.
            throw new NaturalProjectException(NaturalProjectException.ERROR_ACCESSTOPROJECTDESCRIPTION, NaturalProjectException.KIND_ERROR, exception.getMessage());
        }
    }
    
    public static void enableForJava(NaturalProject naturalProject) throws NaturalProjectException
    {
        IProject project = naturalProject.getProject();
        
        try
        {
            // Unlike the disable methods, there is no exists/open check; a missing or closed
            // project surfaces as the wrapped CoreException.
            IProjectDescription description = project.getDescription();
            
            addNatureID(description, "org.eclipse.jdt.core.javanature"); //$NON-NLS-1$
            
            ICommand builderSpec = description.newCommand();
            
            builderSpec.setBuilderName("org.eclipse.jdt.core.javabuilder"); //$NON-NLS-1$
            
            addBuilderSpec(description, builderSpec);
            
            // Without AVOID_NATURE_CONFIG, the Java nature's configure step runs when the nature
            // is added.
            project.setDescription(description, null);
        }
        catch (CoreException exception)
        {
            throw new NaturalProjectException(NaturalProjectException.ERROR_ACCESSTOPROJECTDESCRIPTION, NaturalProjectException.KIND_ERROR, exception.getMessage());
        }
    }
    
    /**
     * Gets a natural project instance for an opened project. The project must have a Natural Project nature.
     * If there is a Natural One project session property, then that one will be returned. Otherwise the linking properties
     * are read and the project is linked to this Natural One instance.
     * 
     * @param project the project
     * 
     * @return the Natural project instance
     * 
     * @see #linkNaturalProject(IProject)
     */
    public static INaturalProject getNaturalProject(IProject project)
    {
        // Returns null for a null, missing or non-Natural project instead of throwing. An instance
        // already in the session property is reused; otherwise one is created and its properties
        // are loaded.
        if ((project == null) || (project.exists() == false))
        {
            return(null);
        }
        
        try
        {
            return(linkNaturalProject(project));
        }
        catch (NaturalProjectException exception)
        {
            return(null);
        }
    }

    /**
     * Gets a natural project instance for an opened project name.
     * 
     * @param projectName the name of the Natural Project project
     * 
     * @return the Natural project instance
     * 
     * @throws NaturalProjectException if the specified project name is <i>null</i>
     * 
     * @see IProject
     */
    public static INaturalProject getNaturalProject(String projectName) throws NaturalProjectException
    {
        if (projectName == null)
        {
            throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPARAMETER, NaturalProjectException.KIND_ERROR, "Specified project name must not be null"); //$NON-NLS-1$
        }
        
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        
        // getProject returns a handle for any valid name whether or not the project exists.
        // Existence is checked in getNaturalProject(IProject).
        if (project == null)
        {
            return(null);
        }
        
        return(getNaturalProject(project));
    }

    /**
     * Gets all open Natural Projects in the current workspace.
     * 
     * @return an array of INaturalProject instances of all Natural projects
     */
    public static INaturalProject[] getNaturalProjects()
    {
        ArrayList<INaturalProject> naturalProjects = new ArrayList<>();
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

        if (workspaceRoot == null)
        {
            return(new INaturalProject[0]);
        }
        
        IProject[] projects = workspaceRoot.getProjects();
        
        for (IProject project : projects)
        {
            // For projects not linked before, this creates and links a new instance and loads its
            // properties.
            INaturalProject naturalProject = getNaturalProject(project);
            
            if (naturalProject != null)
            {
                naturalProjects.add(naturalProject);
            }
        }
        
        return(naturalProjects.toArray(new INaturalProject[0]));
    }

    public static IProject[] getProjects()
    {
        ArrayList<IProject> projects = new ArrayList<>();
        INaturalProject[] naturalProjects = getNaturalProjects();
        
        for (INaturalProject naturalProject : naturalProjects)
        {
            projects.add(naturalProject.getProject());
        }
        
        return(projects.toArray(new IProject[0]));
    }
    
    /**
     * Gets the container in which all Natural libraries of this Natural Project are located.
     * 
     * @return the container of the libraries
     * 
     * @see IFolder
     * @see IProject
     */
    @Override
    public IContainer getContainer()
    {
        return(getProjectStructure().getLibraryRootContainer());
    }

    @Override
    public IPath getLocation()
    {
        IPath path = getProject().getLocation();
        
        if (path != null)
        {
            // Returns the parent directory of the project's location. When the project has no
            // local location, the workspace root location is used instead.
            return path.removeLastSegments(1);
        }
        else
        {
            return ResourcesPlugin.getWorkspace().getRoot().getLocation();
        }
    }
    
    /**
     * Gets the currently active properties of this Natural Project.
     * 
     * @return the complete properties from all sub-properties
     * 
     * @see NaturalProjectProperties
     */
    @Override
    public NaturalProjectProperties getProperties()
    {
    	if (properties == null)
    	{
    		properties = new NaturalProjectProperties(this);
    	}
        
        return(properties);
    }

    /**
     * Gets the default properties of this Natural Project.
     * 
     * @return the complete properties from all sub-properties in the <i>.naturalProperties</i> file
     * 
     * @see NaturalProjectProperties
     */
    @Override
    public NaturalProjectProperties getDefaultProperties()
    {
    	if (defaultProperties == null)
    	{
    		defaultProperties = new NaturalProjectProperties(this);
    	}
        
        return(defaultProperties);
    }

    /**
     * Gets the <i>Connection</i> section properties of this Natural Project.
     * 
     * @return the connection properties of the <i>.naturalProperties</i> file
     * 
     * @see NaturalProjectConnectionProperties
     */
    @Override
    public NaturalProjectConnectionProperties getConnectionProperties()
    {
        return(getProperties().getConnectionProperties());
    }

    /**
     * Gets the <i>Environment</i> section properties of this Natural Project.
     * 
     * @return the environment properties of the <i>.naturalProperties</i> file
     * 
     * @see NaturalProjectEnvironmentProperties
     */
    @Override
    public NaturalProjectEnvironmentProperties getEnvironmentProperties()
    {
        return(getProperties().getEnvironmentProperties());
    }

    /**
     * Gets the <i>Parser</i> section properties of this Natural Project.
     * 
     * @return the parser properties of the <i>.naturalProperties</i> file
     * 
     * @see INaturalProjectParserProperties
     */
    @Override
    public INaturalProjectParserProperties getNaturalParserProperties()
    {
        return(getProperties().getParserProperties());
    }

    /**
     * Gets the actual IProject resource representing this Natural Project.
     * 
     * @return the project
     * 
     * @see IProject
     */
    @Override
    public IProject getProject()
    {
        return(project);
    }

    /**
     * Gets the project structure definition of this Natural Project.
     * 
     * @return the project structure
     * 
     * @see NaturalProjectStructure
     */
    @Override
    public NaturalProjectStructure getProjectStructure()
    {
    	if (projectStructure == null)
    	{
    		projectStructure = NaturalProjectStructure.getInstance(this);
    	}
        
        return(projectStructure);
    }

    /**
     * Gets the project excludes definition of this Natural Project.
     * 
     * @return the project excludes
     * 
     * @see NaturalProjectExcludes
     */
    @Override
    public NaturalProjectExcludes getProjectExcludes()
    {
    	if (projectExcludes == null)
    	{
    		projectExcludes = NaturalProjectExcludes.getInstance(this);
    	}

    	return(projectExcludes);
    }

    /**
     * Gets the project replacements definition of this Natural Project.
     * 
     * @return the project replacements
     * 
     * @see NaturalProjectReplacements
     */
    @Override
    public NaturalProjectReplacements getProjectReplacements()
    {
    	if (projectReplacements == null)
    	{
    		projectReplacements = NaturalProjectReplacements.getInstance(this);
    	}

    	return(projectReplacements);
    }

    /**
     * Gets all Natural libraries of this Natural Project. By searching through the container returned by
     * <i>getContainer()</i>, folders are checked if they are natural libraries.
     * 
     * @return an array of all Natural libraries
     * 
     * @see #getNaturalLibraries(boolean)
     * @see #getContainer()
     * @see IFolder
     * @see INaturalLibrary
     */
    @Override
    public INaturalLibrary[] getNaturalLibraries()
    {
    	return(getNaturalLibraries(false));
    }

    /**
     * get a list of naturalLibraries of this Natural Project after download
     * 
     */
    @Override
    public INaturalLibrary[] getNaturalLibrariesAfterDownload()
    {
    	return(naturalLibrariesAfterDownload);
    }
    
    /**
     * Gets all Natural libraries of this Natural Project. By searching through the container returned by
     * <i>getContainer()</i>, folders are checked if they are natural libraries.
     * 
     * @param sorted indicates if the libraries should be sorted or not before returning them
     * 
     * @return an array of all Natural libraries, sorted if wanted
     * 
     * @see #getContainer()
     * @see IFolder
     * @see INaturalLibrary
     */
    @Override
    public INaturalLibrary[] getNaturalLibraries(boolean sorted)
    {
        List<INaturalLibrary> naturalLibraries = new ArrayList<>();
        
        // findLibraryNames keeps the first valid folder per library name, in discovery order, so a
        // name found again deeper in the tree is listed once.
        for (String libraryName : findLibraryNames(getContainer(), new LinkedHashMap<String, String>()).keySet().toArray(new String[0]))
        {
            // get the library (exists if visible in explorer, but there could be any error reading the properties)
            try
            {
                INaturalLibrary naturalLibrary = NaturalLibrary.create(this, libraryName);
                if (sorted)
	            {
                	// Insertion sort by case-sensitive compareTo; equal names go after existing
                	// ones. Example: inserting "B" into [A, C] stops at index 1 and gives [A, B,
                	// C].
                	int index = 0;
                	while ((index < naturalLibraries.size()) && (libraryName.compareTo(naturalLibraries.get(index).getName()) >= 0))
                	{
                		index++;
                	}
                	if (index < naturalLibraries.size())
                	{
                		naturalLibraries.add(index, naturalLibrary);
                	}
                	else
                	{
                		naturalLibraries.add(naturalLibrary);                		
                	}
	            }
	            else
	            {
	                naturalLibraries.add(naturalLibrary);
	            }
            }
            catch (NaturalLibraryException exception)
            {
            }
        }
        
        return(naturalLibraries.toArray(new INaturalLibrary[0])); // Hint: This does not return a container but an array of the contained libraries folders.
    }

    /**
     * This method first searches for this Natural project the library by the private name and
     * then returns the library object. The search for the library is done through the container
     * returned by <i>getContainer()</i>, which is currently the root folder of the Natural project.
     * 
     * @param privateName the name of the library (if null, then <i>null</i> is returned)
     * @return the library for the given private name, or <i>null</i> if this library was not found
     * 
     * @see #getContainer()
     * @see IFolder
     * @see INaturalLibrary
     */
    @Override
    public INaturalLibrary getNaturalLibraryByPrivateName(String privateName)
    {
        if ((privateName == null) || (privateName.length() == 0))
        {
            return(null);
        }
        
        for (INaturalLibrary naturalLibrary : getNaturalLibraries())
        {
            // A library with an empty private name never matches.
            if ((naturalLibrary.getPrivateName().length() != 0) && (naturalLibrary.getPrivateName().equals(privateName)))   
            {
                return(naturalLibrary);
            }
        }
        
        return(null); // no library for the given private name found
    }
    
    /**
     * This method first searches for this Natural project the folder that is the library of the name
     * given, and then returns it if it is a Natural library. The search for the library is done through
     * the container returned by <i>getContainer()</i>, which is currently the root folder of the Natural
     * project.
     * 
     * @param libraryName the name of the library (if null, then <i>null</i> is returned)
     * @return the library for the given name, or <i>null</i> if this library was not found
     * 
     * @see #getContainer()
     * @see IFolder
     * @see INaturalLibrary
     */
    @Override
    public INaturalLibrary getNaturalLibrary(String libraryName)
    {
        if ((libraryName == null) || (libraryName.length() == 0))
        {
            return(null);
        }
        
        return findNatrualLibraryByLibraryName(getContainer(), libraryName);
    }
    
    /**
     * Gets a connection to the server which is part of this Natural project 
     * (same as property "Connection" of the Natural project).
     *
     * @param palSQLIdentification the identification data that this connection can handle 
     * (the settings can be calculated from the properties returned by <i>getConnectionProperties()</i>)

     * @return a connection initialized with the Natural project settings
     * 
     * @see #getConnectionProperties()
     * @see IPalSQLIdentification
     */
    @Override
    public NaturalProjectConnection getConnection(IPalSQLIdentification palSQLIdentification)
    {
        return(NaturalProjectConnection.create(this, palSQLIdentification));
    }
    
    /**
     * Gets the INaturalLibrary object for the Natural project <i>SYSTEM</i> library.
     * 
     * @return the INaturalLibrary instance for the <i>SYSTEM</i> library in the Natural Project,
     * or null if unsuccessful
     * 
     * @see #getNaturalLibrary(String)
     * @see INaturalLibrary
     */
    @Override
    public INaturalLibrary getSystemLibrary()
    {
        try
        {
        	// The SYSTEM library is cached after the first successful creation. A failure leaves
        	// it null, so the next call tries again.
        	if (systemLibrary == null)
        	{
    			systemLibrary = NaturalLibrary.create(this, "SYSTEM");
        	}
        }
        catch (NaturalLibraryException exception)
        {
        }
        
        return(systemLibrary);
    }
    
    /**
     * This method returns an array with all subfolders (at least one level) of the root folder
     * of the specified Natural Project (native folder) that are Natural libraries.
     * 
     * @return the folders that are Natural libraries of a Natural project structure
     * 
     * @see IFolder
     */
    @Override
    public IFolder[] getSubFolders()
    {
        return getSubFolders(getContainer());
    }
   
    @Override
    public String getName()
    {
        return(getProject().getName());
    }
    
    @Override
    public IFolder getRootFolder()
    {
        // Null when the libraries lie directly in the project, that is when the library root
        // container is the project itself.
        return(hasRootFolder() ? (IFolder) getProjectStructure().getLibraryRootContainer(): null);
    }

    @Override
    public NaturalProjectConnection getConnection()
    {
    	return(NaturalProjectConnection.create(this));
    }
    
    /**
     * This method returns an array with all subfolders (at least one level) of the specified root folder
     * (native folder) that are Natural libraries.
     * 
     * @param container the root folder to start searching from to find the subfolders that are Natural libraries
     * 
     * @return the folders that are Natural libraries
     * 
     * @see IFolder
     */
    @Override
    public IFolder[] getSubFolders(IContainer container)
    {
        if (container == null)
        {
        	// An empty array, never null.
        	return(new ArrayList<IFolder>().toArray(new IFolder[0]));
        }
        
        return(getSubFolders(container, new ArrayList<IFolder>()).toArray(new IFolder[0]));
    }
    
    @Override
    public String getCodepage()
    {
        return(getNaturalParserProperties().getCp());
    }
    
    /**
     * Gets the default line increment (<code>lineinc</code>) setting.
     * 
     * @return the current line increment
     */
    @Override
    public int getLineIncrement()
    {
    	return(NaturalSourceHeaderDefaultData.getDefaultLineIncrement());
    }

    /**
     * Gets the default substitution character (<code>subch</code>) setting.
     * 
     * @return the current substitution character
     */
    @Override
    public char getSubstitutionChar()
    {
    	return(NaturalSourceHeaderDefaultData.getDefaultSubstitutionChar());
    }

    /**
     * Gets the AIV fields of this Natural Project.
     * 
     * @return the AIV fields of this Natural Project
     * 
     * @see NaturalProjectAivFields
     */
    @Override
    public NaturalProjectAivFields getProjectAivs()
    {
    	if (projectAivs == null)
    	{
    		projectAivs = new NaturalProjectAivFields(this);
    	}
    	
        return(projectAivs);
    }
    
    /**
     * Gets the <i>Editor</i> section properties of this Natural Project.
     * 
     * @return the editor properties of the <i>.naturalProperties</i> file
     * 
     * @see INaturalProjectEditorProperties
     */
    @Override
    public INaturalProjectEditorProperties getNaturalEditorProperties()
    {
        return(getProperties().getEditorProperties());
    }
    
    /**
     * Gets the <i>NatSec</i> section properties of this Natural Project for a specific natural library.
     *  
     * @param libraryName name of the NATURAL library
     * 
     * @return security profile of the given library
     */
    @Override
    public INatsecRuntimeProfileLibrary getNatsecRuntimeProfileLibrary(String libraryName)
    {
        return(getNatsecRuntimeProfileProject().getLibraryProfile(libraryName));
    }

    /**
     * Gets the client ID of this project. 
     * This is either the user specified one, if it is active, or a random-generated String.
     * The random-generated client ID will be generated only once per instance.
     * 
     * @return the client ID that identifies the project to the Natural Security system. 
     */
    @Override
    public String getClientID()
    {
        // The custom ID is re-checked on every call and wins while it is active; otherwise the
        // generated ID is used. The clientID field only mirrors the last result.
        if (getAttachProperties().isCustomClientIDActive() == true)
        {
            clientID = getAttachProperties().getCustomClientID();
        }
        else
        {
            clientID = getGeneratedClientID();
        }
        
        return clientID;
    }
    
    @Override
    public String getGeneratedClientID()
    {
        if (generatedClientID != null)
        {
            return generatedClientID;
        }
        
        // Generated once per instance as an upper-case UUID string (36 characters with hyphens). A
        // new NaturalProject instance for the same project gets a different ID.
        generatedClientID = UUID.randomUUID().toString().toUpperCase();
        
        return generatedClientID;
    }
    
    /**
     * Gets the <i>Attach</i> (Natural Security) section properties of this Natural Project.
     * 
     * @return the attach properties of the <i>.naturalProperties</i> file
     */
    @Override
    public NaturalProjectAttachProperties getAttachProperties()
    {
        if (attachProperties == null)
        {
            attachProperties = new NaturalProjectAttachProperties(this);
        }
        
        return attachProperties;
    }

    @Override
	public INaturalSourceHeaderDefaultsProvider getSourceHeaderDefaultsProvider()
    {
		// Returns a new delegating instance on each call. It reads the project's settings when its
		// methods are called, not when it is created.
		return (new INaturalSourceHeaderDefaultsProvider()
		{
			@Override
			public boolean isStructured()
			{
				return NaturalProject.this.isStructured();
			}

			@Override
			public char getSubstitutionChar()
			{
				return NaturalProject.this.getSubstitutionChar();
			}

			@Override
			public int getLineIncrement()
			{
				return NaturalProject.this.getLineIncrement();
			}

			@Override
			public String getCodepage()
			{
				// An empty codepage is reported when the codepage selection is blank.
				return (NaturalProject.this.getProperties().getParserProperties().isCpSelectionBlank() ? "" : NaturalProject.this.getCodepage()); //$NON-NLS-1$
			}
		});
    }

    /**
     * Gets the <i>NatSec</i> section properties of this Natural Project, creating them if necessary.
     * 
     * @return security profile of this Natural Project
     *         
     * @see INatsecRuntimeProfileProject
     */
    @Override
    public INatsecRuntimeProfileProject getNatsecRuntimeProfileProject()
    {
    	if (natsecRuntimeProfile == null)
    	{
    		natsecRuntimeProfile = new NatsecRuntimeProfileProject(this);
    	}
    	
    	return(natsecRuntimeProfile);
    }

    /**
     * Gets the root folder of the Natural One project. The root folder is the same as the folder of the 
     * Natural One project in case there is no Natural One root folder set for this Natural One project.
     * If there is a Natural One root folder set for this Natural One project, the root folder is returned  
     * with a different folder structure whereby there is an additional root folder.
     * 
     * @return the root folder of the Natural One project under which the Natural One libraries are located
     */
    @Override
    public IContainer getRoot()
    {
        return(getProjectStructure().getLibraryRootContainer());
    }
    
    /**
     * Checks whether the given project has the specified nature ID.
     *
     * @param project the project to test
     * @param natureID the nature's ID to check
     * 
     * @return <i>true</i> if the specified project has a nature with the specified ID, <i>false</i> otherwise
     * 
     * @see IProject
     */
    public static boolean hasNatureID(IProject project, String natureID)
    {
        try
        {
            // A missing or closed project, or any exception while reading the description, counts
            // as not having the nature.
            if ((project.exists() == false) || (project.isOpen() == false))
            {
            	return(false);
            }
            
            IProjectDescription description = project.getDescription();
            boolean hasNatureID = false;
            
            for (String currentNature : description.getNatureIds())
            {
            	if (currentNature.equals(natureID))
            	{
            		hasNatureID = true;
            		break;
            	}
            }
            
            return(hasNatureID);
            
        }
        catch (Exception exception)
        {
            return(false);
        }
    }
    
    /**
     * Checks whether the given project has the specified builder ID.
     *
     * @param project the project to test
     * @param builderID the builder's ID to check
     * 
     * @return <i>true</i> if the specified project has a builder with the specified ID, <i>false</i> otherwise
     * 
     * @see IProject
     */
    public static boolean hasBuilderID(IProject project, String builderID)
    {
        try
        {
            // A missing or closed project, or any exception while reading the description, counts
            // as not having the builder.
            if ((project.exists() == false) || (project.isOpen() == false))
            {
                return(false);
            }
            
            IProjectDescription description = project.getDescription();
            boolean hasBuilderID = false;
            
            for (ICommand currentBuilder : description.getBuildSpec())
            {
            	if (currentBuilder.getBuilderName().equals(builderID))
            	{
            		hasBuilderID = true;
            		break;
            	}
            }
            
            return(hasBuilderID);
            
        }
        catch (Exception exception)
        {
            return(false);
        }
    }
    
    /**
     * Returns a flag indicating whether there should be a check whether a Natural source 
     * was changed in the workspace while it did not change in the server. 
     * This method returns only the respective preference setting, it does not help to find out whether 
     * a single source or any or all sources in the library have different timestamps.
     * 
     * @return <i>true</i> if the source files of the library should be checked for their timestamps with
     * the timestamps stored in the Natural Project; <i>false</i> otherwise
     * 
     * @see INaturalObject
     * 
     */
    @Override
    public boolean handleTimeStampCheck()
    {
    	return(NaturalPreferenceContext.getPreferenceStore().getBoolean("builder.check.timestamp")); //$NON-NLS-1$
    }

    @Override
    public boolean hasRootFolder()
    {
        // True whenever the library root container is a folder rather than the project itself.
        return(!(getProjectStructure().getLibraryRootContainer() instanceof IProject));
    }
    
    /**
     * Returns <i>true</i> if any of the libraries is a private library, <i>false</i> otherwise.
     * 
     * @param naturalLibraries the natural libraries to be checked here
     * 
     * @return <i>true</i> if the project has at least one private libraries, <i>false</i> if no private library exists
     * 
     * @see INaturalLibrary
     */
    @Override
    public boolean hasPrivateLibraries(INaturalLibrary[] naturalLibraries)
    {
        if (naturalLibraries == null)
        {
            return (false);
        }
        
        for (INaturalLibrary naturalLibrary : naturalLibraries)
        {
            if (getProperties().getEnvironmentProperties().hasPrivateLibrary(naturalLibrary) == true)
            {
                return (true);
            }
        }
        
        return (false);
    }

    /**
     * Returns <i>true</i> if any of the libraries is a private library, <i>false</i> otherwise.
     * 
     * @return <i>true</i> if the project has at least one private libraries, <i>false</i> if no private library exists
     * 
     * @see INaturalLibrary
     */
    @Override
    public boolean hasPrivateLibraries()
    {
        return(getProperties().getEnvironmentProperties().hasPrivateLibraries());
    }

    /**
     * Returns <i>true</i> if this is a project in the Old Natural One format (at least partially converted).
     * 
     * @param project the IProject to test
     * 
     * @return <i>true</i> if the project has the old Natural nature and builder, <i>false</i> otherwise
     * 
     * @see IProject
     */
    public static boolean isNaturalOldProject(IProject project)
    {
        try
        {
            // Both the old nature and the old builder must be present; either one alone does not
            // make an old-format project.
            if ((hasNatureID(project, NATURALOLD_NATURE_ID) == true) &&
                (hasBuilderID(project, NATURALOLD_BUILDER_ID) == true))
            {
                return(true);
            }
            
            return(false);
        }
        catch (Exception exception)
        {
            return(false);
        }
    }
    
    /**
     * Returns a flag indicating whether the parser operation mode of this Natural library is set to be  
     * "structured" (rather than "reporting").
     * 
     * @return <i>true</i> if the syntax check is in structured mode, <i>false</i> otherwise (reporting mode)
     */
    @Override
    public boolean isStructured()
    {
    	return(getNaturalParserProperties().isStructuredMode());
    }

    /**
     * Gets the flag for ignoring updating the project properties automatically.
     */
    @Override
    public boolean isFlagIgnorePreferenceUpdateProjectPropertiesAutomatically()
    {
        return flagIgnorePreferenceUpdateProjectPropertiesAutomatically;
    }
    
    /**
     * Returns <i>true</i> if this is a project in the Natural One format.
     * 
     * @param project the IProject to test
     * 
     * @return <i>true</i> if the project is a Natural One project, <i>false</i> otherwise
     * 
     * @see IProject
     */
    public static boolean isNaturalProject(IProject project)
    {
        try
        {
            // Both the nature and the builder are required. A project with only one of them is
            // rejected by linkNaturalProject.
            if ((hasNatureID(project, "com.zallador.naturalone.natural.ide.naturalNature") == true) && //$NON-NLS-1$
                (hasBuilderID(project, "com.zallador.naturalone.natural.ide.naturalBuilder") == true)) //$NON-NLS-1$
            {
                return(true);
            }
            
            return(false);
        }
        catch (Exception exception)
        {
            return(false);
        }
    }
    
    /**
     * Returns <i>true</i> if this is a temporary Natural project.
     * 
     * @return true if the Natural project is temporary.
     */
    @Override
    public boolean isTemporary()
    {
        // Temporary projects are recognized only by the case-sensitive name prefix "__nattmp".
        return getName().startsWith("__nattmp"); //$NON-NLS-1$
    }

    public static boolean isJavaEnabled(NaturalProject naturalProject) throws NaturalProjectException
    {
        IProject project = naturalProject.getProject();
        
        try
        {
            IProjectDescription description = project.getDescription();
            // The command only carries the builder name, and hasBuilderSpec compares names alone.
            ICommand builderSpec = description.newCommand();
            
            builderSpec.setBuilderName("org.eclipse.jdt.core.javabuilder"); //$NON-NLS-1$
            
            return(hasNatureID(description, "org.eclipse.jdt.core.javanature") && hasBuilderSpec(description, builderSpec)); //$NON-NLS-1$
        }
        catch (CoreException exception)
        {
            throw new NaturalProjectException(NaturalProjectException.ERROR_ACCESSTOPROJECTDESCRIPTION, NaturalProjectException.KIND_ERROR, exception.getMessage());
        }
    }
    
    /**
     * Assigns the specified IProject to an instance of this Natural Project session property 
     * if the project has a Natural Project nature.
     * 
     * If there is already a Natural Project object assigned to the project (session property) but
     * for a different IProject, that Natural Project is moved to the specified IProject.
     * Any changes of Natural Project settings are not stored back with this method.
     *  
     * @param project the IProject to assign this Natural Project to
     * 
     * @return the link to the IProject with all the data linked to it
     * 
     * @throws NaturalProjectException if the project is <i>null</i> or is not a Natural project
     * 
     * @see IProject
     * @see #getNaturalProject(IProject)
     */
    public static INaturalProject linkNaturalProject(IProject project) throws NaturalProjectException
    {
        // The instance is cached in the project's session property, so repeated calls return the
        // same object until unlinkNaturalProject clears it. Session properties are not kept across
        // workbench sessions.
        INaturalProject naturalProject = getNaturalProjectImpl(project);
        
        if (naturalProject == null) // detection case
        {
        	// A new instance is created only when none is cached. linkNaturalProjectImpl stores
        	// it, loads its properties, and returns null on a CoreException.
        	return(linkNaturalProjectImpl(project, new NaturalProject(project)));
        }
        
        // The cached instance is re-pointed to the given IProject rather than replaced, so its
        // loaded properties are kept.
        if (naturalProject.getProject().equals(project) == false) // relocation case
        {
            handleProjectChange(naturalProject, project);
        }
        
        return(naturalProject);
    }
    
    /**
     * This method loads and stores all properties read from <i>.naturalProperties</i> under the hood.
     */
    @Override
    public void loadNaturalProperties()
    {
        // Nothing is loaded for a missing or closed project, and the properties stay marked as not
        // loaded.
        if ((getProject().exists() == false) || (getProject().isOpen() == false))
        {
        	return;
        }
        
    	NaturalProjectXmlProperties xmlProperties = new NaturalProjectXmlProperties();
    	
    	// The same document feeds both the default and the current properties. Each section is
    	// applied in its own try, so one failure is logged without skipping the others.
    	if (xmlProperties.readFromProjectFile(this)) // if it cannot be read, then there are no properties to be stored
    	{
    	    try
    	    {
    	        // get default properties
    	        getDefaultProperties().setFromXmlDoc(xmlProperties.getDocument());
    	    }
    	    catch (Exception exception)
    	    {
    	    	NaturalLog.logError(exception);
    	    }

    	    try
    	    {
    	        // get properties
                getProperties().setFromXmlDoc(xmlProperties.getDocument());
    	    }
    	    catch (Exception exception)
    	    {
    	    	NaturalLog.logError(exception);
    	    }

    	    // The user file is read after the project-file values have been applied to the current
    	    // properties; the default properties do not get it.
    	    getProperties().readFromUserFile();
    	    
            try
            {
                // get aiv fields
                getProjectAivs().setDefaultFromXmlDoc(xmlProperties.getDocument());
            }
            catch (DOMException exception)
            {
                NaturalLog.logError(exception);
            }
            catch (NaturalLibraryException exception)
            {
                NaturalLog.logError(exception);
            }
            
    	    // The loaded flag is set even when a section above failed and was only logged.
    	    getProperties().setPropertiesLoaded(true);
    	}
    }
    
    /**
     * This method reads the natural project properties (connection, parser, environment, general and editor)
     * from the server into the current properties.
     * 
     * @param naturalServer natural server to get system file info from
     * 
     * @throws ConnectionException if the connection to the server failed
     * @throws PalResultException if the library could not be found or another error occurred
     * @throws IOException In case of transmission errors at I/O layer.
     */
    @Override
    public void readNaturalPropertiesFromServer(INaturalServer naturalServer) throws ConnectionException, IOException, PalResultException
    {
        // connection   
        NaturalProjectConnectionProperties naturalProjectConnectionProperties = getProperties().getConnectionProperties(); // Connection within Natural Project properties
        naturalProjectConnectionProperties.readFromServer(naturalServer); // Connection data from current connection
        
        // parser
        INaturalProjectParserProperties naturalProjectParserProperties = getProperties().getParserProperties(); // parser within Natural Project properties
        naturalProjectParserProperties.readFromServer(naturalServer, false);
        
        // environment (libraries, steplibs)
        NaturalProjectEnvironmentProperties naturalProjectEnvironmentProperties = getProperties().getEnvironmentProperties(); // environment within Natural Project properties
        naturalProjectEnvironmentProperties.readFromServer(naturalServer);
            
        // general
        NaturalProjectGeneralProperties naturalProjectGeneralProperties = getProperties().getGeneralProperties(); // general within Natural Project properties
        naturalProjectGeneralProperties.readFromServer(naturalServer);
        
        // editor
        INaturalProjectEditorProperties naturalProjectEditorProperties = getProperties().getEditorProperties(); // editor within Natural Project properties
        naturalProjectEditorProperties.readFromServer(naturalServer);
    }
    
    /**
     * This method reads a single library properties from the server. 
     * 
     * @param naturalLibrary the library to be assigned by the read properties (if null, then no properties will be returned)
     * 
     * @return the captured (library-specific part of the) property instance that was read from the Natural server
     * 
     * @throws IOException In case of transmission errors at I/O layer.
     * @throws PalResultException if the library could not be found or another error occurred
     * @throws CoreException For an unrecoverable error
     */
   @Override
   public NatsecRuntimeProfileLibrary readLibraryPropertiesFromServer(INaturalLibrary naturalLibrary) throws IOException, PalResultException, CoreException
    {
       NatsecRuntimeProfileLibrary profileLibrary = null; // if null is returned, then an error occurred
       boolean connectionDone = false;
       
       if (naturalLibrary == null)
       {
           return(null);
       }
       
       // Connects only when the connection is not yet open, and disconnects in finally only if it
       // connected here.
       INaturalProjectConnection naturalServer = getConnection();

       try
       {
           if (naturalServer.isConnected() == false)
           {
               naturalServer.connect();
                   
               if (naturalServer.isConnected() == false)
               {
                   return(null); // connection could not be established
               }
               
               connectionDone = true;
           }
    	   
           // doLogon is true, so the library is logged on before its profile is read.
           profileLibrary = readNatsecLibraryProfileFromServer(naturalServer, naturalLibrary, true);

           if (profileLibrary != null)
           {
               return(profileLibrary);
           }

           return(null);
       }
       finally
       {
           if (connectionDone)
           {
               naturalServer.disconnect();
           }
       }
    }

    /**
     * Reads a single persistent String property.
     * 
     * @param propertyName the fully qualified property name of the property
     * 
     * @return the property String or null if the property is not available
     * 
     * @throws CoreException
     */
    @Override
    public String readSinglePersistentNaturalProperty(QualifiedName propertyName) throws CoreException
    {
        return (getProject().getPersistentProperty(propertyName));
    }
    
    /**
     * This method re-reads the AIVs of all libraries from the server after a builder operation
     * has been completed, and writes them to the project file if they have changed.
     * 
     * @param naturalBuilder natural builder object that handles this request
     * @param serverOperationType enumeration of the builder build operation
     */
    @Override
    public void reloadAivsAfterBuilderOperation(INaturalBuilder naturalBuilder, ENaturalBuilderServerOperationType serverOperationType)
    {
        INaturalLibrary[] natLibraries = getNaturalLibraries();
        boolean aivsReplaced = false;
        
        NaturalProjectConnection connection = getConnection();
        
        // An already open connection is left alone and no AIVs are reloaded. Only a connection
        // opened here is used, and it is closed in finally.
        if (connection.isConnected())
        {
            return;
        }
        
        try
        {
        	connection.connect(false);
            
            if (connection.isConnected()) // connection could be established
            {
                try
                {
                    aivsReplaced = readFromPalAivsForArrayOfLibrariesAndReplaceInProject(connection, natLibraries);
                }
                catch (IOException ex1)
                {
                    ex1.printStackTrace();
                    aivsReplaced = false;
                }
                catch (PalResultException ex1)
                {
                    ex1.printStackTrace();
                    aivsReplaced = false;
                }
            }
        }
        catch (ConnectionException exception)
        {
            if (exception.isWarning())
            {
                // connection can also be connected despite a warning
                if (connection.isConnected() == true)
                {
                    try
                    {
                        aivsReplaced = readFromPalAivsForArrayOfLibrariesAndReplaceInProject(connection, natLibraries);
                    }
                    catch (IOException ex2)
                    {
                        ex2.printStackTrace();
                        aivsReplaced = false;
                    }
                    catch (PalResultException ex2)
                    {
                        ex2.printStackTrace();
                        aivsReplaced = false;
                    }
                }
            }
            else // errors are exposed by the connector already, but we need to create log record about the error
            {
                NaturalLog.logError(exception);
            }
        }
        finally
        {
        	connection.disconnect();
        }
        
        if (aivsReplaced) // aivs have changed
        {
	        NaturalProjectXmlProperties xmlProperties = new NaturalProjectXmlProperties();
	        
	        if (xmlProperties.readFromProjectFile(this))
	        {
	            // The file is written only when updateAivsInXmlDoc reports that the document
	            // changed.
	            if (getProjectAivs().updateAivsInXmlDoc(xmlProperties)) // aivs have changed, aivs in .natural are now updated
	            {
		            try
		            {
		                // The flag is raised before the file is written and is not cleared in this
		                // method.
		                setFlagIgnorePreferenceUpdateProjectPropertiesAutomatically(true);
		                xmlProperties.writeToProjectFile(this);
		            }
		            catch (TransformerFactoryConfigurationError e)
		            {
		                e.printStackTrace();
		            }
		            catch (TransformerException e)
		            {
		                e.printStackTrace();
		            }
		            catch (CoreException e)
		            {
		                e.printStackTrace();
		            }
	            }
            }
        }
    }
      
    /**
     * Removes a Natural project creation listener.
     * 
     * @param listener to be removed
     * @throws NaturalProjectException if listener is <i>null</i>
     */
    public static void removeCreationListener(INaturalProjectCreationListener listener) throws NaturalProjectException
    {
        if (listener == null)
        {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "Specified listener must not be null"); //$NON-NLS-1$
        }
        
        if (creationListener == null)
        {
            return;
        }
        
        // Removing a listener that is not registered does nothing.
        if (creationListener.contains(listener) == false)
        {
            return;
        }
        
        creationListener.remove(listener);
    }
    
    /**
     * Removes this natural project listener as a resource change listener.
     */
	public static void removeResourceChangeListener()
	{
        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        if (workspace == null)
        {
            return;
        }

        // Uses getProjectListener(), so the same static instance added in
        // addResourceChangeListener() is removed.
        workspace.removeResourceChangeListener(getProjectListener());
	}
	
	/**
     * Removes the window listener for this Natural Project from the workbench.
     */
	public static void removeWindowListener()
	{
		// Uses the static field directly, like addWindowListener().
		PlatformUI.getWorkbench().removeWindowListener(projectListener);
	}

	/**
     * Sets the default steplibs of the specified library. Currently this has no effect.
     * 
     * @param libraryName the library for which to set the default
     * @param libraries the new steplib setting for this library
     */
    @Override
    public void setSteplibsDefault(String libraryName, INaturalLibrary[] libraries)
    {
    }
    
    /**
     * Sets the NatSec properties of this Natural Project.
     * 
     * @param properties the complete sub-properties from this Natural Project library
     * 
     * @see NatsecRuntimeProfileProject
     */
    @Override
    public void setNatsecRuntimeProfileProject(NatsecRuntimeProfileProject properties)
    {
        this.natsecRuntimeProfile = properties;
    }
    
    /**
     * Sets the flag for ignoring updating the project properties automatically.
     */
    @Override
    public void setFlagIgnorePreferenceUpdateProjectPropertiesAutomatically(boolean ignoreUpdateProjectPropertiesAutomatically)
    {
        flagIgnorePreferenceUpdateProjectPropertiesAutomatically = ignoreUpdateProjectPropertiesAutomatically;
    }
    
    /**
     * Sets (links) the specified IProject to this Natural Project.
     *  
     * @param project the IProject to assign
     * 
     * @see IProject
     */
    protected void setProject(IProject project)
    {
        this.project = project;
    }
    
    /**
     * Removes (unlinks) the specified IProject from the Natural Project (i.e. there is no natural project after the operation).
     * To delete the project from the session property, the operation is done in synchronized mode.
     *  
     * @param project the IProject to unlink this Natural Project from
     * 
     * @return <i>true</i> if the unlinking is successful, <i>false</i> otherwise
     * 
     * @throws NaturalProjectException if the project is <i>null</i>
     * 
     * @see IProject
     */
    public static synchronized boolean unlinkNaturalProject(IProject project) throws NaturalProjectException
    {
        try
        {
            if (project == null)
            {
                throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPARAMETER, NaturalProjectException.KIND_ERROR, "Specified project reference must not be null");  //$NON-NLS-1$
            }

            // The lookup can itself create and link an instance, so a Natural project that was not
            // yet linked is linked and then unlinked at once. Non-Natural and missing projects
            // return false.
            INaturalProject naturalProject = getNaturalProject(project);
            
            if (naturalProject == null)
            {
                return(false);
            }
            
            // After this, the next getNaturalProject() creates a fresh instance, which reloads its
            // properties and generates a new client ID.
            project.setSessionProperty(NATURALPROJECTQUALIFIEDNAME, null);
            
            return(true);
        }
        catch (CoreException exception)
        {
        	System.err.println("NaturalProject:unlinkNaturalProject() :" + exception); //$NON-NLS-1$
            return(false);
        }
    }
    
    /**
     * This method updates a particular library properties from the server.
     * This means the library profile, steplibs and AIVs will be re-read from the server.
     * 
     * @param naturalLibrary the library to update its corresponding data with the data read from the Natural server 
     * (if null is passed, then nothing is done)
     * 
     * @throws IOException In case of transmission errors at I/O layer.
     * @throws PalResultException if the library could not be found or another error occurred
     */
    @Override
    public void updateLibraryPropertiesFromServer(INaturalLibrary naturalLibrary) throws IOException, CoreException, PalResultException
    {
       NatsecRuntimeProfileLibrary profileLibrary = null; // if null is returned, then an error occurred
       boolean connectionDone = false;
       
       if (naturalLibrary == null)
       {
           return;
       }
       
       INaturalProjectConnection naturalServer = getConnection();

       try
       {
           if (naturalServer.isConnected() == false)
           {
	           naturalServer.connect();
	           
	           if (naturalServer.isConnected() == false)
	           {
	               return; // connection could not be established
	           }

	           connectionDone = true;
           }
           
           ((NaturalProjectConnection)naturalServer).setIgnoreConfiguration(true);
           
	       // The profile is read first. A null profile (no security server, SYSLIB or SYSLIBS, or
	       // a failed read) ends the update before steplibs and AIVs are touched.
	       profileLibrary = readNatsecLibraryProfileFromServer(naturalServer, naturalLibrary, true);
	
	       if (profileLibrary == null)
	       {
	           return;
	       }

	       // Reaching this point implies a security server, since otherwise the profile above is
	       // null.
	       if (getConnectionProperties().isSecurityServer())
	       {
	           getEnvironmentProperties().readFromPalNscSteplibs(naturalLibrary, naturalServer, false, true, false);
	       }
	       
	       // Merged into the in-memory AIV list of the project.
	       readFromPalAivsForSingleLibraryAndReplaceInProject(naturalServer, naturalLibrary.getName(), false);
	       
	       // update or create profile for library in project
	       INatsecRuntimeProfileProject profileProject = getNatsecRuntimeProfileProject();
	
	       // Replaces or adds the library's profile in the project profile, then updates the
	       // document with it.
	       profileProject.setLibraryProfile(profileLibrary);
	       profileProject.updateNatsecPropertiesInXmlDoc();
       }
       finally
       {
           if (connectionDone)
           {
        	   naturalServer.disconnect();
           }
       }
    }

    @Override
    public void writeNaturalPropertiesToProjectFile()
    {
        // Nothing is written without an IProject. The whole document is built from the current
        // properties, unlike storeLibraryPropertiesInProjectFile, which uses the default ones.
        if (project != null)
        {
        	NaturalProjectXmlProperties xmlProperties = new NaturalProjectXmlProperties();
            
            getProperties().createNewNaturalPropertiesInXmlDoc(xmlProperties);
            
            try 
            {
            	xmlProperties.writeToProjectFile(this);
            }
            catch (TransformerFactoryConfigurationError exception)
            {
            	System.err.println("TransformerFactoryConfigurationError at NaturalProject:<writeNaturalPropertiesToProjectFile>() :" + exception); //$NON-NLS-1$
                NaturalLog.logError(exception);
            }
            catch (TransformerException exception)
            {
            	System.err.println("TransformerException at NaturalProject:<writeNaturalPropertiesToProjectFile>() :" + exception); //$NON-NLS-1$
                NaturalLog.logError(exception);
            }
            catch (CoreException exception)
            {
            	System.err.println("CoreException at NaturalProject:<writeNaturalPropertiesToProjectFile>() :" + exception); //$NON-NLS-1$
                NaturalLog.logError(exception);
            }
        }
    }
    
    /**
     * Writes a single persistent property.
     * 
     * @param propertyName the fully qualified property name of the property
     * @param propertyValue the property String to be written
     * 
     * @throws CoreException
     */
    @Override
    public void writeSinglePersistentNaturalProperty(QualifiedName propertyName, String propertyValue) throws CoreException
    {
        getProject().setPersistentProperty(propertyName, propertyValue);
    }

    @Override
    public void writeLibraryPropertiesToProjectFile(INaturalLibrary naturalLibrary, NatsecRuntimeProfileLibrary profileLibrary)
    {
        // Both arguments must be non-null, otherwise nothing changes. Only profileLibrary selects
        // which profile entry is set.
        if (naturalLibrary == null)
        {
            return;
        }
        
        if (profileLibrary == null)
        {
            return;
        }
        
    	INatsecRuntimeProfileProject profileProject = getNatsecRuntimeProfileProject();

    	profileProject.setLibraryProfile(profileLibrary);
    	profileProject.updateNatsecPropertiesInXmlDoc();
    }
    
    /**
     * get old list of naturalLibraries of this Natural Project for auto-discovery check (after download)
     */
    @Override
    public void beforeDownload()
    {
    	// Snapshot for getNewLibrariesAfterDownload(). Without this call, every library present
    	// after download is treated as new.
    	naturalLibrariesBeforeDownload = getNaturalLibraries();
    }

    /**
     * Gets the name of the Natural Project's IProject (= project).
     * 
     * @return the name of the IProject
     */
    @Override
    public String toString()
    {
        return(getProject().getName());
    }
    
    /**
     * Checks whether two Natural projects are equal or not on the base of their names.
     * 
     * @return <i>true</i> if two Natural projects are alike, <i>false</i> otherwise
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return (true);
        }
        
        if (object == null)
        {
            return (false);
        }
        
        if (!(object instanceof INaturalProject))
        {
            return (false);
        }
        
        // Equality is by project name via toString(), so any INaturalProject whose toString()
        // returns the same name is equal.
        if (toString().equals(((INaturalProject) object).toString()) == false)
        {
            return (false);
        }
        
        return (true);
    }
 
    @Override
    public int hashCode()
    {
        // The hash comes from the IProject handle, or 0 when none is set.
        if (project == null)
        {
            return(0);
        }
        
        return(project.hashCode());
    }      
}
