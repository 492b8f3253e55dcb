/*
 * Hooks Natural private-mode libraries and the application debugger into workbench delete
 * refactorings of projects and folders. initialize runs two checks that decide whether the
 * participant takes part, and stores the selected element in a shared field that every later step
 * reads. checkConditions repeats those checks on the stored element: it adds warnings for
 * private-mode libraries that will also go, and a fatal error when the project is being debugged.
 * createChange adds a DeletePrivateLibrariesChange to a synthetic composite change. When
 * performed, that change connects to the server and deletes the private-mode libraries one by one.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.DeleteParticipant;

/**
 * Participant to provide a private-mode library handling and the application debugger handling.
 * <p>
 */
@SuppressWarnings("restriction")
public class NaturalRefactorDeleteParticipant extends DeleteParticipant {

	/**
	 * Created lazily and returned by createChange, so each call of
	 * createDeletePrivateLibraryChange adds to this same instance.
	 */
	private CompositeChange compositeChange = null;
	/**
	 * Collects the warnings and errors from checkConditions; it is created lazily, merged into and
	 * never reset.
	 */
	private RefactoringStatus status = null;
	/**
	 * Set only by the two handling checks when they find work, so null means initialize declined;
	 * checkConditions then returns an empty status and createChange returns null.
	 */
	private Object element = null;
	/**
	 * True once the element was found to be a library root folder; it is set even when no
	 * private-mode library turns up, and nothing resets it.
	 */
	private boolean isRootFolderSelected = false;

	private boolean isRootFolderSelected() {
		return isRootFolderSelected;
	}
	
	private void setRootFolderSelected(boolean isRootFolderSelected) {
		this.isRootFolderSelected = isRootFolderSelected;
	}

	private void setElement(Object element) {
		this.element = element;
	}

	private Object getElement() {
		return element;
	}

	private RefactoringStatus getRefactoringStatus() {
		if (status == null) {
			status = new RefactoringStatus();
		}
		return status;
	}

	private CompositeChange getCompositeChange() {
		if (compositeChange == null) {
			compositeChange = new CompositeChange("Delete Natural Object");
		}
		return compositeChange;
	}

	/**
	 * Project libraries come first, then the environment's library search order, skipping entries
	 * already present by equals, so a library in both lists appears once at its project position.
	 */
	private INaturalLibrary[] getInvolvedLibraries(INaturalProject naturalProject) {
		List<INaturalLibrary> projectLibraries = new ArrayList<>();
		INaturalLibrary[] workspaceLibraries = naturalProject.getNaturalLibraries();
		for (INaturalLibrary naturalLibrary : workspaceLibraries) {
			projectLibraries.add(naturalLibrary);
		}
		INaturalLibrary[] environmentLibraries = naturalProject.getEnvironmentProperties().getLibrarySearchOrder((INaturalLibrary) null, false);
		for (INaturalLibrary naturalLibrary : environmentLibraries) {
			if (!projectLibraries.contains(naturalLibrary)) {
				projectLibraries.add(naturalLibrary);
			}
		}
		return projectLibraries.toArray(new INaturalLibrary[0]);
	}
	
	/**
	 * Adds one warning for the container library when lsoLib is non-empty, then one warning per
	 * library that has a private name.
	 */
	private void addPrivateLibrariesRefactoringStatus(INaturalLibrary[] naturalLibraries, String lsoLib) {
		if (lsoLib != null && !lsoLib.isEmpty()) {
			getRefactoringStatus().merge(RefactoringStatus.createWarningStatus("The private-mode container library '" + lsoLib + "' will also be deleted."));
		}
		for (INaturalLibrary naturalLibrary : naturalLibraries) {
			if (naturalLibrary.getPrivateName().length() != 0) {
				// For a plain folder, a library whose full folder count differs from its count for
				// the selected folder is skipped, the same test createDeletePrivateLibraryChange
				// applies, so warnings match what gets deleted.
				if (getElement() instanceof IFolder && !isRootFolderSelected() && (naturalLibrary.getFolders(null).length != naturalLibrary.getFolders((IFolder) getElement()).length)) {
					continue;
				}
				getRefactoringStatus().merge(RefactoringStatus.createWarningStatus("The private-mode library '" + naturalLibrary.getPrivateName() +
					"' of library '" + naturalLibrary.getName() + "' will also be deleted."));
			}
		}
	}

