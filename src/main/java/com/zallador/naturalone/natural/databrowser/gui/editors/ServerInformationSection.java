/*
 * Builds a form section that shows the DDM's workspace path and name plus the host and port of its
 * project's connection, and lets the user change the DDM by typing a path or browsing.
 * createControls lays out the widgets; addListeners then registers this section with the editor
 * and its DB validator and attaches lazily created listeners to the link, text field, button and
 * remote DDM validator. Editor notifications and template changes lead to refresh, which rewrites
 * every label from the editor's state, while validation events add or remove keyed error messages
 * in the managed form's message manager. createControls must run before addListeners or refresh,
 * because both dereference the widgets it creates.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.DataBrowserUtil;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.DDMValidation;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.DBValidator;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalObjectSelectionDialog;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.ide.IDE;

/**
 * This class implements a section in the report editor that displays the DDM
 * information (path and name of the DDM) and the host and port of its server.
 */
public class ServerInformationSection extends AbstractReportSection implements Observer {

    /** The host. */
	Label host; 
    
    /** The port. */
    Label port;
    
    /** The ddmname. */
    private Label ddmname;
    
    /** The ddmpath. */
    private Text ddmpath;
    
    /** The browseddm. */
    private Button	browseddm;
    
    /** The ddmlabel. */
    private ImageHyperlink  ddmlabel;
    
    /** The ddm label hyper link listener. */
    private IHyperlinkListener ddmLabelHyperLinkListener;
    
    /** The ddm path modify listener. */
    private ModifyListener ddmPathModifyListener;
    
    /** The browse selection listener. */
    private SelectionListener browseSelectionListener;
    
    /** The ddm validation changed observer. */
    private Observer ddmValidationChangedObserver;

    /**
     * Instantiates a new server information section.
     *
     * @param parent the parent
     * @param page the page
     */
    public ServerInformationSection(Composite parent, ReportPage page) {
		super(parent, page);
	}

    /**
     * Instantiates a new server information section.
     *
     * @param section the section
     * @param page the page
     */
    public ServerInformationSection(Section section, ReportPage page) {
		super(section, page);
	}

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.naturalone.natural.databrowser.gui.editors.AbstractReportSection#addListeners()
     */
	protected void addListeners() {
    	
		editor.addObserver(this);
		editor.getDbValidator().addObserver(this);
    	ddmlabel.addHyperlinkListener(getDDMLabelHyperLinkListener());
    	// Removing before adding keeps repeated calls (templateChanged calls this again) from
    	// attaching the same listener twice; this works only because the getter returns one cached
    	// instance.
    	ddmpath.removeModifyListener(getDDMPathModifyListener());
    	ddmpath.addModifyListener(getDDMPathModifyListener());
    	browseddm.removeSelectionListener(getBrowseSelectionListener());
    	browseddm.addSelectionListener(getBrowseSelectionListener());
    	editor.getRemoteDDMValidator().addObserver(getDDMValidationChangedObserver());

	}

	/**
	 * Gets the dDM validation changed observer.
	 *
	 * @return the dDM validation changed observer
	 */
	private Observer getDDMValidationChangedObserver() {
		// Created once and cached, so every call hands out the same instance.
		if(ddmValidationChangedObserver == null){
			ddmValidationChangedObserver = new Observer() {
				
				public void update(Observable o, Object arg) {
					
					if(o instanceof DDMValidation){
						String message = "";
						String msgKey = "";
						// The source is matched by identity: the local validator reports under key
						// "localerror" and any other DDMValidation under "remoteerror", so a local
						// and a remote error can be shown side by side.
						if(editor.getLocalDDMValidator() == (DDMValidation) o)
							msgKey ="localerror";
						else
							msgKey ="remoteerror";
						if(((DDMValidation) o).getDDMValidationStatus().isErrorLevel()){
							if(msgKey== "localerror")
								message = Messages.ServerInformationSection_Local + ((DDMValidation) o).getDDMValidationStatus().getMessage();
							else
								message = Messages.ServerInformationSection_Remote + ((DDMValidation) o).getDDMValidationStatus().getMessage();
							
						}
						// An empty message means the status was not at error level, so the message
						// stored under this key is removed instead.
						if(message != ""){
							managedForm.getMessageManager().addMessage(msgKey, message, null, IMessageProvider.ERROR);
						} else{
							managedForm.getMessageManager().removeMessage(msgKey);
						}
					}
				}
			};
		}
		return ddmValidationChangedObserver;
	}

