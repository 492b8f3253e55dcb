/*
 * Runs an Eclipse wizard that creates a new Natural source or error-message object, writes its
 * initial text and opens it in an editor. The first page collects the object, folder, file name
 * and programming mode. performFinish copies those values and runs doFinish in a forked operation.
 * doFinish may first probe the server through isServerAccessible, then calls createContainers to
 * check and place the file (creating a missing project), fills the text from the template store or
 * getSourceLines, saves it and may reload library properties. The loadLibraryProperties flag is
 * shared: performFinish sets it from the page, isServerAccessible clears it when connecting fails,
 * and doFinish reads it twice.
 */
package com.zallador.naturalone.natural.ide.wizards.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.wizards.firstpage.internal.NaturalNewWizardFirstPage;
import com.zallador.naturalone.natural.ide.wizards.project.NewProjectWizard;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

public class NewObjectWizard extends Wizard implements INewWizard {

	/**
	 * Placeholders that replaceDynamicParts substitutes in template text; every occurrence of each
	 * is replaced.
	 */
	protected static final String FILENAME_REPLACEMENT = "${filename}";
	protected static final String DATE_REPLACEMENT = "${date}";
	protected static final String YEAR_REPLACEMENT = "${year}";
	protected static final String TIME_REPLACEMENT = "${time}";
	protected static final String USER_REPLACEMENT = "${user}";
	protected static final String lineSeparator = System.getProperty("line.separator");
	private NaturalNewWizardFirstPage page;
	private ISelection selection;
	private String title;
	private String message;
	private String explanation;
	private ENaturalObjectType type;
	/**
	 * Starts true, is overwritten from the page in performFinish, and is cleared by
	 * isServerAccessible after a failed connection so doFinish skips the property load.
	 */
	private boolean loadLibraryProperties = true;
	
	public NewObjectWizard() {
		// With _NONE and an empty type name, the title and message are just their message
		// prefixes.
		this(ENaturalObjectType._NONE, "");
	}
	
	public NewObjectWizard(ENaturalObjectType type, String typeName) {
		super();
		// Title and message are a localized prefix plus typeName; the explanation inserts the
		// lower-cased typeName and picks its ending by whether the type is ERROR.
		this.title = Messages.NewObjectWizard_7 + typeName;
		this.message = Messages.NewObjectWizard_8 + typeName;		
		if (type == ENaturalObjectType.ERROR) { 
			this.explanation = Messages.NewObjectWizard_9 + typeName.toLowerCase() + Messages.NewObjectWizard_10;
		}
		else {
			this.explanation = Messages.NewObjectWizard_9 + typeName.toLowerCase() + Messages.NewObjectWizard_12;
		}		
		this.type = type;
		// Lets getContainer().run in performFinish report the ticks that doFinish produces.
		this.setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// The page is limited to this wizard's single object type.
		ENaturalObjectType[] types = { type };
		if (type == ENaturalObjectType.ERROR) {
			// Only for ERROR the page also receives an extra identifier string.
			page = new NaturalNewWizardFirstPage(selection, message, explanation,
					types, "com.zallador.naturalone.natural.doc.core.90107");			
		}
		else{
			page = new NaturalNewWizardFirstPage(selection, message, explanation,
					types);					
		}						
		addPage(page);
		this.setWindowTitle(title);

		// The banner image is looked up by key in the common plugin's image registry and becomes
		// the default page image.
		ImageDescriptor imageDescriptor = ImageDescriptor
				.createFromImage(NaturalCommonPlugin.getDefault()
						.getImageRegistry().get(
								"NEW_OBJECT_BANNER"));
		this.setDefaultPageImageDescriptor(imageDescriptor);
	}

	@Override
	public boolean performFinish() {
		// The page values are captured in finals before the operation is forked, so doFinish works
		// with fixed values instead of reading the page from the worker thread.
		final INaturalObject naturalObject = page.getNaturalObject();
		final String folderName = page.getFolderName();
		final boolean createLibraryFolder = page.isLibraryFolder();
		final String fileName = page.getFullFileName();
		final EProgrammingMode programmingMode = page.getProgrammingMode();
		setLoadLibraryProperties(page.isLoadPropertiesFromServer());
		IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				try {
					doFinish(naturalObject, folderName, createLibraryFolder,
							fileName, programmingMode, monitor);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// fork is true and cancelable is false, so doFinish runs off the UI thread and cannot
			// be cancelled; a wrapped exception is shown by its cause's message and the wizard
			// stays open.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), Messages.NewObjectWizard_13, realException.getMessage());
			return false;
		}
		// After the operation, the wizard's result is whatever the page's own performFinish
		// returns.
		return page.performFinish();
	}