	private void addDebuggerRefactoringStatus() {
		if (getElement() instanceof IProject) {
			INaturalProject naturalProject = NaturalProject.getNaturalProject((IProject) element);
			if (naturalProject == null) {
				return;
			}
			if (DebugCorePlugin.isProjectDebug(naturalProject)) {
				// A fatal error status stops the refactoring framework from running the delete at
				// all.
				getRefactoringStatus().merge(RefactoringStatus.createFatalErrorStatus("The project '" + naturalProject.getName() + "' is currently being debugged. " +
					"If you want to delete this project, you have to terminate the debug session first."));
			}
		}
		
	}

	/**
	 * A library root folder or a project covers all involved libraries and the container library,
	 * a plain folder only its own library.
	 */
	private void addPrivateLibraryRefactoringStatus() {
		// Tested before the IFolder branch, because a root folder is also an IFolder and would
		// otherwise warn only about its own library.
		if (isRootFolderSelected()) {
			INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder) element).getProject());
			if (naturalProject == null) {
				return;
			}			
			addPrivateLibrariesRefactoringStatus(getInvolvedLibraries(naturalProject), naturalProject.getEnvironmentProperties().getPrivateLibraryName(null));
		} else if (getElement() instanceof IFolder) {
			INaturalLibrary naturalLibrary = getNaturalLibrary((IFolder) getElement());
			if (naturalLibrary == null) {
				return;
			}
			addPrivateLibrariesRefactoringStatus(new INaturalLibrary[] {naturalLibrary}, null);
		} else if (getElement() instanceof IProject) {
			INaturalProject naturalProject = NaturalProject.getNaturalProject((IProject) element);
			if (naturalProject == null) {
				return;
			}			
			String lsoLib = naturalProject.getEnvironmentProperties().getPrivateLibraryName(null);
			addPrivateLibrariesRefactoringStatus(getInvolvedLibraries(naturalProject), lsoLib);
		}
	}

	private INaturalLibrary getNaturalLibrary(IFolder folder) {
		INaturalProject naturalProject = NaturalProject.getNaturalProject(folder.getProject());
		if (naturalProject == null) {
			return null;
		}
		return naturalProject.getProjectStructure().getNaturalLibrary(folder);
	}

	/**
	 * Returns true and stores the element only when a private-mode library is found. A library
	 * root folder first checks the project's own libraries, without the environment ones; if none
	 * has a private name, it falls through to the plain-folder check.
	 */
	private boolean isPrivateLibraryHandlingRequired(Object element) {
		if (element instanceof IFolder) {
			INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder) element).getProject());
			if (naturalProject == null) {
				return false;
			}
			NaturalProjectStructure projectStructure = naturalProject.getProjectStructure();
			if (projectStructure.isLibraryRootFolder((IFolder) element)) {
				// Set before the loop, so the flag stays true even when this method goes on to
				// return false.
				setRootFolderSelected(true);
				for (INaturalLibrary naturalLibrary : naturalProject.getNaturalLibraries()) {
					if (naturalLibrary.getPrivateName().length() > 0) {
						setElement(element);
						return true;
					}
				}
			}
			// Both plain folders and root folders without a private library reach this point, and
			// look up the library that owns the folder.
			INaturalLibrary naturalLibrary = getNaturalLibrary((IFolder) element);
			if (naturalLibrary == null) {
				return false;
			}
			if (naturalLibrary.getPrivateName().length() > 0) {
				setElement(element);
				return true;
			}
		} else if (element instanceof IProject) {
			INaturalProject naturalProject = NaturalProject.getNaturalProject((IProject) element);
			if (naturalProject == null) {
				return false;
			}
			for (INaturalLibrary naturalLibrary : naturalProject.getNaturalLibraries()) {
				if (naturalLibrary.getPrivateName().length() > 0) {
					setElement(element);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only projects are checked; any other element returns false and leaves the stored element
	 * unchanged.
	 */
	private boolean isDebuggerHandlingRequired(Object element) {
		if (element instanceof IProject) {
			INaturalProject naturalProject = NaturalProject.getNaturalProject((IProject) element);
			if (naturalProject == null) {
				return false;
			}
			if (DebugCorePlugin.isProjectDebug(naturalProject)) {
				setElement(element);
				return true;
			}
		}
		return false;
	}

	/**
	 * Provides the basic delete change that has no functionality.
	 * <p>
	 * Nothing happens.
	 */
	private class BasicDeleteChange extends Change {

		@Override
		public Object getModifiedElement() {
			return null;
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void initializeValidationData(IProgressMonitor pm) {
			// do nothing
		}

		@Override
		public RefactoringStatus isValid(IProgressMonitor pm) 
			throws CoreException, OperationCanceledException {
			return null;
		}
		
		@Override
		public Change perform(IProgressMonitor pm)
			throws CoreException {
			// The undo change is another no-op, so undoing the delete never touches private-mode
			// libraries again.
			return new BasicDeleteChange();
		}
	}

    /*
     * Provides the private-mode library delete change.
     */
	private class DeletePrivateLibrariesChange extends BasicDeleteChange {

		private Object element = null;
		private INaturalProjectConnection connection = null;
		/**
		 * Kept in deletion order; an entry with a null base name is the container library.
		 */
		private PrivateLibrary[] privateLibraries = null;
		private String name = "";

		private INaturalProjectConnection getConnection() {
			return connection;
		}

		private PrivateLibrary[] getPrivateLibraries() {
			return privateLibraries;
		}
		
		/**
		 * For each entry it logs on to the base library when there is one, switches the server
		 * configuration to private mode, then deletes the private-mode library by name. A
		 * NaturalLibraryException skips that entry silently. Any other failure shows a
		 * continue/cancel dialog, and cancelling returns without deleting the remaining entries.
		 */
		private void deletePrivateLibraries(INaturalProjectConnection connection, PrivateLibrary[] privateLibraries) {
			IServerConfiguration configuration;
			IPalTypeSystemFile systemFile;
			for (PrivateLibrary privateLibrary : privateLibraries) {
				INaturalLibrary naturalLibrary = null;
				try {
					if (privateLibrary.getBaseName() != null) {
						// An entry whose base library cannot be created is skipped without logging
						// on.
						naturalLibrary = NaturalLibrary.create(connection.getNaturalProject(), privateLibrary.getBaseName());
						if (naturalLibrary == null) {
							continue;
						}
					}
					if (privateLibrary.getBaseName() != null) {
						connection.logon(naturalLibrary);
					}
					// Private mode is sent to the server before the system file is fetched and the
					// deletion is requested.
					configuration = connection.getServerConfiguration(true);
					configuration.setPrivateMode(true);
					configuration.sendToServer();
					systemFile = connection.getPalTypeSystemFile(privateLibrary.getName(), -1, -1, false);
					if (privateLibrary.getBaseName() != null) {
						connection.deletePrivateLibrary(systemFile, privateLibrary.getName(), privateLibrary.getBaseName());
					} else {
						connection.deletePrivateLibrary(systemFile, privateLibrary.getName(), null);
					}
					// the private-mode container library has no base library to update
					if (naturalLibrary != null && connection.getNaturalProject().getProject().exists() && connection.getNaturalProject().getProject().isOpen()) {
						// Skipped for the container entry, which has no base library, and once the
						// project no longer exists or is closed.
						naturalLibrary.setPrivateName("");
					}
				} catch (NaturalLibraryException e) {
					// do nothing
				} catch (Exception e) {
					try {
						FeedBack.displayErrorContinueCancel("Delete Natural Library", e.getMessage() +
							"\n\nReason:\nDeletion of private-mode library '" + privateLibrary.getName() + "' failed!" +
							"\n\nIf you cancel the deletion, any remaining private-mode libraries will not be deleted.", true);
					} catch (FeedBackCancelException e1) {
						return;
					}
				}
			}
		}
		
		public DeletePrivateLibrariesChange(Object element, INaturalProjectConnection connection, PrivateLibrary[] privateLibraries, String name) {
			super();
			this.element = element;
			this.connection = connection;
			this.privateLibraries = privateLibraries;
			this.name = name;
		}

		@Override
		public Object getModifiedElement() {
			return element;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Change perform(IProgressMonitor pm)
			throws CoreException {
			// With nothing to delete, or with no connection, it returns a no-op undo without
			// connecting.
			if (getPrivateLibraries() == null || getPrivateLibraries().length == 0) {
				return new BasicDeleteChange();
			}
			if (getConnection() == null) {
				return new BasicDeleteChange();
			}
			getConnection().connect();
			if (!getConnection().isConnected()) {
				// If connecting fails, nothing is deleted and null is returned in place of an undo
				// change.
				return null;
			}
			// The finally block disconnects even when a deletion throws or the user cancels part
			// way.
			try {
				deletePrivateLibraries(connection, getPrivateLibraries());
			} finally {
				getConnection().disconnect();
			}				
			return new BasicDeleteChange();
		}
	}

	/*
	 * Javabean for the private-mode library.
	 */
	private class PrivateLibrary {
		/**
		 * privateName is the name sent to the server; baseName is null for the container library,
		 * which has no base library to log on to.
		 */
		private String privateName;
		private String baseName;

		public PrivateLibrary(String privateName, String baseName) {
			this.privateName = privateName;
			this.baseName = baseName;
		}
		public String getName() {
			return privateName;
		}
		public String getBaseName() {
			return baseName;
		}
	}
	
	/**
	 * Builds the change from the stored element. A plain folder yields one entry, and only when
	 * its library's folder counts match. A project or library root folder yields the container
	 * library first, when one is named, then every involved library with a private name. A missing
	 * library, project or connection, or an empty list, adds nothing.
	 */
	private void createDeletePrivateLibraryChange() {
		if (!isPrivateLibraryHandlingRequired(getElement())) {
			return;
		}
		INaturalProject naturalProject = null;
		PrivateLibrary[] privateLibraries = null;
		String changeName = null;
		if (getElement() instanceof IFolder && !isRootFolderSelected()) {
			INaturalLibrary naturalLibrary = getNaturalLibrary((IFolder) getElement());
			if (naturalLibrary == null) {
				return;
			}
			String privateName = naturalLibrary.getPrivateName();
			if (privateName.length() == 0) {
				return;
			}
			// Example: if getFolders(null) returns 3 folders but getFolders on the selected folder
			// returns 1, the counts differ and no deletion is scheduled.
			if (naturalLibrary.getFolders(null).length != naturalLibrary.getFolders((IFolder) getElement()).length) {
				return;
			}
			privateLibraries = new PrivateLibrary[] {new PrivateLibrary(privateName, naturalLibrary.getName())};
			naturalProject = naturalLibrary.getNaturalProject();
			if (naturalProject == null) {
				return;
			}
			changeName = "Delete private-mode library '" + privateName + "' of library '" + naturalLibrary.getName() + "'";
		} else if (getElement() instanceof IProject || isRootFolderSelected()) {
			if (isRootFolderSelected()) {
				naturalProject = NaturalProject.getNaturalProject(((IFolder) element).getProject());
			} else {
				naturalProject = NaturalProject.getNaturalProject((IProject) getElement());
				if (naturalProject == null) {
					return;
				}
			}
			List<PrivateLibrary> privateLibrariesToDelete = new ArrayList<PrivateLibrary>();
			String lsoLib = naturalProject.getEnvironmentProperties().getPrivateLibraryName(null);
			// Listed first, so the container library is deleted before the per-library
			// private-mode libraries.
			if (lsoLib != null && !lsoLib.isEmpty()) {
				privateLibrariesToDelete.add(new PrivateLibrary(lsoLib, null));
			}
			for (INaturalLibrary naturalLibrary : getInvolvedLibraries(naturalProject)) {
				String privateName = naturalLibrary.getPrivateName();
				if (privateName.length() != 0) {
					privateLibrariesToDelete.add(new PrivateLibrary(privateName,naturalLibrary.getName()));
				}
			}
			privateLibraries = privateLibrariesToDelete.toArray(new PrivateLibrary[0]);
			if (privateLibraries.length == 0) {
				return;
			}
			changeName = "Delete private libraries used in project '" + naturalProject.getName() + "'";
		}
		if (privateLibraries == null || privateLibraries.length == 0) {
			return;
		}
		// The change keeps the project's connection and connects only when it is performed.
		INaturalProjectConnection connection = naturalProject.getConnection();
		if (connection == null) {
			return;
		}
		getCompositeChange().add(new DeletePrivateLibrariesChange(getElement(), connection, privateLibraries, changeName));
	}

	@Override
	protected boolean initialize(Object element) {
		// Each check stores the element when it succeeds; a false result keeps this participant
		// out of the delete.
		if (isPrivateLibraryHandlingRequired(element)) {
			return true;
		}
		if (isDebuggerHandlingRequired(element)) {
			return true;
		}
		return false;
	}

	@Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
    	throws OperationCanceledException {
		// Both checks run again on the stored element, so a debug session started after initialize
		// still produces the fatal error.
		if (getElement() != null) {
			if (isPrivateLibraryHandlingRequired(getElement())) {
				addPrivateLibraryRefactoringStatus();
			}
			if (isDebuggerHandlingRequired(getElement())) {
				addDebuggerRefactoringStatus();
			}
		}
    	return getRefactoringStatus();
    }

	@Override
    public Change createChange(IProgressMonitor pm)
    	throws CoreException, OperationCanceledException {
		if (getElement() == null) {
			return null;
		}
		// One unit of work, matching the single worked(1) below.
		int numChanges = 1;
		pm.beginTask("Create Natural object delete tasks",  numChanges);
		try {
			getCompositeChange().markAsSynthetic();
			createDeletePrivateLibraryChange();
			pm.worked(1);
			// Returned even when nothing was added; an empty composite performs nothing.
			return getCompositeChange();
		} finally {
			pm.done();
		}
	}

	@Override
	public String getName() {
		return "Delete Natural Objects";
	}
}
