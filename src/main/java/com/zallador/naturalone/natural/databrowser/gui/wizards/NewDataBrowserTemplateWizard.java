package com.zallador.naturalone.natural.databrowser.gui.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalResource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.databrowser.DataBrowserUtil;
import com.zallador.naturalone.natural.databrowser.gui.wizards.exporttemplates.XMLWriter;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMParseException;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * This is a wizard which helps with the creating of a blank report template.
 * 
 * 
 */
@SuppressWarnings("restriction")
public class NewDataBrowserTemplateWizard extends Wizard implements INewWizard {
	private NewDataBrowserWizardFirstPage page;
	private ISelection selection;
	/**
	 * Used as the window title and as the title of every error dialog raised by doFinish.
	 */
	private String title = Messages.NewDataBrowserTemplateWizard_TitleNewTemplate;
	private String message = Messages.NewDataBrowserTemplateWizard_MessageCreateTemplate;
	private String explanation = Messages.NewDataBrowserTemplateWizard_TextCreateTemplate;

	/**
	 * Creates the wizard.
	 */
	public NewDataBrowserTemplateWizard() {
		super();
	}

	/**
	 * Adding the pages to the wizard.
	 */
	@Override
	public void addPages() {
		page = new NewDataBrowserWizardFirstPage(selection, message, explanation);
		addPage(page);
		setWindowTitle(title);
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromImage(NaturalCommonPlugin
				.getDefault().getImageRegistry().get("NEW_OBJECT_BANNER")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(imageDescriptor);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We
	 * will create an operation and run it using wizard as execution context.
	 */
	@Override
	public boolean performFinish() {
		// The page values are read here on the UI thread because the operation below runs on
		// another thread, where the page widgets must not be touched.
		final String projectName = page.getProjectName();
		final String libraryName = page.getLibraryName();
		final INaturalSource ddmObject = page.getNaturalSource();
		final String templateName = page.getTemplateName();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				doFinish(projectName, libraryName, ddmObject, templateName, monitor);
				monitor.done();
			}
		};
		try {
			// Fork is true so the work runs off the UI thread, and cancel is false so the user
			// cannot stop it halfway.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			// Returning false keeps the wizard open.
			return false;
		} catch (InvocationTargetException e) {
			// Only exceptions that escape doFinish arrive here, wrapped. Failures that doFinish
			// catches are reported there, and the wizard still closes with true.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), Messages.NewDataBrowserTemplateWizard_TitleError,
					realException.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The worker method. It creates the template resource, writes its contents
	 * and opens the editor on the newly created file.
	 */
	private void doFinish(final String projectName, final String libraryName,
			final INaturalSource ddmObject, final String templateName, IProgressMonitor monitor) {
		INaturalProject naturalProject;
		INaturalLibrary naturalLibrary;
		INaturalResource naturalResource = null;
		// One unit is for creating and writing the template and one for opening it in the editor.
		final int totalWork = 2;
		monitor.beginTask(Messages.NewDataBrowserTemplateWizard_MonitorCreating + templateName,
				totalWork);
		// create the blank template
		try {
			// Any failure in these three calls is reported and leaves naturalResource null.
			// Writing and opening are then skipped.
			naturalProject = NaturalProject.getNaturalProject(projectName);
			naturalLibrary = NaturalLibrary.create(naturalProject, libraryName);
			naturalResource = NaturalResource.create(naturalProject, naturalLibrary, templateName);
		} catch (NaturalProjectException | NaturalLibraryException | NaturalObjectException e) {
			FeedBack.displayError(
					title,
					Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed1
							+ ENaturalObjectType.RESOURCE.getDesc() + " '" + templateName //$NON-NLS-1$
							+ "' " //$NON-NLS-1$
							+ Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed2,
					FeedBack.getErrorStatus(e.getMessage(), e));
			naturalResource = null;
		}
		// replace the contents of the blank template
		if (naturalResource != null) {
			try {
				// The blank resource gets the XML generated from the DDM and is then saved.
				naturalResource.setContents(getSource(ddmObject, templateName).getBytes());
				naturalResource.save(true);
			} catch (NaturalObjectException e) {
				FeedBack.displayError(
						title,
						Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed1
								+ ENaturalObjectType.RESOURCE.getDesc() + " '" + templateName //$NON-NLS-1$
								+ "' " //$NON-NLS-1$
								+ Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed2,
						FeedBack.getErrorStatus(e.getMessage(), e));
				// Setting this to null stops the editor from opening on a template whose contents
				// were not written.
				naturalResource = null;
			} catch (IOException e) {
				FeedBack.displayError(
						title,
						Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed1
								+ ENaturalObjectType.RESOURCE.getDesc() + " '" + templateName //$NON-NLS-1$
								+ "' " //$NON-NLS-1$
								+ Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed2,
						FeedBack.getErrorStatus(e.getMessage(), e));
				naturalResource = null;
			} catch (CoreException e) {
				FeedBack.displayError(
						title,
						Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed1
								+ ENaturalObjectType.RESOURCE.getDesc() + " '" + templateName //$NON-NLS-1$
								+ "' " //$NON-NLS-1$
								+ Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed2,
						FeedBack.getErrorStatus(e.getMessage(), e));
				naturalResource = null;
			} catch (DDMParseException e) {
				FeedBack.displayError(
						title,
						Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed1
								+ ENaturalObjectType.RESOURCE.getDesc() + " '" + templateName //$NON-NLS-1$
								+ "' " //$NON-NLS-1$
								+ Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed3
								+ ENaturalObjectType.DDM.getDesc() + " '" + ddmObject.getFileName() //$NON-NLS-1$
								+ "' " //$NON-NLS-1$
								+ Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed2,
						FeedBack.getErrorStatus(e.getMessage(), e));
				naturalResource = null;
			}
		}
		// Called whether or not the steps above worked, so the monitor always reaches its total of
		// 2.
		monitor.worked(1);
		// open the template
		if (naturalResource != null) {
			final String opentemplateName = templateName;
			// Kept in a final local so the runnable below can use it after doFinish has returned.
			final IFile opentemplateFile = naturalResource.getFile();
			monitor.setTaskName(Messages.NewDataBrowserTemplateWizard_MonitorOpeningObject);
			// doFinish runs off the UI thread and opening an editor needs the display thread.
			// asyncExec queues the work there without waiting, so the editor may open after this
			// method returns.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage();
					try {
						IDE.openEditor(page, opentemplateFile, true);
					} catch (PartInitException e) {
						FeedBack.displayError(
								title,
								Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed1
										+ ENaturalObjectType.RESOURCE.getDesc() + "'" + opentemplateName //$NON-NLS-1$
										+ "' " //$NON-NLS-1$
										+ Messages.NewDataBrowserTemplateWizard_ErrorCreationFailed2,
								FeedBack.getErrorStatus(e.getMessage(), e));
					}
				}
			});
		}
		monitor.worked(1);
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	/**
	 * This creates a report template with the given name based on the given
	 * natural source.
	 * 
	 * @param ddmObject
	 *            the natural source
	 * @param templateName
	 *            the name of the template
	 * @return the source representation of the template
	 * @throws DDMParseException
	 */
	public String getSource(INaturalSource ddmObject, String templateName) throws DDMParseException {
		// This choice is passed into DDMObject and decides whether the maximum number of
		// occurrences is applied when the DDM is read.
		boolean useMaximumNumberOfOccurrences = this.useMaximumNumberOfOccurrences();
		// The report name and the second writer argument are empty, so only the template name and
		// the fields taken from the DDM go into the blank template.
		ReportTemplate template = new ReportTemplate("", new DDMObject(ddmObject, //$NON-NLS-1$
				useMaximumNumberOfOccurrences));
		String source = new String(new XMLWriter().writeTemplate(templateName, "", template)); //$NON-NLS-1$
		return source;
	}

	/**
	 * @return true if the options specify that the maximum number of
	 *         occurrences should be taken into account
	 */
	public boolean useMaximumNumberOfOccurrences() {
		return DataBrowserUtil.useMaximumNumberOfOccurrences();
	}
}