	/**
	 * Checks in order that there is a project, a library, a non-empty file name and, for an
	 * existing file, a folder parent; each failure throws an Exception with a localized message.
	 * It reports two monitor ticks.
	 */
	public static void createContainers(IProgressMonitor monitor,
			INaturalObject naturalObject) throws Exception {

		// prerequisitives checks
		if (naturalObject.getNaturalProject() == null) {
			throw new Exception(Messages.NewObjectWizard_14);
		}
		if (naturalObject.getNaturalLibrary() == null) {
			throw new Exception(Messages.NewObjectWizard_15);
		}
		if (naturalObject.getFileName().length() == 0) {
			throw new Exception(Messages.NewObjectWizard_16);
		}
		IFile file = naturalObject.getFile();
		if (file != null
				&& !(file.getParent() instanceof IFolder)) {
			throw new Exception(Messages.NewObjectWizard_17);
		}

		// without a file yet, place it in the library folder matching the object kind
		IFolder folder = null;
		// Without a file, the folder follows the object kind: source objects go to the library's
		// src folder, error messages to its err folder, anything else to its res folder.
		if (file == null) {
			if (naturalObject instanceof INaturalSource) {
				folder = naturalObject.getNaturalLibrary()
						.getSrcFolder();
			} else {
				if (naturalObject instanceof INaturalErrorMessage) {
					folder = naturalObject.getNaturalLibrary()
							.getErrFolder();
				} else {
					folder = naturalObject.getNaturalLibrary()
							.getResFolder();
				}
			}
			((NaturalObject) naturalObject).setFileInternal(folder
					.getFile(naturalObject.getFileName()));
		} else {
			folder = (IFolder) file.getParent();
		}

		// current natural specific project must match the files path
		INaturalProject naturalProject = naturalObject
				.getNaturalProject();
		// The chosen folder must lie inside the project's library root folder, even when the file
		// already existed.
		if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder(
				folder)) {
			throw new Exception(Messages.NewObjectWizard_18);
		}
		if (monitor != null) {
			monitor.worked(1);
		}
		// A missing project is created under the same name and the object is pointed at the new
		// instance before server processing runs on it.
		if (!naturalProject.getProject().exists()) {
			// create the missing project
			naturalProject = NaturalProject.createNaturalProject(
					naturalProject.getName(),
					NewProjectWizard.getLRFCreationState());
			naturalObject.setNaturalProject(naturalProject);
			NaturalBuilder.performServerProcessing(naturalProject.getProject());
		}
		if (monitor != null) {
			monitor.worked(1);
		}
	}

	private void doFinish(INaturalObject inNaturalObject,
			String folderName, boolean createLibraryFolder, 
								String fileName, EProgrammingMode programmingMode, IProgressMonitor monitor) {

		boolean continueFinish = true;
		
		INaturalObject naturalObject = inNaturalObject;
		if(isLoadLibraryProperties()) {
			// When properties are to be loaded, a failed server check makes the whole creation a
			// no-op; no task is begun.
			continueFinish = isServerAccessible(naturalObject.getNaturalProject());
		}
		if (continueFinish) {
			// Seven ticks are planned: two in createContainers and the rest spread over the steps
			// below.
			monitor.beginTask(Messages.NewObjectWizard_19
					+ naturalObject.getName(), 7);
			if (naturalObject != null
					&& (naturalObject instanceof INaturalSource || 
							naturalObject instanceof INaturalErrorMessage)) {
				boolean libraryFolderCreated = false; // in case of exception, should
				// revert
				try {
					// Project existence is recorded before createContainers, because that call may
					// create the project; only a new project then reads its properties from the
					// server.
					boolean projectExists = naturalObject.getNaturalProject()
							.getProject().exists();
					createContainers(monitor, naturalObject);
					if (!projectExists) {
						NewProjectWizard
								.doFinishReadPropertiesFromServer(naturalObject.getNaturalProject());
					}
					// Registers the chosen folder in the project structure under the library's
					// name; the flag marks that this must be undone if a later step fails.
					if (createLibraryFolder) {
						naturalObject.getNaturalProject()
								.getProjectStructure()
								.set(naturalObject.getNaturalProject()
										.getContainer()
										.getFolder(new Path(folderName)),
										naturalObject.getNaturalLibrary().getName());
						libraryFolderCreated = true;
					}
					monitor.worked(1);					
					// Source objects get their text from getSource and, when a mode was chosen, a
					// header whose structured flag is true only for STRUCTURED_MODE.
					if (naturalObject instanceof INaturalSource) {
						((INaturalSource) naturalObject).setSource(getSource(naturalObject.getName()));
						if (programmingMode != null) {
							INaturalSourceHeaderData headerData = ((INaturalSource) naturalObject).getHeaderData();
							if (programmingMode == EProgrammingMode.STRUCTURED_MODE) {
								headerData.setStructured(true);								
							} else {
								headerData.setStructured(false);
							}
							((INaturalSource) naturalObject).setHeaderData(headerData);
						}
					} else {
						((INaturalErrorMessage) naturalObject).setSource(getSource(naturalObject.getName()));
					}
					monitor.worked(1);
					naturalObject.save(true);					
					monitor.worked(1);
					// The structure change is flushed only after the save succeeded.
					if (libraryFolderCreated) {
						naturalObject.getNaturalProject()
								.getProjectStructure().flush();
					}
					// Reads the flag again because isServerAccessible may have cleared it when the
					// user chose to continue without a connection.
					if (isLoadLibraryProperties()) {
						loadLibraryPropertiesFromServer(monitor,
							naturalObject.getNaturalProject(),
							naturalObject.getNaturalLibrary());
					}					
				} catch (Exception e) {
					// Calls set again with the folder name string instead of the folder; then the
					// error is shown and naturalObject is nulled so the editor step is skipped.
					if (libraryFolderCreated) {
						naturalObject.getNaturalProject().getProjectStructure()
								.set(folderName, naturalObject.getNaturalLibrary().getName());
					}
					FeedBack.displayError(this.title,
							Messages.NewObjectWizard_20
									+ type.getDesc()
									+ " '" + naturalObject.getName() + "'" + Messages.NewObjectWizard_0,//$NON-NLS-2$
							FeedBack.getErrorStatus(e.getMessage(), e));
					naturalObject = null;
				}
				monitor.worked(1);
			}

			// open in editor
			if (naturalObject != null 
					&& (naturalObject instanceof INaturalSource 
							|| naturalObject instanceof INaturalErrorMessage)) {
				monitor.setTaskName(Messages.NewObjectWizard_23);
				try {
					naturalObject.edit(getShell());
				} catch (PartInitException e) {
					FeedBack.displayError(this.title,
							Messages.NewObjectWizard_24
									+ type.getDesc() + " '"
									+ naturalObject.getName() + "'" + Messages.NewObjectWizard_0,//$NON-NLS-2$
							FeedBack.getErrorStatus(e.getMessage(), e));
					naturalObject = null;
				} catch (NaturalObjectException e) {
					FeedBack.displayError(this.title,
							Messages.NewObjectWizard_24
									+ type.getDesc() + " '"
									+ naturalObject.getName() + "'" + Messages.NewObjectWizard_0,//$NON-NLS-2$
							FeedBack.getErrorStatus(e.getMessage(), e));
					naturalObject = null;
				}	
			}
			// Final tick; reached whether or not the object was created or opened.
			monitor.worked(1);
		}
	}

	/**
	 * Adds up to three ticks: one at entry and two only after the server call was attempted.
	 * Without a project, existing Natural project or library it returns silently; IOException and
	 * PalResultException are shown to the user, while CoreException is only printed.
	 */
	private void loadLibraryPropertiesFromServer(IProgressMonitor monitor, 
						INaturalProject naturalProject, INaturalLibrary naturalLibrary) {					
		if (naturalProject == null) {
			return;
		}
		if (monitor != null) {
			monitor.worked(1); // 1 tick
		}					
		if (!naturalProject.getProject().exists()
			|| !NaturalProject.isNaturalProject(naturalProject
					.getProject())) {		
			return;
		}		
		if (naturalLibrary == null) {
			return;
		}
		try {
			naturalProject.updateLibraryPropertiesFromServer(naturalLibrary);
		} catch (IOException e) {
			FeedBack.displayError(Messages.NewObjectWizard_25,
					e.getMessage());
		} catch (PalResultException e) {
			FeedBack.displayError(Messages.NewObjectWizard_25,
					e.getMessage());
		} catch (CoreException e) {
			e.printStackTrace();
		} 
		if (monitor != null) {
			monitor.worked(2); // 2 ticks
		}	
	}
	
	/**
	 * Gives false for a missing project or a project that does not exist or is not a Natural
	 * project, and true if already connected. Otherwise it only probes: a successful connect is
	 * disconnected again. On failure it logs, clears loadLibraryProperties and asks the user;
	 * answering yes gives true, so creation goes on without the property load.
	 */
	private boolean isServerAccessible(
				INaturalProject naturalProject) {

		if (naturalProject == null) {
			return false;
		}		
		if ((!naturalProject.getProject().exists()
				|| !NaturalProject.isNaturalProject(naturalProject
						.getProject()))) {
			return false;
		}
		INaturalProjectConnection naturalServer = naturalProject
				.getConnection();
		if(naturalServer.isConnected()) {
			return true;
		}
		try {				
			naturalServer.connect(EnumSet
					.of(EConnect.THROW_ERROR_EXCEPTION));
		} catch (ConnectionException e) {							
			NaturalLog.logError(
					Messages.NewObjectWizard_30, e);					
			setLoadLibraryProperties(false);
			if(FeedBack
				.displayQuestion(
					Messages.NewObjectWizard_31,
					Messages.NewObjectWizard_32
				 + "\r\n" //$NON-NLS-1$										 
				 + e.getMessage()
				 + "\r\n\r\n" //$NON-NLS-1$										 
				 + Messages.NewObjectWizard_33
				 + "\r\n" //$NON-NLS-1$										 
				 + Messages.NewObjectWizard_34)) {
				return true;
			}
			return false;
		} 
		naturalServer.disconnect();
		return true;		
	}
	
	private boolean isLoadLibraryProperties() {
		return loadLibraryProperties;
	}

	private void setLoadLibraryProperties(boolean loadLibraryProperties) {
		this.loadLibraryProperties = loadLibraryProperties;
	}
					
	@Override
	public void init(IWorkbench workbench, IStructuredSelection inselection) {
		// addPages passes this selection to the first page.
		this.selection = inselection;
	}

	/**
	 * Joins the source lines, with dynamic parts replaced, into one string.
	 * 
	 * @param sourceLines
	 *            source lines
	 * @param fileName
	 *            filename
	 * 
	 * @return string
	 */
	public String sourceLinesToString(String[] sourceLines, String fileName) {
		// Each line, the last one included, gets the separator appended: ["A","B"] becomes
		// "A"+sep+"B"+sep, and an empty array gives "".
		StringBuilder builder = new StringBuilder();
		String separator = System.getProperty("line.separator"); //$NON-NLS-1$
		for (String line : sourceLines) {
			line = replaceDynamicParts(line, fileName);
			builder.append(line);
			builder.append(separator);
		}
		String result = builder.toString();
		// Clearing the builder does not affect result, which toString has already copied.
		builder.setLength(0);
		return result;
	}

	private String replaceDynamicParts(String inSource, String fileName) {
		String source = inSource;
		// Where the separator is "\r\n", all separators are first reduced to "\n" and then
		// expanded back, so lone "\n"s are converted without being doubled: "a\r\nb\nc" becomes
		// "a\nb\nc" and then "a\r\nb\r\nc".
		if (!lineSeparator.equals("\n")) {
			String normalized = source.replace(lineSeparator, "\n");
			// make sure that even following "\n"s will be replaced
			source = normalized.replace("\n", lineSeparator);
		}
		source = source.replace(FILENAME_REPLACEMENT, fileName);
		// One Date serves the date, year and time placeholders so they agree; date and time use
		// the default locale's formats.
		Date date = new Date();
		source = source.replace(DATE_REPLACEMENT, DateFormat.getDateInstance()
				.format(date));
		source = source.replace(YEAR_REPLACEMENT, new SimpleDateFormat("yyyy")
				.format(date));
		source = source.replace(TIME_REPLACEMENT, DateFormat.getTimeInstance()
				.format(date));
		// try to get the optional customized user name
		String userName = "";
		IPreferenceStore preferenceStore = NaturalPreferenceContext
				.getPreferenceStore();
		if (preferenceStore.getBoolean("use.customized.user.name")) {
			userName = preferenceStore.getString("customized.user.name");
		}
		if (userName.length() <= 0) {
			userName = System.getProperty("user.name");
		}
		if (userName.length() <= 0) {
			userName = "NATURAL";
		}
		source = source.replace(USER_REPLACEMENT, userName);
		return source;
	}

	/**
	 * @return source
	 */
	public String getSource(String fileName) {
		// Uses the first template in the "Natural Objects" context whose name equals the type's
		// description; without a store or a match the text comes from getSourceLines.
		TemplateStore store = NaturalIdePlugin.getDefault().getTemplateStore();
		if (store != null) {
			Template[] templates = store.getTemplates("Natural Objects");
			for (int i = 0; i < templates.length; i++) {
				if (templates[i].getName().equals(type.getDesc())) {
					return replaceDynamicParts(templates[i].getPattern(),
							fileName);
				}
			}
		}
		return sourceLinesToString(getSourceLines(), fileName);
	}

	/**
	 * Method getSourceLines.
	 * 
	 * @return String[]
	 */
	public String[] getSourceLines() {
		// Returns an empty array, so without a matching template the source is an empty string
		// unless a subclass overrides this method.
		return new String[0];
	}
}
