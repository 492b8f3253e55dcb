package com.zallador.naturalone.natural.mapeditor.wizards;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.model.IMapModelElementFactory;
import com.zallador.naturalone.natural.mapeditor.model.PredictRule;
import com.zallador.naturalone.natural.mapeditor.model.Rule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This class provides a wizard for the free rule selection process.
 */
public class FreeRuleWizard extends Wizard implements INewWizard {

	private FreeRuleFirstPage page1;
	private FreeRuleSecondPage page2;
	private FreeRuleThirdPage page3;
	private ISelection selection;
	/**
	 * An empty string means no source is cached yet. If Predict returns an empty source, it is
	 * fetched again on every call.
	 */
	private String ruleSource = "";
	private IMapModel model;
	private EFormat format;

	/**
	 * Constructor for FreeRuleWizard.
	 */
	public FreeRuleWizard(IMapModel model, EFormat format) {
		super();
		this.setModel(model);
		this.setFormat(format);
		// This is required because performFinish runs its work through the container's progress
		// runner.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Finish is enabled only through setCanFinish, which the pages call. This replaces Wizard's
	 * default check that all pages are complete.
	 */
	private boolean canFinish = false;

	/**
	 * Adding the pages to the wizard.
	 */
	public void addPages() {
		setWindowTitle(Messages.FreeRuleWizard_FreeRuleSelection);
		// The first page gets whatever init stored, which is null if init has not been called.
		page1 = new FreeRuleFirstPage(selection, Messages.FreeRuleWizard_FreeRuleSelection, Messages.FreeRuleWizard_FirstPageDescription);
		addPage(page1);
		page2 = new FreeRuleSecondPage(Messages.FreeRuleWizard_FreeRuleSelection, Messages.FreeRuleWizard_SecondPageDescription);
		addPage(page2);
		page3 = new FreeRuleThirdPage(Messages.FreeRuleWizard_FreeRuleSelection, Messages.FreeRuleWizard_ThirdPageDescription);
		addPage(page3);

		ImageDescriptor imageDescriptor = ImageDescriptor.createFromImage(NaturalCommonPlugin.getDefault().getImageRegistry().get(
		        "NEW_OBJECT_BANNER"));
		setDefaultPageImageDescriptor(imageDescriptor);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using wizard as execution
	 * context.
	 */
	public boolean performFinish() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// fork is true, so doFinish runs outside the UI thread. cancelable is false, so the
			// user cannot stop the read.
			getContainer().run(true, false, op);
		} catch (InvocationTargetException e) {
			MapEditorLog.logException(e);
		} catch (InterruptedException e) {
			MapEditorLog.logException(e);
		}
		// Failures while reading are only logged. The wizard still closes as finished.
		return true;
	}

	/**
	 * The worker method. It discards the cached rule source and reads the source of the selected rule again.
	 */

	private void doFinish(IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(Messages.FreeRuleWizard_ReadRuleTask, 1);
		// The cache may still hold the source of an earlier selection. It is cleared so the source
		// of the rule chosen now is read.
		resetRuleSource();
		getRuleSource();
		monitor.worked(1);

	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize from it.
	 * 
	 * The selection isn't used at this moment.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		setCanFinish(false);
	}

	public boolean canFinish() {
		return canFinish;
	}

	public void setCanFinish(boolean finish) {
		this.canFinish = finish;
	}

	private Rule rule;

	/**
	 * @return the rule the which was selected in the wizard
	 */
	public Rule getResult() {
		// The rule is built only on the first call. Later calls return the same instance even if
		// the selection has changed since.
		if (rule == null) {
			String name = getSelectedRule();
			String source = getRuleSource();
			if (name != null && source != null) {
				IMapModelElementFactory elementFactory = model.getElementFactory();
				if (elementFactory != null) {
					rule = elementFactory.createElement(PredictRule.class);
					if (rule != null) {
						try {
							rule.setType(EMapRuleType.FREE_RULE);
							rule.setName(name);
							// The Predict source is stored trimmed. A rejected value is only
							// logged, and the rule is still returned.
							rule.setText(source.trim());
						} catch (MapModelInvalidInputException e) {
							MapEditorLog.logException(e);
						}
					}
				}
			}
		}
		return rule;
	}