	/**
	 * Gets the dDM label hyper link listener.
	 *
	 * @return the dDM label hyper link listener
	 */
	private IHyperlinkListener getDDMLabelHyperLinkListener() {
		if(ddmLabelHyperLinkListener == null){
			ddmLabelHyperLinkListener = new IHyperlinkListener() {
				
				public void linkExited(HyperlinkEvent e) {
					// nothing
				}
				
				public void linkEntered(HyperlinkEvent e) {
					// nothing
				}
				
				public void linkActivated(HyperlinkEvent e) {
					try {
						// Opens the editor's current DDM file in the workbench page that holds
						// this report page; a failure to open is only printed.
						IDE.openEditor(((ReportPage)page).getSite().getPage(), page.getEditor().getDdmfile());
					} catch (PartInitException e1) {
						e1.printStackTrace();
					}
					
				}
			};
		}
		return ddmLabelHyperLinkListener;
	}

	/**
	 * Gets the dDM path modify listener.
	 *
	 * @return the dDM path modify listener
	 */
	private ModifyListener getDDMPathModifyListener() {
		if(ddmPathModifyListener == null){
			ddmPathModifyListener = new ModifyListener() {
				
				public void modifyText(ModifyEvent e) {

					// The typed text is appended to the workspace root's file-system location and
					// mapped back to a workspace file, e.g. root /ws plus "/Proj/X.NSD" gives
					// /ws/Proj/X.NSD.
					IPath path = new Path(ddmpath.getText());
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					IPath absolute = root.getLocation();
					absolute = absolute.makeAbsolute().append(path);
					IFile ddm = root.getFileForLocation(absolute);
					// refreshDDM disables the field while it sets the text itself, so only edits
					// made by the user mark the page dirty.
					if(ddmpath.isEnabled())
						((ReportPage)page).updateDirty(true);
					// A null result (location outside the workspace) and a missing file both take
					// the "define a valid path" branch.
					if (ddm != null && ddm.exists()) {
						// Only the exact extension "NSD" counts as a DDM; any other existing file
						// is shown as an error and is not passed to the editor.
						if(!"NSD".equals(ddm.getFileExtension())){
							getManagedForm().getMessageManager().addMessage("error",Messages.ServerInformationSection_FileNotDDM, null, IMessageProvider.ERROR, (Text)e.getSource());
							DataBrowserUtil.writeErrorToStatusLine(Messages.ServerInformationSection_FileNotDDM, null);
						}
						else{
							getManagedForm().getMessageManager().removeMessage("error", (Text)e.getSource());
							DataBrowserUtil.resetErrorStatusLine(null);
							// The DDM is handed to the editor only after the error for this field
							// has been cleared.
							page.getEditor().setDDM(ddm);
						}
					}
					else {
						getManagedForm().getMessageManager().addMessage("error", Messages.ServerInformationSection_DefineValidpath, null, IMessageProvider.ERROR, (Text)e.getSource());
						DataBrowserUtil.writeErrorToStatusLine(Messages.ServerInformationSection_DefineValidpath, null);
					}
				}
			};
		}
		return ddmPathModifyListener;
	}

