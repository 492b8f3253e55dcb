/*
 * Shows, read-only, the FSEC, FNAT and FUSER system files for the project of a Natural library
 * folder, each as a "(x,y)" pair. When the project's connection is not open, setElement connects,
 * copies the matching system-file entries from the server profile into fsec, fnat and fuser, and
 * disconnects. createHeaderGroup prefers the environment's values and falls back to those server
 * values, or "unknown", when the environment reports "(0,0)". FUSER first tries the library
 * returned by getLibraryWithFuser. Nothing can be edited: performOk only resets flags.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.ISysProf;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class PropertiesSecurity extends PropertyPage implements IWorkbenchPropertyPage {
	
	private boolean isDialogChanged = false;
	private boolean isDataTransform = false;
	private String errorMessage;
	private int errorMessageType = IMessageProvider.ERROR;
	private INaturalProject naturalProject = null;
	private INaturalLibrary naturalLibrary;
	
	/** The widget showing the FSEC system file. */
	private Text valueFSEC;
	/**
	 * Filled only when setElement opened the connection itself; it is used as the fallback text.
	 */
	private String fsec;

	/** The widget showing the FNAT system file. */
	private Text valueFNAT;
	private String fnat;

	/** The widget showing the FUSER system file. */
	private Text valueFUSER;
	private String fuser;

	/** Creates the contents of the security property page. */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		composite.setLayoutData(data);

		// The page has neither a Restore Defaults button nor an Apply button.
		noDefaultAndApplyButton();
		// Without a project, only the message is shown.
		if (naturalProject != null)
			createHeaderGroup(composite);
		setMessage(errorMessage, errorMessageType);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90037");
		return composite;
	}

	/** Creates the labels and read-only fields for the system files. */
	private void createHeaderGroup(Composite parent) {
		// --- Label ---
		Label label = new Label(parent, SWT.LEFT);
		label.setText("FSEC:");
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);
		
		// --- Text ---
		valueFSEC = new Text(parent, SWT.LEFT | SWT.READ_ONLY);
		
		// An environment value of "(0,0)" is replaced by the server value read in setElement, or
		// by "unknown" if none was read.
		if( naturalProject.getEnvironmentProperties().getFsec().toString().equalsIgnoreCase("(0,0)") )
		{
			if (fsec != null)
				valueFSEC.setText(fsec);
			else
				valueFSEC.setText("unknown");
		}
		else
			valueFSEC.setText(naturalProject.getEnvironmentProperties().getFsec().toString());
		
		gd = new GridData();
		// -- to prevent overlapping of label and text
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		valueFSEC.setLayoutData(gd);
		// The widget background makes the read-only field look like a label.
		valueFSEC.setBackground(valueFSEC.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// --- Label ---
		label = new Label(parent, SWT.LEFT);
		label.setText("FNAT:");
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);

		// --- Text ---
		valueFNAT = new Text(parent, SWT.LEFT | SWT.READ_ONLY);
		
		if( naturalProject.getEnvironmentProperties().getFnat().toString().equalsIgnoreCase("(0,0)") )
		{
			if (fnat != null)			
				valueFNAT.setText(fnat);
			else
				valueFNAT.setText("unknown");
		}
		else
			valueFNAT.setText(naturalProject.getEnvironmentProperties().getFnat().toString());
		
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		valueFNAT.setLayoutData(gd);
		valueFNAT.setBackground(valueFNAT.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// --- Label ---
		label = new Label(parent, SWT.LEFT);
		label.setText("FUSER:");
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);
		
		// --- Text ---
		valueFUSER = new Text(parent, SWT.LEFT | SWT.READ_ONLY);
		// The field is replaced by the library returned from getLibraryWithFuser. For example,
		// database 10 and file 32 display as "(10,32)". A value of -1 in either part falls back to
		// the environment's FUSER.
		naturalLibrary = naturalLibrary.getLibraryWithFuser();
		if (naturalLibrary.getDatabaseID() != -1 && naturalLibrary.getFileNumber() != -1) {
			valueFUSER.setText("(" + naturalLibrary.getDatabaseID() + "," + naturalLibrary.getFileNumber() + ")");
		} else {		
			if( naturalProject.getEnvironmentProperties().getFuser().toString().equalsIgnoreCase("(0,0)") )
			{
				if (fuser != null)
					valueFUSER.setText(fuser);
				else
					valueFUSER.setText("unknown");
			}
			else
				valueFUSER.setText(naturalProject.getEnvironmentProperties().getFuser().toString());
		}
		
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		valueFUSER.setLayoutData(gd);
		valueFUSER.setBackground(valueFUSER.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}
	
	/** {@inheritDoc} */
	public boolean performOk() {
		
		// Writes nothing; it only clears the flags and always returns true.
		if ( isDialogChanged ) {			
			isDialogChanged = false;
	
			if ( isDataTransform ) {
				isDataTransform = false;
			}
		}
		
		return true;
	}
	
	/**
	 * A null message makes the page valid; any other message marks it invalid.
	 */
	private void updateStatus(final String message) {
		setErrorMessage(message);
		setValid(message == null);
	}
	
	/** {@inheritDoc} */
	public void setVisible(boolean visible) {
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
	public void setElement(IAdaptable element) {	
		// Only folder elements are handled; for any other element naturalProject stays null.
		IFolder folder = element.getAdapter(IFolder.class);
		if ( folder != null ) {
			try {
				naturalLibrary = NaturalLibrary.create(folder);
				naturalProject = naturalLibrary.getNaturalProject();
				NaturalProjectConnection connection = naturalProject.getConnection();
				// fnat and fsec are reset for each element, but fuser is not.
				fnat = null;
				fsec = null;
				// If the connection is already open, nothing is read, so the FSEC and FNAT
				// fallbacks stay null and display "unknown".
				if(!connection.isConnected())
				{
					try {
						connection.connect();
						if( connection.isConnected() ) {
							ISysProf prof = connection.getSysProf();
							for( int i = 0; i < prof.getNumberSystemFiles(); i++ )
							{
								// In each descriptor row, index 4 holds the file name and indexes
								// 1 and 2 form the pair. For example, sys[1]="10" and sys[2]="32"
								// give "(10,32)".
								String[] sys = prof.getSYSPROFDesc(i);
								if( sys[4].equalsIgnoreCase("FUSER") )
									fuser = "(" + sys[1] + "," + sys[2] + ")";
								if( sys[4].equalsIgnoreCase("FNAT") )
									fnat = "(" + sys[1] + "," + sys[2] + ")";
								if( sys[4].equalsIgnoreCase("FSEC") )
									fsec = "(" + sys[1] + "," + sys[2] + ")";
							}
						}
					} catch (ConnectionException e) {
						// A warning still lets the profile be read if the connection came up; any
						// other ConnectionException is only logged.
						if (e.isWarning()) {
							if( connection.isConnected() ) {
								ISysProf prof = connection.getSysProf();
								for( int i = 0; i < prof.getNumberSystemFiles(); i++ )
								{
									String[] sys = prof.getSYSPROFDesc(i);
									if( sys[4].equalsIgnoreCase("FUSER") )
										fuser = "(" + sys[1] + "," + sys[2] + ")";
									if( sys[4].equalsIgnoreCase("FNAT") )
										fnat = "(" + sys[1] + "," + sys[2] + ")";
									if( sys[4].equalsIgnoreCase("FSEC") )
										fsec = "(" + sys[1] + "," + sys[2] + ")";
								}
							}
						} else {
							NaturalLog.logError(e);
						}
					} finally {
						// This block opened the connection, so it is closed again on every path.
						connection.disconnect();
					}
				}
			} catch (Exception e) {
				// Any failure is reduced to the generic page message.
				errorMessage = "No Natural properties available.";
			}
			
			if ( naturalProject == null ) {
				errorMessage = "No Natural properties available.";
			}
		}
		
		super.setElement(element);
	}

	/**
	 * Apply is disabled again after JFace's apply, and the container's buttons are refreshed.
	 */
	protected void performApply() {
		super.performApply();

		getApplyButton().setEnabled(false);		
		getContainer().updateButtons();
	}
	
}
