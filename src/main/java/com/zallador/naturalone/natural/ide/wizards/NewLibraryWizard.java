/*
 * An Eclipse new-wizard that creates a Natural library folder inside a project. addPages builds a
 * single NewLibraryWizardPage; performFinish reads its values on the UI thread, then runs doFinish
 * in a forked operation through the container's progress monitor. doFinish can first test whether
 * the server is reachable, then calls the static createContainers to create or convert the project
 * and build the library folders, and finally loads the library properties from the server if that
 * is still wanted. The loadLibraryProperties flag is the shared state: it starts true, is set from
 * the page, and is turned off by isServerAccessible when a connect fails.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.wizards.firstpage.internal.NewLibraryWizardPage;
import com.zallador.naturalone.natural.ide.wizards.project.NewProjectWizard;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewLibraryWizard extends Wizard implements INewWizard {

	/**
	 * Created in addPages; performFinish reads all of its input from here, so addPages must have
	 * run first.
	 */
	private NewLibraryWizardPage firstPage;
	private ISelection selection;
	
	private boolean loadLibraryProperties = true;
	
	public NewLibraryWizard() {
		super();
		// Makes the container show a progress area, which the monitor passed to the runnable in
		// performFinish reports into.
		setNeedsProgressMonitor(true);
	}

	/**
	 * @see Wizard#addPages()
	 */
	public void addPages() {
		
		// The selection is the one stored by init.
		firstPage = new NewLibraryWizardPage(selection, Messages.IdeNewWizardFirstPage_7, Messages.IdeNewWizardFirstPage_8, false);
		addPage(firstPage);
		
		setWindowTitle(Messages.NewLibraryWizard_0);
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("NEW_OBJECT_BANNER")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(imageDescriptor);
	}
	
	/**
	 * @see Wizard#performFinish()
	 */
	public boolean performFinish() {
		
		// The page values are copied into final locals here, on the UI thread, because the
		// runnable runs on a forked thread and must not touch the page's widgets.
		final String projectName = firstPage.getProjectName();
		final String libraryName = firstPage.getLibraryName();
		final String folderName  = firstPage.getFolderName();
		final boolean createLibraryFolder = firstPage.isLibraryFolder();
		
		// Set before the operation starts so that doFinish sees the user's choice;
		// isServerAccessible may still clear it.
		setLoadLibraryProperties(firstPage.isLoadPropertiesFromServer()); 
		
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(projectName, libraryName, folderName, createLibraryFolder, monitor);
				} 
				catch (CoreException e) {
					// run may only throw InvocationTargetException, so the CoreException is
					// wrapped here and unwrapped again at getTargetException below.
					throw new InvocationTargetException(e);
				} 
				finally {
					// Closes the monitor's task on success and on failure alike.
					monitor.done();
				}
			}
		};
		
		try {
			// fork=true runs the operation off the UI thread; cancelable=false gives the user no
			// way to cancel it.
			getContainer().run(true, false, op);
		} 
		catch (InterruptedException e) {
			// Returning false keeps the wizard open.
			return false;
		} 
		catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			// Shows the message of the wrapped exception; errors that createContainers catches
			// itself never reach this point.
			MessageDialog.openError(getShell(), Messages.NewLibraryWizard_1, realException.getMessage());
			return false;
		}
		
		// Also returned when doFinish stopped early because the user declined to go on, or when
		// createContainers returned null.
		return true;
	}

	private void doFinish(
	    String projectName, 
		String libraryName, 
		String folderName,
		boolean createLibraryFolder, 
		IProgressMonitor monitor) 
	    throws CoreException {
		
		boolean continueFinish = true;
		
		// When no properties are to be loaded, the server is not contacted at all.
		if (isLoadLibraryProperties())
			continueFinish = isServerAccessible(projectName);
		
		if (continueFinish){
			// create the library folders
			monitor.beginTask(Messages.NewLibraryWizard_2 + libraryName, 3);
			createContainers(monitor, projectName, libraryName, folderName, createLibraryFolder);
			
			// Load library properties
			if (isLoadLibraryProperties())			
				loadLibraryPropertiesFromServer(monitor, projectName, libraryName);
		}
	}

	/**
	 * Looks the project up by name, then asks it to update the named library's properties from the
	 * server, but only for an existing project with the Natural nature. A lookup error is shown to
	 * the user, and a missing project or library ends the method quietly. Errors from the update
	 * are shown or printed rather than thrown, so folders that were already created stay in place.
	 */
	private void loadLibraryPropertiesFromServer(
	    IProgressMonitor monitor, 
		String projectName, 
		String libraryName) {
	    
		INaturalLibrary naturalLibrary = null;
		INaturalProject naturalProject = null;
		
		// Get naturalProject
		try {naturalProject = NaturalProject.getNaturalProject(projectName);}
		catch (NaturalProjectException e1) {
			FeedBack.displayError(Messages.NewLibraryWizard_0, e1.getMessage());
			return;
		}
		
		if (naturalProject == null) return;
		
		if (monitor != null) monitor.worked(2);
		
		// This could be a project without Natural Nature
		if (naturalProject.getProject().exists() && NaturalProject.isNaturalProject(naturalProject.getProject())) {
			
			// Get NaturalLibrary
			naturalLibrary = naturalProject.getNaturalLibrary(libraryName);
			if (naturalLibrary == null) return;
			
			try {naturalProject.updateLibraryPropertiesFromServer(naturalLibrary);}
			catch (IOException e) {FeedBack.displayError(Messages.NewLibraryWizard_0, e.getMessage());} 
			catch (PalResultException e) {FeedBack.displayError(Messages.NewLibraryWizard_0, e.getMessage());} 
			catch (CoreException e) {e.printStackTrace();}
			
			if (monitor != null) monitor.worked(3);
		}
		
	}

	/**
	 * Returns true if already connected, or if a new connect succeeds. If the connect fails,
	 * property loading is turned off and the user decides whether folder creation goes on. Returns
	 * true for a missing or non-Natural project, which createContainers then creates or converts.
	 */
	private boolean isServerAccessible(String projectName) {
	    // Returns true when the project is missing or lacks the Natural nature, because
	    // createContainers creates or converts it afterwards.
	    INaturalProject naturalProject = null;
		
		// Get naturalProject
		try {naturalProject = NaturalProject.getNaturalProject(projectName);}
		catch (NaturalProjectException e1) {
			FeedBack.displayError(Messages.NewLibraryWizard_0, e1.getMessage());
			return false;
		}
		
		if (naturalProject == null) return true;
		
		if (naturalProject.getProject().exists() && NaturalProject.isNaturalProject(naturalProject.getProject())) {

		    INaturalProjectConnection naturalServer = naturalProject.getConnection();
		    
			// A connection that was already open is left open; one opened only for this check is
			// closed again below.
			if (naturalServer.isConnected()) 
				return true;
			else {
				try { naturalServer.connect(EnumSet.of(EConnect.THROW_ERROR_EXCEPTION)); }
				catch (ConnectionException e)  { 
					
					NaturalLog.logError(Messages.NewLibraryWizard_3, e);
					// Cleared before the question is asked, so that answering yes creates the
					// folders without loading any properties.
					setLoadLibraryProperties(false);
					// The message is NewLibraryWizard_5, the connect error, NewLibraryWizard_6 and
					// NewLibraryWizard_7 joined by CRLF line breaks; answering yes returns true.
					if(FeedBack.displayQuestion( Messages.NewLibraryWizard_4,  // title
							Messages.NewLibraryWizard_5
							+ "\r\n" + e.getMessage() + "\r\n\r\n" + Messages.NewLibraryWizard_6  //$NON-NLS-2$ //$NON-NLS-3$
							+ "\r\n" + Messages.NewLibraryWizard_7))    // message //$NON-NLS-1$
						return true;
					else return false;
				}
			}
			naturalServer.disconnect();
			return true;
		}

		return true;
	}

	private boolean isLoadLibraryProperties(){
		return loadLibraryProperties;
	}
	
	private void setLoadLibraryProperties(boolean loadLibraryProperties){
		this.loadLibraryProperties = loadLibraryProperties;
	}
	/**
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Stored for addPages.
		this.selection = selection;
	}

	// Create folder tree.
	public static INaturalLibrary createContainers(
	    IProgressMonitor monitor, 
		String projectName, 
		String libraryName,
		String folderName, 
		boolean createLibraryFolder) {
	    
	    // Static and public, so it can be called without a wizard instance and with a null
	    // monitor. It returns the new library, or null after logging or showing any failure.
	    INaturalLibrary naturalLibrary = null;
	    boolean libraryFolderCreated = false;
		IFolder folder = null;
		INaturalProject naturalProject = null;
		
		try {
		
			naturalProject = NaturalProject.getNaturalProject(projectName);
			
			if (naturalProject == null) {
                // A missing project is created here, and its library root folder is activated if
                // the new-project wizard's LRF creation state is set.
                naturalProject = NaturalProject.create(projectName);
                if (NewProjectWizard.getLRFCreationState()) {
                    naturalProject.getProjectStructure().activateLibraryRootFolder();
                }
			}

			if (monitor != null) monitor.worked(1);
			// TODO not only check is project have a Natural nature, but that properties are correctly stored
			if (naturalProject.getProject().exists() && NaturalProject.isNaturalProject(naturalProject.getProject()) ) {
				// OK
			}
			else {
				// An existing project without the Natural nature is converted; if that fails, the
				// error is only logged and null is returned.
				try { naturalProject = NaturalProject.createNaturalProject(naturalProject.getName(), NewProjectWizard.getLRFCreationState()); }
				catch (NaturalProjectException e){
                    NaturalLog.logError(e);
				    return null;
				}
			}

			if (monitor != null) monitor.worked(1);
			
			// Build the library folder path
    		IPath path = new Path(""); //$NON-NLS-1$
  		
    		// Add folder name if set
    		if (folderName.length() > 0)
    		    path = path.append(folderName);
    		            
    		// Add library folder, use library name if folder is not created
    		if (!createLibraryFolder || folderName.length() == 0) {
    			// Example: with folderName "apps" and libraryName "LIB1", createLibraryFolder true
    			// gives path "apps" and false gives "apps/LIB1"; an empty folderName always gives
    			// "LIB1".
    			path = path.append(libraryName);
    		}
      
			// define folder
			folder = naturalProject.getContainer().getFolder(path);
			if (monitor != null) monitor.worked(1);
			
			// Add library folder mapping, library name set as property of the folder
			if (createLibraryFolder && folderName.length() > 0) {
				// Maps the folder to the library name in the project structure. The flag makes the
				// mapping get flushed on success and reset on failure.
				naturalProject.getProjectStructure().set(folder, libraryName);
				libraryFolderCreated = true;
			}
			
			// create a NaturalLibrary object
			naturalLibrary = NaturalLibrary.create(folder);
			if (naturalLibrary == null)
			    return null;
			if (monitor != null) monitor.worked(1);

			// create Natural subfolders
    		if (folder.getFullPath().lastSegment().equals(naturalLibrary.getName()) && 
    			!naturalProject.getProperties().getGeneralProperties().getGroupByObjectType() ) {
    			naturalLibrary.createSrcFolder();
                naturalLibrary.createResFolder();
                naturalLibrary.createErrFolder();
    		}
    		else
    			naturalLibrary.createFolder();
			if (monitor != null) monitor.worked(1);

			// If a new mapping has been created, it must be stored in the project
			if (libraryFolderCreated)
				naturalProject.getProjectStructure().flush();
			if (monitor != null) monitor.worked(1);
		}
		catch (Exception e) {
		    // Any failure after the mapping was set resets it to an empty name before the error is
		    // shown; failures before that point leave the mapping untouched.
		    if (libraryFolderCreated)
				naturalProject.getProjectStructure().set(folder, ""); //$NON-NLS-1$
			FeedBack.displayError(Messages.NewLibraryWizard_0, e.getMessage());
			return null;
		}
			
		return naturalLibrary;
	}
}
