/*
 * Lets the user view and edit the parser settings of a Natural project from an Eclipse property
 * page. setElement resolves the project from the selected element and keeps its current parser
 * properties. createContents builds a NaturalParserGroup, fills it from a
 * PropertiesParserDataModel and registers a listener that captures each edit and marks the page
 * dirty. performOk compares every model value with the project's live value and writes each
 * difference, persisting it only when it differs from the project default and otherwise deleting
 * the stored entry. The page also listens for parser-property changes made elsewhere and reloads
 * its model on the UI thread, unregistering itself while writing in performOk and again in
 * dispose.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectParserPropertiesChangedListener;
import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalParserGroup;
import com.zallador.naturalone.natural.ide.dialogs.steplib.PropertiesParserDataModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Parser properties done by Project Selection 
 **/

public class PropertiesParser extends PropertyPage implements IWorkbenchPropertyPage, INaturalProjectParserPropertiesChangedListener {

	/**
	 * Set in setElement; null means no Natural project could be resolved, and createContents then
	 * shows only the error message instead of the parser group.
	 */
	private INaturalProject naturalProject = null;
	/**
	 * Source for loadCurrentProperties; forced to null when resolving the project fails, so
	 * loading copies nothing.
	 */
	private INaturalProjectParserProperties currentProperties = null;
	/**
	 * Prefix printed to standard error when a set or persist call throws CoreException.
	 */
	private static final String sCoreExcept = "CoreException at NaturalProjectPropertiesPageParser:<performOk>() :";
	
	/**
	 * Filled only when the project cannot be resolved; otherwise it stays null, and setMessage in
	 * createContents then shows no message.
	 */
	private String errorMessage;
	private int errorMessageType = IMessageProvider.ERROR;
	/**
	 * Set by the Modify listener; performOk writes nothing unless it is true, and setVisible uses
	 * it to re-enable Apply.
	 */
	private boolean isDialogChanged = false;
	
	/** The widget representing the naturalParserGroup. */
	private NaturalParserGroup naturalParserGroup;
	/**
	 * Recreated by every loadCurrentProperties call and replaced by the group's model on each
	 * Modify event; performOk reads the user's chosen values from it.
	 */
	private PropertiesParserDataModel parserDataModel;
	
