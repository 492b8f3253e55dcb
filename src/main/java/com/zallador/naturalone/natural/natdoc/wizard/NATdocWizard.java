/*
 * Collects NATdoc generation options from two wizard pages and turns them into a command-line
 * argument array that a background NATdocCommandJob runs. init stores the workbench and selection,
 * addPages builds both pages from that selection, and performFinish reads each option through
 * getters that mostly forward to the page owning the widget. The canFinish flag and the
 * lastVisible index are pushed in by the pages rather than computed here. The template choice is
 * remembered in the plugin preference store, and getConsole lazily creates one console that later
 * calls reuse.
 */
package com.zallador.naturalone.natural.natdoc.wizard;

import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.external.NaturalCommonConsoleFactory;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * NATDoc-Wizard
 * 
 */
public class NATdocWizard extends Wizard implements INewWizard {

	/**
	 * Index of the most recently shown page, set through setLastVisible; NATdocWizardPage2 sets it
	 * to 1 each time it becomes visible. When it is 2 or 3, getSelectedLibraries and
	 * getSelectedMaps return null instead of asking page 1.
	 */
	private int lastVisible = 0;

	public static final String PLUGIN_ID = "com.zallador.naturalone.natural.natdoc";

	private ISelection selection;

	/**
	 * Returned by canFinish, so the Finish button follows this flag instead of page completeness.
	 * addPages clears it, NATdocWizardPage2.updateStatus sets it, and performFinish clears it when
	 * no project is selected.
	 */
	private boolean canFinish = false;

	private NATdocWizardPage1 page1;

	private NATdocWizardPage2 page2;

	private IWorkbench workbench;

	private static final String NATDOCKITCONSOLENAME = "NATdoc";

	/**
	 * Buffer size given to the shared console when it is first created.
	 */
	private final static int NATDOCCONSOLEBUFFER = 80000;

	/**
	 * Static, so it is shared by every wizard instance: created on the first getConsole call and
	 * reused afterwards.
	 */
	private static INaturalCommonConsole console = null;

	/**
	 * Constructor for NATdocWizard.
	 */

	public NATdocWizard() {
		super();
	}

	/**
	 * Adding the page to the wizard.
	 */

	@Override
	public void addPages() {
		// Both pages receive the selection stored by init, so init must run before addPages. Page
		// 1 is added first, so it is the first page shown.
		page1 = new NATdocWizardPage1(this.selection, Messages.NATdocWizard_2, Messages.NATdocWizard_3);
		addPage(this.page1);
		this.page2 = new NATdocWizardPage2(this.selection, Messages.NATdocWizard_4, Messages.NATdocWizard_5);
		addPage(this.page2);
		final ImageDescriptor imageDescriptor = ImageDescriptor.createFromFile(NATdocWizard.class,
				"/icons/banner_natdoc.gif");
		setDefaultPageImageDescriptor(imageDescriptor);
		setWindowTitle(Messages.NATdocWizard_7);
		// Finish starts disabled; NATdocWizardPage2.updateStatus enables it once a Natural project
		// is available.
		setCanFinish(false);
	}
	
	/**
	 * Gets The instance of the console for all actions of the NATdoc plugin. A NATdoc kit console is 
	 * either created or found
	 * 
	 * @return A Natural Common Console
	 */
	public static INaturalCommonConsole getConsole(){
		// Console output and the buffer size are set only on the first call, when the console is
		// fetched from the factory.
		if (console == null) {
			console = NaturalCommonConsoleFactory.getConsole(NATDOCKITCONSOLENAME);
			console.setConsoleOut(true);
			console.setConsoleBufferSize(NATDOCCONSOLEBUFFER);
		}
		return console;
	}

