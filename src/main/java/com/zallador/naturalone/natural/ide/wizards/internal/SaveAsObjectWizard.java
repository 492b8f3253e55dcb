/*
 * Saves an existing Natural object, or none, as a new object chosen on a single wizard page. The
 * constructor derives the object type, the initial selection and the dialog texts from the old
 * object. addPages builds the page from the types compatible with that type. performFinish takes
 * the page's object and runs doFinish as a non-cancelable operation in the wizard container.
 * doFinish copies the source and some header settings from the old object, saves DDM types at once
 * and may open an editor. getResult then yields that object, or null if a step failed.
 */
package com.zallador.naturalone.natural.ide.wizards.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderDefaultData;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.wizards.Messages;
import com.zallador.naturalone.natural.ide.wizards.firstpage.NaturalSaveAsWizardFirstPage;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

/**
 * A wizard that provides "save as" capabilities for Natural objects.
 */
public class SaveAsObjectWizard extends Wizard implements INewWizard
{
	public static int OK = 0;

	private NaturalSaveAsWizardFirstPage	page;
	private ISelection							selection;
	private String								title;
	private String								message;
	private String								explanation;
	/**
	 * Source text written into the new object; when null, doFinish fills it from the old object's
	 * source before use.
	 */
	private String								saveSource	= null;
	private INaturalObject					oldObject;
	private ENaturalObjectType				type;
	/**
	 * Result returned by getResult; set at the start of doFinish and reset to null by any failed
	 * save or edit step.
	 */
	private INaturalObject					naturalObject;
	private boolean							openEditor;
	/**
	 * When false, doFinish skips both the save and the editor, so openEditor only matters while
	 * this is true.
	 */
	private boolean							doSave;

	/**
	 * Constructor for SaveAsObjectWizard.
	 */
	public SaveAsObjectWizard()
	{
		// Delegates to the two-argument constructor, which means no old object, type _NONE, no
		// editor and saving enabled.
		this(null, null);
	}

	/**
	 * Constructor for SaveAsObjectWizard.
	 */
	public SaveAsObjectWizard(INaturalObject oldObject)
	{
		this(oldObject, null, false, true);
	}

	/**
	 * Constructor for SaveAsObjectWizard.
	 */
	public SaveAsObjectWizard(INaturalObject aOldObject, String aSaveSource)
	{
		this(aOldObject, aSaveSource, false, true);
	}

	/**
	 * Constructor for SaveAsObjectWizard.
	 */
	public SaveAsObjectWizard(INaturalObject aOldObject, String aSaveSource, boolean aOpenEditor)
	{
		this(aOldObject, aSaveSource, aOpenEditor, true);
	}

	/**
	 * Constructor for SaveAsObjectWizard.
	 */
	public SaveAsObjectWizard(INaturalObject aOldObject, String aSaveSource, boolean aOpenEditor, boolean aDoSave)
	{
		// Stays empty without an old object, so the explanation then names only the type;
		// otherwise the leading space separates the name from the type description.
		String name = "";//$NON-NLS-1$
		if (null != aOldObject)
		{
			// Points the page at the old object's file; init can later replace this selection.
			selection = new StructuredSelection(aOldObject.getFile());
			type = aOldObject.getType();
			name = " " + aOldObject.getName();//$NON-NLS-1$
		}
		else
		{
			// _NONE keeps type non-null so getDesc below and getCompatibleTypes in addPages still
			// work without an old object.
			type = ENaturalObjectType._NONE;
		}

		oldObject = aOldObject;
		saveSource = aSaveSource;
		openEditor = aOpenEditor;
		doSave = aDoSave;

		title = Messages.SaveAsObjectWizard_2 + type.getDesc() + Messages.SaveAsObjectWizard_3;
		message = Messages.SaveAsObjectWizard_4 + type.getDesc()
			+ Messages.SaveAsObjectWizard_5;

		// Error-message objects get their own explanation text, and addPages gives them a page
		// with an extra string argument.
		if (type == ENaturalObjectType.ERROR)
		{
			explanation =
				Messages.SaveAsObjectWizard_6
					+ type.getDesc()
					+ name + Messages.SaveAsObjectWizard_7; 
		}
		else
		{
			explanation =
				Messages.SaveAsObjectWizard_8
					+ type.getDesc()
					+ name
					+ Messages.SaveAsObjectWizard_9;
		}

		// Needed because performFinish runs its work through getContainer().run, which reports
		// progress in the wizard.
		setNeedsProgressMonitor(true);
	}