	/**
	 * @return the access object to Predict 
	 */
	public MapRemoteAccess getAccess() {
		// Like the delegates below, this requires addPages to have created the pages.
		return page1.getAccess();
	}


	/**
	 * @return value of the 'Name' field of the first page
	 */
	public String getRuleName() {
		return page1.getRuleName();
	}
	
	/**
	 * @return value of the 'Owner' field of the first page
	 */
	public String getRuleOwner() {
		return page1.getRuleOwner();
	}

	/**
	 * @return value of the 0st 'Keyword' field of the first page 
	 */
	public String getKeyword0() {
		return page1.getKeyword0();
	}

	/**
	 * @return value of the 1st 'Keyword' field of the first page 
	 */
	public String getKeyword1() {
		return page1.getKeyword1();
	}

	/**
	 * @return value of the 2nd 'Keyword' field of the first page 
	 */
	public String getKeyword2() {
		return page1.getKeyword2();
	}

	/**
	 * @return value of the 3rd 'Keyword' field of the first page 
	 */
	public String getKeyword3() {
		return page1.getKeyword3();
	}

	/**
	 * @return value of the 4th 'Keyword' field of the first page 
	 */
	public String getKeyword4() {
		return page1.getKeyword4();
	}

	/**
	 * @return the value of the 'NOT' field on the first page
	 */
	public String getNotKeyword() {
		return page1.getNotKeyword();
	}

	/**
	 * @return <code>true</code> if the 'OR' button on the first page is pressed, otherwise <code>false</code>
	 */
	public boolean getButtonOR() {
		return page1.getButtonOR();
	}

	/**
	 * @return <code>true</code> if the 'AND' button on the first page is pressed, otherwise <code>false</code>
	 */
	public boolean getButtonAnd() {
		return page1.getButtonAnd();
	}
	
	public boolean isModified() {
		return page1.isModified();
	}

	/**
	 * Set the modified status of the first page.
	 * @param status
	 */
	public void setModified(boolean status) {
		page1.setModified(status);
	}

	/**
	 * Get the button which is responsible to decide, if additional criterias for the free rule selection should be taking into account or not.
	 * @return <code>true</code> if additional criterias should be used, otherwise <code>false</code>
	 */
	public boolean getButtonAdditional () {
		// This reads the checkbox widget directly, so it must be called on the SWT UI thread.
		return page1.getButtonAdditional().getSelection();
	}

	/**
	 * @return the name of the selected free rule
	 */
	public String getSelectedRule() {
		return page2.getSelectedRule();
	}

	/**
	 * Get the natural source code of the selected rule by the user.
	 * @return source of the free rule.
	 */
	public String getRuleSource() {
		// The cached text is returned until resetRuleSource clears it.
		if (ruleSource.length() == 0)
			ruleSource = page3.getRuleSource();
		return ruleSource;
	}

	/**
	 * Destroys the rule source
	 *
	 */
	private void resetRuleSource() {
		this.ruleSource = "";
	}
	
	/**
	 * Set the IMapModel instance for this wizard, which provides the model of the Environment which is active in the MapEditor. 
	 * @param model
	 */
	private void setModel(IMapModel model) {
		this.model = model;
	}

	/**
	 * Get the IMapModel instance of this wizard, which provides the model of the Environment which is active in the MapEditor.
	 * @return the model
	 */
	public IMapModel getModel() {
		return model;
	}

	/**
	 * Set the expected format to return.
	 * @param format
	 */
	public void setFormat(EFormat format) {
		this.format = format;
	}

	/**
	 * @return the expected format of the selected
	 */
	public EFormat getFormat() {
		return this.format;
	}

}