	/**
	 * Builds the NATdoc command line arguments from the options given by the user and starts the
	 * NATdocCommandJob
	 * 
	 * @see NATdocCommandJob
	 */
	@Override
	public boolean performFinish() {
		// A blank or whitespace-only project name shows an error, disables Finish and returns
		// false, so the wizard stays open.
		if (getProjectName().trim().length() == 0) {
			MessageDialog.openError(getShell(), "Error", "Nothing selected.");
			setCanFinish(false);
			return false;
		}

		final String destination = getDestination();
		final StringBuffer libraries = new StringBuffer();
		// The source path is the OS file-system location of the project's library root container.
		final String sourcePath = NaturalProjectStructure.getInstance(getNaturalProject()).getLibraryRootContainer()
				.getLocation().toOSString();

		final ArrayList<String> selectedLibraries = getSelectedLibraries();
		final Iterator<String> iterator = selectedLibraries.iterator();
		// Joins library names with ':' and adds no trailing separator. For example, [A, B, C]
		// becomes "A:B:C", and an empty list gives an empty string.
		while (iterator.hasNext()) {
			if (libraries.length() != 0) {
				libraries.append(':');
			}
			libraries.append(iterator.next());
		}

		// Argument order: -d and -libraries come first, then the optional -sourcefiles, then
		// -sourcepath, followed by the optional flags.
		final ArrayList<String> argvList = new ArrayList<String>();
		argvList.add("-d");
		argvList.add(destination);
		argvList.add("-libraries");
		argvList.add(libraries.toString());

		// When page 1 reports the libraries as grayed, the individually chosen source files are
		// passed as well.
		if (getLibrariesGrayed()) {
			argvList.add("-sourcefiles");
			argvList.add(getAllSelectedSourceFiles());
		}

		argvList.add("-sourcepath");
		argvList.add(sourcePath);

		// A custom template is used only when the standard one is not chosen and a path exists.
		// Either way the choice is written to the preference store, which getUseStandardTemplate
		// and getUseCustomTemplate read.
		if (!isStandartTemplate() && getTemplatePath() != null) {
			argvList.add("-templatepath");
			argvList.add(getTemplatePath());
			saveUseStandardTemplate(false);
			saveUseCustomTemplate(getTemplatePath());
		} else {
			saveUseStandardTemplate(true);
			
		}

		if (getDocumentTitle() != null) {
			argvList.add("-doctitle");
			argvList.add(getDocumentTitle());
		}

		if (getDocumentOverview() != null) {
			argvList.add("-overview");
			argvList.add(getDocumentOverview());
		}

		if (isDocumentAuthor()) {
			argvList.add("-author");
		}
		if (getNaturalProject().hasRootFolder()) {
			argvList.add("-rootfolder");
		}
		// Three outcomes: deprecated off gives -nodeprecated; deprecated on with the list off
		// gives -nodeprecatedlist; both on adds nothing.
		if (isDocumentDeprecated()) {
			if (!isDocumentDeprecatedList()) {
				argvList.add("-nodeprecatedlist");
			}
		} else {
			argvList.add("-nodeprecated");
		}
		// Three outcomes: index off gives -noindex; index on with a separate index gives
		// -splitindex; index on without a separate index adds nothing.
		if (isGenerateIndex()) {
			if (isSeparateIndex()) {
				argvList.add("-splitindex");
			}
		} else {
			argvList.add("-noindex");
		}

		if (isGenerateNSC()) {
			argvList.add("-nsc");
		}
		final String[] argv = argvList.toArray(new String[argvList.size()]);
		final boolean openInBrowser = isOpenInBrowser();
		Job downLoadJob;
		// The job runs asynchronously with INTERACTIVE priority and as a user job, so progress is
		// visible. performFinish returns true at once, closing the wizard before generation ends.
		downLoadJob = new NATdocCommandJob(argv, this.workbench, destination, getWindowTitle(), openInBrowser);
		downLoadJob.setPriority(Job.INTERACTIVE);
		downLoadJob.setUser(true);
		downLoadJob.schedule();
		return true;
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.workbench = workbench;
	}