	/**
	 * [usage] Adds pages to an IWizard. This method is assumed to be called by
	 * a IWizardContainer target before it is put on screen. It must set the
	 * title, image, and control on each wizard page by calling IWizardPage.setTitle(String),
	 * IWizardPage.setImageDescriptor(ImageDescriptor), and IWizardPage.setControl(Control),
	 * respectively.
	 */
	@Override
	public void addPages()
	{
		// The page only offers the types that ENaturalObjectType reports as compatible with the
		// old object's type.
		ENaturalObjectType[] types = ENaturalObjectType.getCompatibleTypes(type);

		if (type == ENaturalObjectType.ERROR)
		{
			page =
				new NaturalSaveAsWizardFirstPage(
					selection,
					message,
					explanation,
					types,
					"com.zallador.naturalone.natural.doc.core.90107");//$NON-NLS-1$
		}
		else
		{
			page = new NaturalSaveAsWizardFirstPage(selection, message, explanation, types);
		}

		addPage(page);

		setWindowTitle(title);
		ImageDescriptor imageDescriptor =
			ImageDescriptor.createFromImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("NEW_OBJECT_BANNER"));//$NON-NLS-1$
		setDefaultPageImageDescriptor(imageDescriptor);
	}

	/**
	 * [usage] This method is called when 'Finish' button is pressed in the
	 * wizard. We will create an operation and run it using wizard as execution
	 * context.
	 * 
	 * @return boolean
	 */
	public boolean performFinish()
	{
		// Read here, before the operation starts, and captured by the runnable as a final local.
		final INaturalObject naturalObject = page.getNaturalObject();
		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException
			{
				doFinish(naturalObject, monitor);
				monitor.done();
			}
		};
		try
		{
			// fork is true, so the operation runs outside the UI thread; cancelable is false, so
			// the user cannot stop it. The checked failures inside doFinish are reported there and
			// do not arrive in the catch blocks below.
			this.getContainer().run(true, false, op);
		}
		catch (InterruptedException e)
		{
			// Returning false keeps the wizard open.
			return false;
		}
		catch (InvocationTargetException e)
		{
			Throwable realException = e.getTargetException();
			MessageDialog.openError(
				getShell(),
				Messages.SaveAsObjectWizard_10,
				realException.getMessage());
			return false;
		}

		// The wizard closes even when doFinish reported a failure, so callers must check getResult
		// for null.
		return true;
	}

	/**
	 * The worker method. It will save in the given object.
	 */
	private void doFinish(INaturalObject changedNaturalObject, IProgressMonitor monitor)
	{
		// Stored before any check, so getResult returns the page object even when doSave is false.
		// The task has two work units: one for saving, one for opening the editor.
		naturalObject = changedNaturalObject;

		// create task monitor
		monitor.beginTask(Messages.SaveAsObjectWizard_11
			+ naturalObject.getName(), 2);

		// first save the object
		if (doSave && null != naturalObject && (naturalObject instanceof INaturalSource || naturalObject instanceof INaturalErrorMessage))
		{
			try
			{
				// An explicit saveSource wins. Otherwise any old object that is not a source is
				// treated as an error message.
				if (null == saveSource && null != oldObject)
				{
					if (oldObject instanceof INaturalSource)
					{
						saveSource = ((INaturalSource) oldObject).getSource();
					}
					else
					{
						saveSource = ((INaturalErrorMessage) oldObject).getSource();
	}
				}

				// Only sources inherit header settings from the old object; error messages just
				// receive the text.
				if (naturalObject instanceof INaturalSource)
				{
					((INaturalSource) naturalObject).setSource(saveSource);

					if (null != oldObject)
					{
						// The codepage is copied only within the same Natural project, while the
						// structured flag is always copied.
						if (naturalObject.getNaturalProject().equals(
							oldObject.getNaturalProject()))
							{
							((INaturalSource) naturalObject).getHeaderData()
								.setCodepage(
									((INaturalSource) oldObject).getHeaderData().getCodepage());
						}
						((INaturalSource) naturalObject).getHeaderData()
							.setStructured(
								((INaturalSource) oldObject).getHeaderData().isStructured());
						// The line increment is copied only when the old value differs from the
						// default. If the old increment equals the default, the new object keeps
						// its own value.
						if (((INaturalSource) oldObject).getHeaderData()
							.getLineIncrement() != NaturalSourceHeaderDefaultData
							.getDefaultLineIncrement())
						{
							((INaturalSource) naturalObject).getHeaderData()
								.setLineIncrement(
									((INaturalSource) oldObject).getHeaderData()
										.getLineIncrement());
						}
					}
				}
				else
				{
					((INaturalErrorMessage) naturalObject).setSource(saveSource);
				}

                // DDM objects are saved right away
				if (naturalObject.getType().isDDMType())
				{
					// Only DDM types are saved here; other types only get their source and header
					// data set in this method.
					naturalObject.save(true);	
				}
			}
			catch (NaturalObjectException e)
			{
				// Each catch follows the same pattern: show an error dialog and clear
				// naturalObject. Clearing it also skips the editor step below and makes getResult
				// return null.
				FeedBack.displayError(
					title,
					Messages.SaveAsObjectWizard_12
						+ type.getDesc()
						+ Messages.SaveAsObjectWizard_13
						+ naturalObject.getName()
						+ Messages.SaveAsObjectWizard_14,
					FeedBack.getErrorStatus(e.getMessage(), e));

				naturalObject = null;

			}
			catch (IOException e)
			{
				FeedBack.displayError(
					title,
					Messages.SaveAsObjectWizard_15
						+ type.getDesc()
						+ Messages.SaveAsObjectWizard_16
						+ naturalObject.getName()
						+ Messages.SaveAsObjectWizard_17,
					FeedBack.getErrorStatus(e.getMessage(), e));

				naturalObject = null;
			}
			catch (CoreException e)
			{
				FeedBack.displayError(
					title,
					Messages.SaveAsObjectWizard_18
						+ type.getDesc()
						+ Messages.SaveAsObjectWizard_19
						+ naturalObject.getName()
						+ Messages.SaveAsObjectWizard_20,
					FeedBack.getErrorStatus(e.getMessage(), e));

				naturalObject = null;
			}
			catch (PalResultException e)
			{
				FeedBack.displayError(
					title,
					Messages.SaveAsObjectWizard_21
						+ type.getDesc()
						+ Messages.SaveAsObjectWizard_22
						+ naturalObject.getName()
						+ Messages.SaveAsObjectWizard_23,
					FeedBack.getErrorStatus(e.getMessage(), e));

				naturalObject = null;
			}
			catch (ConnectionException e)
			{
				FeedBack.displayError(
					title,
					Messages.SaveAsObjectWizard_24
						+ type.getDesc()
						+ Messages.SaveAsObjectWizard_25
						+ naturalObject.getName()
						+ Messages.SaveAsObjectWizard_26,
					FeedBack.getErrorStatus(e.getMessage(), e));

				naturalObject = null;
			}
		}
		// First work unit, counted whether or not a save happened.
		monitor.worked(1);

		// open an editor with the given object
		if (openEditor && doSave && null != naturalObject && (naturalObject instanceof INaturalSource || naturalObject instanceof INaturalErrorMessage))
		{
			monitor.setTaskName(Messages.SaveAsObjectWizard_27);
			try
			{
				// Reached only after a save branch that did not clear naturalObject, so a failed
				// save never opens an editor.
				naturalObject.edit(getShell());
			}
			catch (PartInitException e)
			{
				FeedBack.displayError(
					title,
					Messages.SaveAsObjectWizard_28
						+ type.getDesc()
						+ Messages.SaveAsObjectWizard_29
						+ naturalObject.getName()
						+ Messages.SaveAsObjectWizard_30,
					FeedBack.getErrorStatus(e.getMessage(), e));

				// An editor failure also clears the result, even though any DDM save above has
				// already happened.
				naturalObject = null;

			}
			catch (NaturalObjectException e)
			{
				FeedBack.displayError(
					title,
					Messages.SaveAsObjectWizard_31
						+ type.getDesc()
						+ Messages.SaveAsObjectWizard_32
						+ naturalObject.getName()
						+ Messages.SaveAsObjectWizard_33,
					FeedBack.getErrorStatus(e.getMessage(), e));

				naturalObject = null;
			}
		}
		// Second work unit, counted even when no editor was opened.
		monitor.worked(1);
	}

	/**
	 * We will accept the selection in the workbench to see if we can
	 * initialize from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// Replaces the selection the constructor derived from the old object; addPages passes
		// whichever is current to the page.
		this.selection = selection;
	}

	public INaturalObject getResult()
	{
		// Null after a failed save or edit; otherwise the object the page produced.
		return naturalObject;
	}
}