	/**
	 * Gets the browse selection listener.
	 *
	 * @return the browse selection listener
	 */
	private SelectionListener getBrowseSelectionListener() {
		if(browseSelectionListener == null){
			browseSelectionListener = new SelectionListener() {
				
				public void widgetSelected(SelectionEvent e) {
					// Both a click and a default selection open the same browse dialog.
					widgetDefaultSelected(e);
				}
				
				public void widgetDefaultSelected(SelectionEvent e) {
					handleBrowseDDM();
				}
			};
		}
		return browseSelectionListener;
	}

	/**
	 * Handle browse ddm.
	 */
	private void handleBrowseDDM() {


		INaturalProject project = null;

		INaturalSource object = null;
		// The current local DDM, if any, is preselected in the dialog.
		if(page.getEditor().getLocalDDMObject() != null){
			object = page.getEditor().getLocalDDMObject();
		}

		ENaturalObjectType[] filter = { ENaturalObjectType.DDM };
		NaturalObjectSelectionDialog dialog = new NaturalObjectSelectionDialog(((ReportPage)page).getSite().getShell(), 
				project, object, Messages.ServerInformationSection_DialogSelectDDM, filter, null );
		int result = dialog.open();

		// The DDM changes only when the dialog is confirmed and returned a result; cancelling
		// leaves the editor untouched.
		if ( result == Dialog.OK	&&  dialog.getResult() != null )
		{
			// Stays empty when there was no previous DDM file, so any selection then counts as a
			// change.
			String formerObject = "";
			if (object != null && object.getFile() != null)
				formerObject = object.getFile().getFullPath().makeAbsolute().toString();
			object = (INaturalSource)dialog.getResult()[0];
			page.getEditor().setDDM(object);
			// The page is marked dirty only when the new absolute workspace path differs from the
			// old one; picking the same DDM again still calls setDDM but leaves the dirty state
			// alone.
			if(!object.getFile().getFullPath().makeAbsolute().toString().equals(formerObject))
				((ReportPage)page).updateDirty(true);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.databrowser.gui.editors.AbstractReportSection#createControls()
	 */
	protected void createControls() {
    	
		// create the section and its content composite
    	FormToolkit toolkit = getManagedForm().getToolkit();
		

        Section section = getSection();
		section.setText(Messages.ServerInformationSection_SectionDDMServerInformation);
	    GridData 	sectdata = new GridData (SWT.FILL, SWT.FILL, true, false);
		section.setLayoutData (sectdata);

		NaturalCommonPlugin.getDefault().getImageRegistry().getDescriptor("RMTENV");
		
		Composite c = toolkit.createComposite(section);
		TableWrapLayout layout = new TableWrapLayout();
		// Three columns: the first row holds the link, the path field and the Browse button, and
		// each later row holds a caption plus a value label spanning two columns.
		layout.numColumns=3;
		c.setLayout(layout);
		
		section.setClient(c);
		
		// DDM Row
		ddmlabel = toolkit.createImageHyperlink(c, SWT.NONE);
		ddmlabel.setText(Messages.ServerInformationSection_LinkDDM);
		ddmlabel.setToolTipText(Messages.ServerInformationSection_TooltipOpenDDM);
		ddmlabel.setImage(NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.DDM));
		TableWrapData labeldata = new TableWrapData(); 
		labeldata.valign = TableWrapData.MIDDLE;
		ddmlabel.setLayoutData(labeldata);
		
		ddmpath = toolkit.createText(c,"");
		TableWrapData pathdata = new TableWrapData();
		pathdata.grabHorizontal = true;
		pathdata.align = TableWrapData.FILL;
		pathdata.valign = TableWrapData.MIDDLE;
		pathdata.maxWidth = 50;
		ddmpath.setLayoutData(pathdata);
	
		browseddm = toolkit.createButton(c, Messages.ServerInformationSection_ButtonBrowse, SWT.PUSH | SWT.FLAT);
		
		
		TableWrapData browsedata = new TableWrapData();
		browsedata.valign = TableWrapData.MIDDLE;
		browseddm.setLayoutData(browsedata);
	
		
		toolkit.createLabel(c, Messages.ServerInformationSection_LabelDDMName);
		ddmname = toolkit.createLabel(c, "");
		TableWrapData ddmdata = new TableWrapData();
		ddmdata.colspan = 2;
		ddmdata.align = TableWrapData.FILL;
		ddmname.setLayoutData(ddmdata);
		
		// Host Row
		toolkit.createLabel(c, Messages.ServerInformationSection_LabelHostName);
		host = toolkit.createLabel(c, "");
		TableWrapData hostdata = new TableWrapData();
		hostdata.colspan = 2;
		hostdata.align = TableWrapData.FILL;
		host.setLayoutData(hostdata);
		
		// Port Row
		toolkit.createLabel(c, Messages.ServerInformationSection_LabelPortNumber);
		port = toolkit.createLabel(c, "");
		TableWrapData portdata = new TableWrapData();
		portdata.colspan = 2;
		portdata.align = TableWrapData.FILL;
		port.setLayoutData(portdata);
		
		// Paints the toolkit's flat-style borders around the text controls in the composite.
		toolkit.paintBordersFor(c);

    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
    public void update(Observable o, Object arg) {

    	// Only the validator's "DBStatus" notification is handled here; it writes to the same
    	// "remoteerror" key as the remote DDM validator, so whichever reports last decides the
    	// message shown.
    	if(o instanceof DBValidator && arg == "DBStatus"){
    		String message = "";
    		String msgKey = "remoteerror";
    		DBValidator validator = (DBValidator)o;
    		// An invalid database with an empty validation message produces no message, so the key
    		// is cleared.
    		if( !validator.isDbValid() && !validator.getValidationMessage().equals(""))	message = Messages.ServerInformationSection_Remote + validator.getValidationMessage();
    		if(message != ""){
    			// Only the first line is shown, e.g. "Timeout\ndetails" becomes "Timeout".
    			message = message.split("\n",2)[0];
    			managedForm.getMessageManager().addMessage(msgKey, message, null, IMessageProvider.ERROR);
    		} else{
    			managedForm.getMessageManager().removeMessage(msgKey);
    		}
    	}
    	// A DDM or connection change rebuilds all labels; one event can run both this and the
    	// block above.
    	if(arg == "ddm Changed" || arg == "Connection"){
			refresh();
		} 
    }
    
	public void refresh() {
		super.refresh();

		// This template name is overwritten by refreshDDM with the DDM header's name whenever a
		// DDM file is set.
		ddmname.setText(page.getEditor().getTemplate().getDDMName());
		if(editor.getDdmfile()!=null){
				// Host and port come from the connection of the DDM's project; both are blank when
				// there is no DDM file or no connection.
				INdvConnection connection = editor.getDDMProject().getConnectionProperties();
				if (connection != null) {
					host.setText(connection.getHost());
					port.setText("" + connection.getPort());
				}
				else{
					host.setText("");
					port.setText("");
				}
		}
		else{
			host.setText("");
			port.setText("");
		}

		refreshDDM();
	}


	/**
	 * Refresh ddm.
	 */
	private void refreshDDM() {
		Activator.debug("ServerInformationSection.refreshDDM()");

		// Disabling the field while its text is set keeps the modify listener from marking the
		// page dirty.
		ddmpath.setEnabled(false);
		if (page.getEditor().getDdmfile() != null) {
			ddmpath.setText(page.getEditor().getDdmfile().getFullPath().makeAbsolute().toString());
			ddmname.setText(page.getEditor().getLocalDDM().getHeader().getName());
		}
		else{
			ddmpath.setText("");
			ddmname.setText("");
		}
		ddmpath.setEnabled(true);
	}
	
	public void setSelectDDMSelection(){
		// Selects the whole path so the user can overwrite it at once.
		ddmpath.setSelection(0, ddmpath.getCharCount());
		ddmpath.setFocus();
	}

	@Override
	public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
		// Labels are refreshed before listeners are re-added for the new template.
		refresh();
		addListeners();
	}
	
}
