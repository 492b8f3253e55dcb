/*
 * Collects Natural projects, libraries and objects from the current selection, or takes the file
 * in the active editor, and starts a background NATstyle check for them. isEnabled stores the
 * selection in a field, and execute reads that field, so execute does nothing until isEnabled has
 * stored a non-null selection. For a structured selection, each distinct Natural project gets its
 * own pass: library names and "library/file" object keys are gathered into two sets, and
 * executeStyleJob turns them into an argument array for NATstyleRunChecksJob. For a text
 * selection, the active editor may be saved first, and then its file is checked on its own.
 */
package com.zallador.naturalone.natural.natstyle.ui.handler;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFile;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackDialogWithToggle;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.natstyle.Messages;
import com.zallador.naturalone.natural.natstyle.ui.NATstylePeferencePage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NATstyleRunChecksHandler extends SelectionSensitiveHandler {
	/**
	 * Written by isEnabled and read by execute; null means there is nothing to act on.
	 */
	private ISelection selection = null;
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		// Nothing happens without an active workbench window or a selection stored by isEnabled.
		if (workbenchWindow == null || selection == null) return null;
		// Navigator selections are structured. A text selection means an editor is active, so its
		// input file is checked rather than the selected text.
		if (selection instanceof IStructuredSelection) {
			handleStructuredSelection((IStructuredSelection) selection);
		}
		else if (selection instanceof ITextSelection) {
			handleWorkbenchWindow(workbenchWindow);
		}
		return null;
	}
	private void handleStructuredSelection(IStructuredSelection structuredSelection){
		ArrayList<INaturalProject> naturalProjects = getSelectedNaturalProjects(structuredSelection);
		// One job is scheduled per project, because -sourcepath names a single project's library
		// root container.
		for(int ii=0; ii< naturalProjects.size(); ii++){
			INaturalProject naturalProject = naturalProjects.get(ii);
			// New sets for each project keep one project's libraries and objects out of another
			// project's arguments.
			HashSet<String> selectedLibraries = new HashSet<String>();
			HashSet<String> selectedObjects = new HashSet<String>();
			getSelectedObjects(structuredSelection, naturalProject, selectedLibraries, selectedObjects);
			executeStyleJob(naturalProject, selectedLibraries, selectedObjects);
		}
	}	
	 
	/**
	 * Get all natural projects of selection
	 * 
	 * @param structuredSelection Current selection
	 * 
	 * @return An array with selected natural projects
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList<INaturalProject> getSelectedNaturalProjects(IStructuredSelection structuredSelection){
		IResource resource;
		Iterator iterator = structuredSelection.iterator();
		ArrayList<INaturalProject> naturalProjects = new ArrayList<INaturalProject>();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			// Elements that cannot adapt to IResource are skipped.
			if(!Adapter.isAdapterAvailable(element, IResource.class)) continue; 
			resource = (IResource)Adapter.getAdapter(element, IResource.class);
			INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
			// Resources for which no Natural project is returned are skipped.
			if(naturalProject != null){
				// contains relies on equals, so two files from the same project yield one entry,
				// and projects keep the order in which they were first seen.
				if(!naturalProjects.contains(naturalProject)){
					naturalProjects.add(naturalProject);
				}
			}
		}
		return naturalProjects;
	}
	
	/**
	 * Get all libraries and objects of selection
	 * 
	 * @param structuredSelection Current selection
	 * @param selectedNaturalProject The natural project whose libraries and objects are collected
	 * @param selectedLibraries Libraries within natural projects
	 * @param selectedObjects Objects within natural projects
	 */
	@SuppressWarnings({ "rawtypes", "null" })
	private void getSelectedObjects(IStructuredSelection structuredSelection, INaturalProject selectedNaturalProject, HashSet<String> selectedLibraries, HashSet<String> selectedObjects){
		// A null project leaves both output sets unchanged.
		if(selectedNaturalProject == null) return;
		
		Iterator iterator = structuredSelection.iterator();
		IResource resource = null;
		
		while (iterator.hasNext()) {
			Object element = iterator.next();
			if(Adapter.isAdapterAvailable(element, IResource.class)) {
				resource = (IResource)Adapter.getAdapter(element, IResource.class);
			}
			else continue;
			final INaturalProject currentNaturalProject = NaturalProject.getNaturalProject(resource.getProject());
			// The whole selection is scanned again for each project, and only elements of the
			// given project contribute.
			if(selectedNaturalProject.equals(currentNaturalProject)){
				if(resource instanceof IFile) {
					addFileToSelectedHashes(selectedObjects, selectedLibraries, (IFile) resource);
				}
				else if(resource instanceof IFolder) {					
					// Virtual navigator folders are walked through their navigator children. Real
					// folders are resolved through their Natural library instead.
					if(element instanceof INaturalNavigatorResource && ((INaturalNavigatorResource)element).isVirtual()){
						addVirtualFolderToSelectedHashes(selectedLibraries, selectedObjects, (INaturalNavigatorFolder) element);
					}
					else{
						addFolderToSelectedHashes(selectedLibraries, selectedObjects, (IFolder) resource);
					}					
				}
			}			
		}
	}
	
	/**
	 * Checks one source on its own. For example, file PROG1 in library LIB gives libraries {LIB}
	 * and objects {LIB/PROG1}.
	 */
	public void executeStyleCheckOnNaturalSource(INaturalSource naturalSource){
		String libraryName = naturalSource.getNaturalLibrary().getName();
		executeStyleJob(naturalSource.getNaturalProject(), new HashSet<String>(Arrays.asList(libraryName)), new HashSet<String>(Arrays.asList(libraryName+"/"+naturalSource.getFileName())));
	}
	
	/**
	 * Create Argument list for NATstyle and execute NATstyle with this arguments
	 * 
	 * @param naturalProject Natural project to check
	 * @param libraries Libraries to check
	 * @param objects Objects to check
	 */
	private void executeStyleJob(INaturalProject naturalProject, HashSet<String> libraries, HashSet<String> objects) {
		// Argument order: -sourcepath path, -quiet, optional -rootfolder, optional -libraries
		// list, optional -c file, -p path, optional -sourcefiles list.
		ArrayList<String> argvList = new ArrayList<String>();
		argvList.add("-sourcepath");
		argvList.add(NaturalProjectStructure.getInstance(naturalProject).getLibraryRootContainer().getLocation().toOSString());
		argvList.add("-quiet");
		
		// -rootfolder is a bare flag with no value.
		if (naturalProject.hasRootFolder()){
			argvList.add("-rootfolder");
		}
		// An empty library set leaves out the option entirely instead of passing an empty list.
		if(libraries.size()>0){
			argvList.add("-libraries");
			argvList.add(allSelectedNaturalLibraries(libraries));
		}
		// A custom configuration file is passed only when the built-in configuration is switched
		// off and the configured path is not blank. Otherwise no -c is added.
		if(!NATstylePeferencePage.getBuildInConfigFile()){
			String configFile = NATstylePeferencePage.getConfigFile();
			if(configFile != null && configFile.trim().length()>0){
				argvList.add("-c");
				argvList.add(configFile);
			}
		} 
		argvList.add("-p");
		// -p takes the Eclipse installation location from the system property
		// eclipse.home.location.
		argvList.add(System.getProperty("eclipse.home.location"));
		if(objects.size()>0){
			argvList.add("-sourcefiles");
			argvList.add(allSelectedNaturalObjects(objects));
		}
		
		String[] argv = argvList.toArray(new String[argvList.size()]);

		Job styleJob = new NATstyleRunChecksJob(argv, "NATstyle"); 
		// The job runs at build priority as a system job (setUser(false)). schedule returns at
		// once, so execute does not wait for the check to finish.
		styleJob.setPriority(Job.BUILD);
		styleJob.setUser(false);
		styleJob.schedule();
	}
	
	private void handleWorkbenchWindow(IWorkbenchWindow workbenchWindow) {
		 
		IWorkbenchPage page = workbenchWindow.getActivePage();
		IEditorPart editor = page.getActiveEditor();
		IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
		// A dirty editor must be saved before its file is checked. If the user declines in the
		// confirm dialog, nothing happens.
		if(editor.isDirty()){
			if(!getFeedback())return;
			// The editor is saved without a progress monitor.
			editor.doSave(null);
			// When the check-on-save preference is on, this returns right after saving, so no
			// further check is started from here.
			if(prefs.getBoolean("natstyle.check.source.on.save"))return;
		}
		
		IEditorInput editorInput = editor.getEditorInput();
		// Editors whose input is not a workspace file are ignored.
		if (!(editorInput instanceof IFileEditorInput)) return;
		IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
		IFile file = fileEditorInput.getFile();
		if(file ==null) return;
		// If the file cannot be created as a Natural source, create throws and no job is
		// scheduled.
		try {
			executeStyleCheckOnNaturalSource(NaturalSource.create(file));
		} catch (NaturalLibraryException e) {
		} catch (NaturalObjectException e) {
		}
	}
	
	private boolean getFeedback() {
		IPreferenceStore preferenceStore = NaturalPreferenceContext.getPreferenceStore();
		// Returns true without asking when the confirm preference is off. Otherwise it returns
		// true only when the dialog closes with OK. The dialog's toggle is bound to that same
		// preference key.
		if(preferenceStore.getBoolean("natstyle.confirm.save.before.check")){
			FeedBackDialogWithToggle dialog = new FeedBackDialogWithToggle(MessageDialog.CONFIRM, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.NATstyleCheck, Messages.NATstyleConfirmSaveBeforeCheck, Messages.NATstyleAlwaysSaveBeforeCheck, false, preferenceStore, "natstyle.confirm.save.before.check", SWT.NONE);
			return (dialog.open() == Window.OK );		
		}
		return true; 
	}

	/**
	 * Add selected natural folder to libraries and objects
	 * 
	 * @param selectedLibraries OUT Selected library names in format:  libraryName
	 * @param selectedObjects OUT Selected objects in library in format:  libraryName/objectName
	 * @param aFolder A folder to add to selectedHashes
	 */
	@SuppressWarnings("unused")
	private void addFolderToSelectedHashes(HashSet<String> selectedLibraries, HashSet<String> selectedObjects, IFolder aFolder) {
		// Note the argument order: addFileToSelectedHashes takes the objects set first, unlike
		// this method.
		try {
			INaturalLibrary naturalLibrary = NaturalLibrary.create(aFolder);
			IFile[] allFiles = naturalLibrary.getObjectFiles(aFolder, ENaturalObjectType.ANY);
			// Each object file of the folder is added. A folder with no object files still adds
			// its library name, so the library appears in -libraries with no -sourcefiles entry
			// from it.
			if (allFiles.length > 0) {
				for (int i = 0; i < allFiles.length; i++) {
					addFileToSelectedHashes(selectedObjects, selectedLibraries, allFiles[i]);
				}
			} else {
				selectedLibraries.add(naturalLibrary.getName());
			} 
		} catch (NaturalLibraryException e) {
			// If the library cannot be created, both sets stay unchanged.
			return;
		}
	}
	
	private void  addVirtualFolderToSelectedHashes(HashSet<String> selectedLibraries, HashSet<String> selectedObjects, INaturalNavigatorFolder naturalNavigatorFolder) {
		// Recurses only into nested virtual folders; child folders that are not virtual are
		// skipped.
		for (INaturalNavigatorResource member : naturalNavigatorFolder.getChildren(false)) {
			if (member instanceof INaturalNavigatorFile) {
				// The navigator file's resource is cast to IFile before it is added.
				addFileToSelectedHashes(selectedObjects, selectedLibraries, (IFile) member.getResource());
			}
			else if(member instanceof INaturalNavigatorFolder && member.isVirtual()){
				addVirtualFolderToSelectedHashes(selectedLibraries, selectedObjects, (INaturalNavigatorFolder) member);
			}
		}
	}
	
	/**
	 * Joins names with ';', for example {A, B} gives "A;B" or "B;A", because HashSet iteration
	 * order is unspecified.
	 */
	private String allSelectedNaturalLibraries(HashSet<String> selectedLibraries) {
		StringBuffer result = new StringBuffer();
		Iterator iterator = selectedLibraries.iterator();
		while (iterator.hasNext()) {
			if (result.length() != 0) result.append(';');
			result.append((String) iterator.next());
		}
		return result.toString();
	}
	
	/**
	 * Same join for object keys, for example {L/X, L/Y} gives "L/X;L/Y" in some order.
	 */
	private String allSelectedNaturalObjects(HashSet<String> selectedObjects) {
		StringBuffer result = new StringBuffer();
		Iterator iterator = selectedObjects.iterator();
		while (iterator.hasNext()) {
			if (result.length() != 0) result.append(';');
			result.append((String) iterator.next());
		}
		return result.toString();
	}
	
	/**
	 * Add selected natural object to libraries and objects
	 * 
	 * @param selectedLibraries OUT Selected library names in format:  libraryName
	 * @param selectedObjects OUT Selected objects in library in format:  libraryName/objectName
	 * @param aFile A file to add to selectedHashes
	 */
	@SuppressWarnings("unused")
	private void addFileToSelectedHashes(HashSet<String> selectedObjects, HashSet<String> selectedLibraries, IFile aFile){
		String currentLibrary = null;
		INaturalObject naturalObject;
		try {
			// The library is found through the Natural object built from the file. If either
			// create step throws, the file is skipped, so a library is never added without its
			// object.
			naturalObject = NaturalObject.create(aFile);
			currentLibrary = naturalObject.getNaturalLibrary().getName();
		} catch (NaturalLibraryException e) {
			currentLibrary = null;
		} catch (NaturalObjectException e1) {
			currentLibrary = null;
		}
		if(currentLibrary != null) {
			selectedLibraries.add(currentLibrary);
			// Object keys have the form libraryName/fileName, matching the key built in
			// executeStyleCheckOnNaturalSource.
			selectedObjects.add(currentLibrary+"/"+aFile.getName());
		}
	}
	
	@Override
	protected boolean isEnabled(ISelection _selection) {
		// Also stores the selection for execute. The selection is cleared and the command disabled
		// only when it is empty and not structured, so an empty structured selection still enables
		// the command and then matches no project.
		if(_selection.isEmpty() && !(_selection instanceof IStructuredSelection) && !(_selection instanceof IStructuredSelection)) {
			this.selection = null;
			return false;
		}
		else {
			this.selection = _selection;
			return true;
		}
	}

}
