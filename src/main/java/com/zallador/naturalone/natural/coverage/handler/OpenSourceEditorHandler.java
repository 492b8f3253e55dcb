/*
 * Opens the Natural source behind a selected coverage tree node in an editor and hands that editor
 * the node's executed and non-executed line numbers. isEnabled records the single selected
 * ICoverageObjectNode and execute reads it, so enablement must be evaluated before execution.
 * openEditor gets the coverage file from the coverage view and looks the source up in that file's
 * Natural project and library. If the source is missing, it offers a server download, and it warns
 * when the source no longer matches the coverage data before opening the editor. The handler also
 * serves as preference provider to the object provider during a download.
 */
package com.zallador.naturalone.natural.coverage.handler;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderPreferenceProvider;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.ICoverageInfo;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.coverage.view.ICoverageView;
import com.zallador.naturalone.natural.coverage.view.ICoverageViewFileInput;
import com.zallador.naturalone.natural.coverage.view.ICoverageViewInput;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageObjectNode;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.profiler.handlers.Messages;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenSourceEditorHandler extends SelectionSensitiveHandler implements
		INaturalBuilderPreferenceProvider {

	/**
	 * Set only by isEnabled and never cleared when the selection stops qualifying, so it keeps the
	 * last single coverage node.
	 */
	private ICoverageObjectNode selectedCoverageSource;

	/**
	 * Created on the first open and reset on later ones; loadNaturalObjectsFromServer replaces it
	 * with a new provider.
	 */
	private INaturalBuilderObjectProviderX objectProvider = null;
	/**
	 * Holds the result of the latest lookup or download; getNaturalSource, coverageSourceOpened
	 * and the synchronization check read it.
	 */
	private INaturalObject naturalObject = null;
	/**
	 * Natural object built from the coverage file; the download path takes its project and
	 * connection.
	 */
	private INaturalObject resourceObject = null;

	private boolean searchNaturalObjectsLocally;

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
	 *      .ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Does nothing when no coverage node has been selected; the return value is always null.
		if (selectedCoverageSource != null) {
			ICoverageObjectNode child = selectedCoverageSource;

			ArrayList<Integer> linesExecuted = child.getStatementLineNumbers(true);
			ArrayList<Integer> linesNotExecuted = child.getStatementLineNumbers(false);
			ICoverageInfo coverageInfo = new CoverageInfo(linesExecuted, linesNotExecuted);

			String sourceName = child.getSoureName();
			String libraryName = child.getLibraryName();
			EProgramType programType = child.getProgramType();

			openEditor(sourceName, libraryName, programType, coverageInfo);
		}

		return null;
	}

	@Override
	protected boolean isEnabled(ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;

			// Only a selection of exactly one element that is a coverage node enables the command,
			// and that node is remembered for execute.
			if (structuredSelection.size() == 1) {
				Object element = structuredSelection.getFirstElement();

				if (element instanceof ICoverageObjectNode) {
					selectedCoverageSource = (ICoverageObjectNode) element;
					return true;
				}
			}
		}
		return false;
	}

	private boolean openEditor(String sourceName, String libraryName, EProgramType programType,
			ICoverageInfo coverageInfo) {

		this.naturalObject = null;
		IFile nccfFile = getCoverageResourceFile();

		// Without a file-based coverage view input there is no project to search, so an error is
		// shown and the method ends.
		if (nccfFile == null) {
			String caption = Messages.OpenSourceEditorHandler_Edit;
			String message = Messages.OpenSourceEditorHandler_EditNoOpenCoverageObject;

			FeedBack.displayError(caption, message);
			return true;
		}

		// If creation throws, resourceObject is null: local sources still open, but nothing can be
		// downloaded.
		try {
			this.resourceObject = NaturalObject.create(nccfFile);
		} catch (Exception e) {
			this.resourceObject = null;
		}

		if (this.objectProvider == null) {
			this.objectProvider = NaturalBuilder.createObjectProviderX(this.resourceObject);
		} else {
			this.objectProvider.reset();
		}

		// The program type's code is turned into a string and used as a type character to choose
		// the Natural object type.
		ENaturalObjectType naturalObjectType = ENaturalObjectType
				.getTypeByTypeChar(String.valueOf(programType.getCode()));

		this.naturalObject = getNaturalObject(nccfFile, sourceName, libraryName, naturalObjectType,
				true);

		if (this.naturalObject == null) {
			String caption = Messages.OpenSourceEditorHandler_Edit;
			String message = String.format(Messages.OpenSourceEditorHandler_SourceNotFoundError,
					sourceName);
			// The user is asked before any download. A download needs resourceObject, so when the
			// coverage file could not become a Natural object only an error is shown.
			boolean loadObjectsFromServer = FeedBack.displayQuestion(caption, message);
			if (loadObjectsFromServer && this.resourceObject != null) {
				loadNaturalObjectsFromServer(sourceName);
			} else if (loadObjectsFromServer) {
				FeedBack.displayError(caption, Messages.OpenSourceEditorHandler_NaturalSource + sourceName
						+ Messages.OpenSourceEditorHandler_DownloadFromServerError);
			}
		}

		if (this.naturalObject != null) {

			// The check runs only when no editor with the same object name is open. It reparses
			// the source and warns if a covered line does not fall on a statement, but the editor
			// still opens.
			if (!coverageSourceOpened()) {
				if (!coverageSourceSynchronized(coverageInfo)) {

					String caption = Messages.OpenSourceEditorHandler_Edit;
					String message = Messages.OpenSourceEditorHandler_NaturalCoverageSourceNotSynchronized;

					FeedBack.displayWarning(caption, message);
				}
			}

			try {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage();
				IFile file = this.naturalObject.getFile();
				IEditorPart part = IDE.openEditor(page, file, true);

				// Coverage info can only be passed to a Natural source editor; any other editor
				// opens without it and the user is informed.
				if (part instanceof INaturalSourceEditor) {

					INaturalSourceEditor editor = (INaturalSourceEditor) part;
					editor.setCoverageInfo(coverageInfo);

				} else {
					String caption = Messages.OpenSourceEditorHandler_Edit;
					String message = String.format(
							Messages.OpenSourceEditorHandler_EditNoSourceColoring, sourceName,
							libraryName, programType);

					FeedBack.displayInformation(caption, message);

				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * The project must be a Natural project. The library is fetched by its upper-cased name, or
	 * created with the name as given, and the object is fetched by upper-cased name and type. Each
	 * failure gives null; a library exception during the object lookup is printed and also gives
	 * null.
	 */
	private synchronized INaturalObject getNaturalObject(IFile nccfFile, String sourceName,
			String libraryName, ENaturalObjectType objectType, boolean download) {

		INaturalObject natObject = null;
		INaturalProject naturalProject;
		INaturalLibrary naturalLibrary;

		if (nccfFile == null) {
			return null;
		}

		IProject project = nccfFile.getProject();

		if (!NaturalProject.isNaturalProject(project)) {
			String caption = Messages.OpenSourceEditorHandler_Edit;
			String message = String.format(
					Messages.OpenSourceEditorHandler_EditSelectNaturalProject, sourceName,
					libraryName, objectType.getDesc());
			FeedBack.displayInformation(caption, message);
			return null;
		}

		naturalProject = NaturalProject.getNaturalProject(project);

		naturalLibrary = naturalProject.getNaturalLibrary(libraryName.toUpperCase());
		if (naturalLibrary == null) {
			try {
				naturalLibrary = NaturalLibrary.create(naturalProject, libraryName);
			} catch (NaturalLibraryException e) {
				return null;
			}
		}

		try {
			natObject = naturalLibrary.getNaturalObject(sourceName.toUpperCase(), objectType);
		} catch (NaturalLibraryException e) {
			e.printStackTrace();
		}

		if (natObject != null) {
			return natObject;
		}

		if (!download) {
			return null;
		}

		return null;
	}

	private INaturalSource getNaturalSource() {
		INaturalSource naturalSource;

		if (this.naturalObject instanceof INaturalSource) {
			naturalSource = (INaturalSource) this.naturalObject;
		} else {
			naturalSource = null;
		}

		return naturalSource;
	}

	/**
	 * Finds the coverage view by its ID on the active page and returns a file only when the view's
	 * input is file-based; any other input gives null.
	 */
	private IFile getCoverageResourceFile() {

		IWorkbenchPage activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
		IViewPart codeCoverageViewPart = activeWindow
				.findView("com.zallador.naturalone.natural.coverage.view");
		ICoverageView codeCoverageView = (ICoverageView) codeCoverageViewPart;
		ICoverageViewInput viewInput = codeCoverageView.getInput();
		if (viewInput instanceof ICoverageViewFileInput) {
			return ((ICoverageViewFileInput) viewInput).getFile();
		}
		return null;
	}

	/**
	 * Fetches a source of any type with the given name through a fresh object provider over the
	 * coverage file's project connection. The provider is stopped in the finally block even if the
	 * fetch throws. On success the object gets the connection's last time stamp; otherwise an
	 * error is shown, and exceptions in this step are swallowed.
	 */
	private void loadNaturalObjectsFromServer(String sourceName) {

		this.objectProvider = NaturalBuilder.createObjectProviderX(this.resourceObject);
		// With the flag set below, the handler's preference getters answer false for ignoring
		// requested objects, false for reading from the server and true for downloading.
		this.objectProvider.setPreferenceProvider(this);

		setIgnoreRequestedObjects(false);
		INaturalProject naturalProject = this.resourceObject.getNaturalProject();
		INaturalProjectConnection connection = naturalProject.getConnection();

		// Start object provider.
		this.objectProvider.start();
		try {

			this.naturalObject = this.objectProvider.getNaturalObject(connection, sourceName,
					ENaturalObjectType.ANYSOURCE);
		} finally {
			// Stop object provider.
			this.objectProvider.stop();
		}

		try {

			if (this.naturalObject != null) {

				this.naturalObject.setTimeStamp(connection.getLastTimeStamp());

			} else {

				String caption = Messages.OpenSourceEditorHandler_Edit;
				String message = Messages.OpenSourceEditorHandler_NaturalSource + sourceName
						+ Messages.OpenSourceEditorHandler_DownloadFromServerError;
				FeedBack.displayError(caption, message);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Scans the active page of every workbench window and matches by object name only.
	 * getEditor(false) does not restore editors, so editors that are not restored yield null and
	 * are skipped.
	 */
	private boolean coverageSourceOpened() {

		IWorkbench workbench = PlatformUI.getWorkbench();
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			for (IEditorReference ref : window.getActivePage().getEditorReferences()) {
				IEditorPart editor = ref.getEditor(false);

				if (editor instanceof INaturalSourceEditor) {
					INaturalSourceEditor naturalSourceEditor = (INaturalSourceEditor) editor;
					INaturalObject openNaturalObject = (INaturalObject) naturalSourceEditor.getAdapter(INaturalObject.class);

					if (openNaturalObject.getName().equals(this.naturalObject.getName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean coverageSourceSynchronized(ICoverageInfo coverageInfo) {

		NaturalObjectCoverageParser parser = new NaturalObjectCoverageParser(this.naturalObject);
		parser.parseNaturalSource();
		List<Boolean> statements = parser.getNaturalStatements();

		boolean isSynchronized = isSourceMatchingWithCoverageData(statements, coverageInfo);

		return isSynchronized;
	}

	private boolean isSourceMatchingWithCoverageData(List<Boolean> statements, ICoverageInfo coverageInfo) {

		boolean matching = true;

		int index;
		int lineIncrement;
		int numberOfStatements = statements.size();

		INaturalSource naturalSource = getNaturalSource();
		if (naturalSource != null) {

			lineIncrement = naturalSource.getHeaderData().getLineIncrement();

		} else {
			lineIncrement = 10;
		}

		// The first covered line past the end stops the loop, so later entries go unchecked; an
		// empty flag list, as after a failed parse, therefore yields true.
		for (int coveredSourceLine : coverageInfo.getSourceLinesCovered()) {

			coveredSourceLine = coveredSourceLine / lineIncrement;
			index = coveredSourceLine - 1;

			// covered lines beyond the end of the source are not checked
			if (index >= numberOfStatements) {
				break;
			}
			if (!statements.get(index)) {
				matching = false;
				break;
			}
		}

		return matching;
	}

	public boolean getIgnoreRequestedObjects() {
		return this.searchNaturalObjectsLocally;
	}

	private void setIgnoreRequestedObjects(boolean value) {
		this.searchNaturalObjectsLocally = value;
	}

	/**
	 * Always false, while getDownloadRequestedObjectsFromServer always answers true.
	 */
	public boolean getReadRequestedObjectsFromServer() {
		return false;
	}

	public boolean getDownloadRequestedObjectsFromServer() {
		return true;
	}
}