	/**
	 * Overrides Wizard.canFinish so the Finish state depends only on the flag the pages set.
	 */
	public boolean canFinish() {
		return this.canFinish;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	public int getLastVisible() {
		return this.lastVisible;
	}

	public void setLastVisible(int lastVisible) {
		this.lastVisible = lastVisible;
	}

	public String getProjectName() {
		return this.page1.getProjectName();
	}

	public INaturalProject getNaturalProject() {
		return this.page1.getNaturalProject();
	}

	/**
	 * Returns null for last-visible index 2 or 3; otherwise it returns page 1's list.
	 */
	public ArrayList<String> getSelectedLibraries() {
		if (this.lastVisible == 2) {
			return null;
		}
		if (this.lastVisible == 3) {
			return null;
		}

		return this.page1.getSelectedLibraries();
	}

	public boolean getLibrariesGrayed() {
		return this.page1.getLibrariesGrayed();
	}

	public ArrayList<NATdocItem> getSelectedMaps(String libraryName) {
		if (this.lastVisible == 2) {
			return null;
		}
		if (this.lastVisible == 3) {
			return null;
		}

		return this.page1.getSelectedMaps(libraryName);
	}

	public Image getLibImage() {
		return this.page1.getLibImage();
	}

	public String getDestination() {
		return this.page1.getDestination();
	}

	public boolean isStandartTemplate() {
		return this.page1.isStandartTemplate();
	}

	public String getTemplatePath() {
		return this.page1.getTemplatePath();
	}

	public String getAllSelectedSourceFiles() {
		return this.page1.getAllSelectedSourceFiles();
	}

	public String getDocumentTitle() {
		return this.page2.getDocumentTitle();
	}

	public String getDocumentOverview() {
		return this.page2.getDocumentOverview();
	}

	public boolean isGenerateIndex() {
		return this.page2.isGenerateIndex();
	}

	public boolean isSeparateIndex() {
		// NATdocWizardPage2 returns false here whenever index generation is off, whatever the
		// separate-index box shows.
		return this.page2.isSeperateIndex();
	}

	public boolean isGenerateNSC() {
		return this.page2.isGenerateNSC();
	}

	public boolean isOpenInBrowser() {
		return this.page2.isOpenInBrowser();
	}

	public boolean isDocumentAuthor() {
		return this.page2.isDocumentAuthor();
	}

	public boolean isDocumentDeprecated() {
		return this.page2.isDocumentDeprecated();
	}

	public boolean isDocumentDeprecatedList() {
		return this.page2.isDocumentDeprecatedList();

	}

	/**
	 * Reads the remembered template choice; it defaults to true when the plugin has no preference
	 * store.
	 */
	public boolean getUseStandardTemplate() {
		IPreferenceStore store = NATdocPluginActivator.getDefault().getPreferenceStore();
		if (store != null) {
			return store.getBoolean("NATdoc_USE_STANDARD_TEMPLATE");
		}		
		return true;
	}
	
	/**
	 * Reads the remembered custom template path; it defaults to an empty string when there is no
	 * store.
	 */
	public String getUseCustomTemplate() {
		IPreferenceStore store = NATdocPluginActivator.getDefault().getPreferenceStore();
		if (store != null) {
			return store.getString("NATdoc_USE_CUSTOM_TEMPLATE");
		}
		return "";
	}
	
	/**
	 * performFinish calls this on each successful run, overwriting the previous value.
	 */
	public void saveUseStandardTemplate(boolean useStandardTemplate) {
		IPreferenceStore store = NATdocPluginActivator.getDefault().getPreferenceStore();
		store.setValue("NATdoc_USE_STANDARD_TEMPLATE", useStandardTemplate);
	}
	
	public void saveUseCustomTemplate(String useCustomTemplate) {
		IPreferenceStore store = NATdocPluginActivator.getDefault().getPreferenceStore();
		store.setValue("NATdoc_USE_CUSTOM_TEMPLATE", useCustomTemplate);
	}
}