	/**
	 * Returns true in every case, so the dialog closes even when a write failed; each setting is
	 * checked and written on its own.
	 */
	public boolean performOk( ) {

		if ( isDialogChanged )
		{
			// Unregisters so the page is not notified of its own writes below; the listener is
			// added again once all settings are written.
			naturalProject.getProperties().getParserProperties().removePropertiesChangedListener(this);
			
			isDialogChanged = false;
	
			// All blocks below compare against and write to this one live properties object.
			INaturalProjectParserProperties currentParserProperties = naturalProject.getNaturalParserProperties();
			
			// check if the user changed Dbshort and apply the new value
			if ( parserDataModel.isDbshortOn() != currentParserProperties.isDbshortOn() ) {			
				boolean bDbshortNew = parserDataModel.isDbshortOn();
				boolean bDbshortDef = naturalProject.getDefaultProperties().getParserProperties().isDbshortOn();

				try {
					currentParserProperties.setDbshort(bDbshortNew);

					// Only a value that differs from the default is stored. For example, if the
					// default is on and the user turns it off, the project gets
					// setDbshortPersistent(); turning it back on later calls delDbshortPersistent,
					// so the project falls back to the default.
					if (bDbshortNew == bDbshortDef)
						currentParserProperties.delDbshortPersistent();
					else
						currentParserProperties.setDbshortPersistent();
				}	catch (CoreException e) {
						// The failure is only printed; the remaining settings are still checked
						// and written.
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed Fs and apply the new value
			if ( parserDataModel.isFs() != currentParserProperties.isFsOn() ) {			
				boolean bFsNew = parserDataModel.isFs();
				boolean bFsDef = naturalProject.getDefaultProperties().getParserProperties().isFsOn();

				try {
					currentParserProperties.setFs(bFsNew);

					if (bFsNew == bFsDef) {
						currentParserProperties.delFsPersistent();
					} else {
						currentParserProperties.setFsPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed Kcheck and apply the new value
			if ( parserDataModel.iskCheck() != currentParserProperties.isKcheckOn() ) {			
				boolean bKcheckNew = parserDataModel.iskCheck();
				boolean bKcheckDef = naturalProject.getDefaultProperties().getParserProperties().isKcheckOn();

				try {
					currentParserProperties.setKcheck(bKcheckNew);

					if (bKcheckNew == bKcheckDef) {
						currentParserProperties.delKcheckPersistent();
					} else {
						currentParserProperties.setKcheckPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}

			// check if the user changed Pcheck and apply the new value
			if ( parserDataModel.ispCheck() != currentParserProperties.isPcheckOn() ) {			
				boolean bPcheckNew = parserDataModel.ispCheck();
				boolean bPcheckDef = naturalProject.getDefaultProperties().getParserProperties().isPcheckOn();

				try {
					currentParserProperties.setPcheck(bPcheckNew);

					if (bPcheckNew == bPcheckDef) {
						currentParserProperties.delPcheckPersistent();
					}	else {
						currentParserProperties.setPcheckPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed Echeck and apply the new value
			if ( parserDataModel.iseCheck() != currentParserProperties.isEcheckOn() ) {			
				boolean bEcheckNew = parserDataModel.iseCheck();
				boolean bEcheckDef = naturalProject.getDefaultProperties().getParserProperties().isEcheckOn();
				
				try {
					currentParserProperties.setEcheck(bEcheckNew);

					if (bEcheckNew == bEcheckDef) {
						currentParserProperties.delEcheckPersistent();
					} else {
						currentParserProperties.setEcheckPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed TqMark and apply the new value
			if ( parserDataModel.isTqMark() != currentParserProperties.isTqMarkOn() ) {			
				boolean bTqMarkNew = parserDataModel.isTqMark();
				boolean bTqMarkDef = naturalProject.getDefaultProperties().getParserProperties().isTqMarkOn();
		
				try {
					currentParserProperties.setTqMark(bTqMarkNew);

					if (bTqMarkNew == bTqMarkDef) {
						currentParserProperties.delTqMarkPersistent();
					} else {
						currentParserProperties.setTqMarkPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed Maxprec and apply the new value
			if ( parserDataModel.getMaxPrec() != currentParserProperties.getMaxprec() ) {
				
				// Integer values follow the same rule: a value equal to the default removes the
				// stored entry instead of saving it.
				int iMaxprecNew = parserDataModel.getMaxPrec();
				int iMaxprecDef = naturalProject.getDefaultProperties().getParserProperties().getMaxprec();

				try {
					currentParserProperties.setMaxprec(iMaxprecNew);

					if (iMaxprecNew == iMaxprecDef) {
						currentParserProperties.delMaxprecPersistent();
					} else {
						currentParserProperties.setMaxprecPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed Sm and apply the new value
			if ( parserDataModel.isSm() != currentParserProperties.isStructuredMode() ) {			
				boolean bSmNew = parserDataModel.isSm();
				boolean bSmDef = naturalProject.getDefaultProperties().getParserProperties().isStructuredMode();

				try {
					currentParserProperties.setSm(bSmNew);

					if (bSmNew == bSmDef) {
						currentParserProperties.delSmPersistent();
					} else {
						currentParserProperties.setSmPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed ParserMode and apply the new value
			if (!parserDataModel.getParserMode().name().equals(currentParserProperties.getParserMode().name())) {

				// The outer test compares names exactly and this inner test ignores case; both
				// must report a difference before the mode is written.
				EParserMode curParserMode = currentParserProperties.getParserMode();
				
				if ( !parserDataModel.getParserMode().name().equalsIgnoreCase(curParserMode.name()) ) {
					
					EParserMode defParserMode = naturalProject.getDefaultProperties().getParserProperties().getParserMode();
					
					try {
						// The model's mode is converted by constant name through
						// EParserMode.valueOf, which throws IllegalArgumentException for a name
						// with no matching constant.
						currentParserProperties.setParserMode(EParserMode.valueOf(parserDataModel.getParserMode().name()));

						// Unlike the other settings, the default check for the parser mode ignores
						// case in the constant names.
						if ( parserDataModel.getParserMode().name().equalsIgnoreCase(defParserMode.name()) )
							currentParserProperties.delParserModePersistent();
						else
							currentParserProperties.setParserModePersistent();
					}	catch (CoreException e) {
							System.err.println(sCoreExcept + e);
					}
				}
			}

			// check if the user changed Ls and apply the new value
			if ( parserDataModel.getLs() != currentParserProperties.getLs() ) {

				int iLsDef = naturalProject.getDefaultProperties().getParserProperties().getLs();
				int iLsNew = parserDataModel.getLs();

				try {
					currentParserProperties.setLs(iLsNew);

					if (iLsNew == iLsDef) {
						currentParserProperties.delLsPersistent();
					} else {
						currentParserProperties.setLsPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed Ps and apply the new value
			if ( parserDataModel.getPs() != currentParserProperties.getPs() ) {

				int iPsDef = naturalProject.getDefaultProperties().getParserProperties().getPs();
				int iPsNew = parserDataModel.getPs();

				try {
					currentParserProperties.setPs(iPsNew);

					if (iPsNew == iPsDef) {
						currentParserProperties.delPsPersistent();
					} else {
						currentParserProperties.setPsPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed Sf and apply the new value
			if ( parserDataModel.getSf() != currentParserProperties.getSf() ) {		
		
				int iSfDef = naturalProject.getDefaultProperties().getParserProperties().getSf();
				int iSfNew = parserDataModel.getSf();

				try {
					currentParserProperties.setSf(iSfNew);

					if (iSfNew == iSfDef) {
						currentParserProperties.delSfPersistent();
					} else {
						currentParserProperties.setSfPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}
			
			// check if the user changed Maxyear and apply the new value
			if ( parserDataModel.getMaxYear() != currentParserProperties.getMaxyear() ) {

				// Max-year values are compared with == and != here and below, that is, by
				// reference.
				ENaturalMaxYear iMaxYearDef = naturalProject.getDefaultProperties().getParserProperties().getMaxyear();
				ENaturalMaxYear iMaxYearNew = parserDataModel.getMaxYear();

				try {
					currentParserProperties.setMaxyear(iMaxYearNew);

					if (iMaxYearNew == iMaxYearDef) {
						currentParserProperties.delMaxyearPersistent();
					} else {
						currentParserProperties.setMaxyearPersistent();
					}
				}	catch (CoreException e) {
						System.err.println(sCoreExcept + e);
				}
			}

			// Registers again so that changes made outside this page reload the model.
			naturalProject.getProperties().getParserProperties().addPropertiesChangedListener(this);
		}
		return true;
	}
	
	/**
	 * JFace's performApply runs performOk. Afterwards Apply stays disabled until the next edit,
	 * and the container refreshes its buttons.
	 */
	protected void performApply() {
		super.performApply();

		getApplyButton().setEnabled(false);		
		getContainer().updateButtons();
	}
	
	/** {@inheritDoc} */
	public void setElement(IAdaptable element) {	
		// Only elements that adapt to IProject are handled; any other element leaves
		// naturalProject null.
		IProject project = element.getAdapter(IProject.class);
		if ( project != null ) {
			try {
				naturalProject = NaturalProject.getNaturalProject(project);
				currentProperties = naturalProject.getNaturalParserProperties();
				// If this runs before createContents, naturalParserGroup is still null, so only an
				// empty model is created.
				loadCurrentProperties();
			} catch (Exception e) {
				errorMessage = "No Natural properties available.";
				currentProperties = null;
			}
			// A null project returned without an exception is treated the same way as a failure.
			if ( naturalProject == null ) {
				errorMessage = "No Natural properties available.";
				currentProperties = null;
			}
		}
		
		super.setElement(element);
	}

	/** {@inheritDoc} */
	public void setVisible(boolean visible) {
		// When the user returns to the page with unsaved edits, Apply is enabled again and any
		// shown error is cleared.
		if (visible == true) {
			if (isDialogChanged == true) {
				getApplyButton().setEnabled(true);
				setValid(true);
				updateStatus(null);
			}
		}
		super.setVisible(visible);
	}
	
	/** {@inheritDoc} */
	public void createControl(Composite parent) {
		// Restore Defaults is hidden, and Apply starts disabled until the first Modify event.
		super.createControl(parent);
		getDefaultsButton().setVisible(false);
		getApplyButton().setEnabled(false);
	}
	
	/** load the current properties into the data model of the parser group **/
	private void loadCurrentProperties() {
		// The model is always replaced, even when nothing is copied into it. Values are copied
		// only when both the properties and the widget exist.
		parserDataModel = new PropertiesParserDataModel();
		
		if ( currentProperties != null ) {
			if ( naturalParserGroup != null ) {
				parserDataModel.setDbShort(currentProperties.isDbshortOn());
				parserDataModel.setFs(currentProperties.isFsOn());
				parserDataModel.setkCheck(currentProperties.isKcheckOn());
				parserDataModel.setpCheck(currentProperties.isPcheckOn());
				parserDataModel.seteCheck(currentProperties.isEcheckOn());
				parserDataModel.setTqMark(currentProperties.isTqMarkOn());

				parserDataModel.setSm(currentProperties.isStructuredMode());
				
				parserDataModel.setParserMode(currentProperties.getParserMode());
				parserDataModel.setMaxPrec(currentProperties.getMaxprec());
				
				parserDataModel.setLs(currentProperties.getLs());
				parserDataModel.setPs(currentProperties.getPs());
				parserDataModel.setSf(currentProperties.getSf());
				
				parserDataModel.setMaxYear(currentProperties.getMaxyear());

				// Pushes the filled model into the widget so the controls show the project's
				// values.
				naturalParserGroup.setParserGroupDataModel(parserDataModel);
			}
		}
	}
	
	protected Control createContents(Composite parent) 	{
		Composite comp = new Composite(parent, SWT.NONE);

		// Eine Layoutmanager definieren und der Section zuweisen
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginLeft = 0;
		// A negative top margin moves the group up by 4 pixels.
		gridLayout.marginTop = -4;
		gridLayout.numColumns = 1;
		comp.setLayout(gridLayout);
		
		GridData gridData = new GridData( GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
		comp.setLayoutData(gridData);
		
		// Without a project the page shows only the message; it creates no group and registers no
		// listener.
		if (naturalProject == null) {
			setMessage(errorMessage, errorMessageType);	
		} else {
		    naturalParserGroup = new NaturalParserGroup(comp, SWT.NONE);
		    gridData = new GridData( GridData.FILL_BOTH);
		    naturalParserGroup.setLayoutData(gridData);
		    // The widget now exists, so the load copies the values into it.
		    loadCurrentProperties();  
		
			naturalParserGroup.addModifyListener(new Listener()
			{
				public void handleEvent(Event event)
				{
					// A Modify event takes the widget's model as the user's values, clears any
					// error, marks the page dirty and enables Apply.
					if (event.type == SWT.Modify) {						
						parserDataModel = naturalParserGroup.getParserGroupDataModel();
						updateStatus(null);
						isDialogChanged = true;
						getApplyButton().setEnabled(true);
					}
					
					// On a KeyDown event, the group's error message (null when valid) decides
					// whether the page is valid, and Apply stays disabled until the next Modify
					// event.
					if ( event.type == SWT.KeyDown ) {						
						updateStatus(naturalParserGroup.getErrorMessage());
						getApplyButton().setEnabled(false);
					}
				}
	        });
			
			setMessage(errorMessage, errorMessageType);	
		}
			
		// Links the page control to its context help entry.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90038");
		if (naturalProject != null) {
			// Registered only after the group exists, because listen's reload writes into
			// naturalParserGroup.
			naturalProject.getProperties().getParserProperties().addPropertiesChangedListener(this);
		}

		return comp;
	}

	/**
	 * A null message clears the error and makes the page valid; any text marks it invalid.
	 */
	private void updateStatus(final String message) {
		setErrorMessage(message);
		setValid(message == null);
	}
	
	/**
	 * The argument is not used: the reload reads the currentProperties captured in setElement.
	 * asyncExec moves the work to the UI thread, and the disposed check skips it if the page has
	 * closed by then.
	 */
	public void listen(INaturalProjectParserProperties changedParserProperties) {
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				if (!getControl().isDisposed())
    				loadCurrentProperties();
			}
		});
	}
	
	/**
	 * Unregisters so the project no longer notifies a page that has been disposed.
	 */
	public void dispose() {
		if (naturalProject != null) {
			naturalProject.getProperties().getParserProperties().removePropertiesChangedListener(this);
		}

		super.dispose();
	}
}
