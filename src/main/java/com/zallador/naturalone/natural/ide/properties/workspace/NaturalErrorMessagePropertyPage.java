/*
 * Provides a read-only property page for a file that holds a Natural error message. setElement
 * stores the file. When the page builds, NaturalObject.create turns the file into an object, and
 * only an INaturalErrorMessage produces rows for type, library and language. A time stamp row is
 * added when the project enables time stamp checks. Any other file, or one whose object cannot be
 * created, leaves the page empty.
 */
package com.zallador.naturalone.natural.ide.properties.workspace;

import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class NaturalErrorMessagePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	private static final String TYPE_UNKNOWN = "<Unknown>";
	
	private IFile file = null;
	/**
	 * Assigned as a side effect of getErrorMessageType and read by createHeaderGroup right after
	 * that call.
	 */
	INaturalObject naturalObject = null;	
			
	protected Control createContents(Composite parent) {
		// The page only displays values, so the Defaults and Apply buttons are removed.
		noDefaultAndApplyButton();
		Composite myComposite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		myComposite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		myComposite.setLayoutData(data);
		myComposite.setFont(parent.getFont());
		createHeaderGroup(myComposite);		
		return myComposite;
	}
		
	private void createHeaderGroup(Composite parent) {
		// getErrorMessageType also assigns naturalObject. It must run before the type check, and a
		// null object, or one that is not an error message, leaves the page empty.
		String type = getErrorMessageType();
		if (naturalObject instanceof INaturalErrorMessage) {
			createControlPair(parent, "Type:", type);
			createControlPair(parent, "Library:", naturalObject.getNaturalLibrary().getName());
			createControlPair(parent, "Language:", ((INaturalErrorMessage)naturalObject).getLanguage().getName());
			if (naturalObject.getNaturalProject().handleTimeStampCheck()) {
				PalTimeStamp timeStamp = null;
				try {
					timeStamp = naturalObject.getTimeStamp();
				} catch (NaturalObjectException e) {
					//do nothing
				}
				createControlPair(parent, "Time stamp:", 
						(timeStamp == null) ? "<none>" : timeStamp.getDisplayString());
			}
		}
	}
	
	/**
	 * Adds one label and one read-only text as a single row of the two-column grid. The widget
	 * background colour makes the value look like static text while it stays selectable.
	 */
	private void createControlPair(Composite parent, String name, String value) {
		Font font = parent.getFont();
		Label labelTyp = new Label(parent,SWT.LEFT);
		labelTyp.setText(name);
		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;
		labelTyp.setLayoutData(gridData);
		labelTyp.setFont(font);

		Text textTyp = new Text(parent,SWT.LEFT|SWT.READ_ONLY);
		textTyp.setText(value);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		textTyp.setLayoutData(gridData);
		textTyp.setBackground(textTyp.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		textTyp.setFont(font);
	}
	
	private String getErrorMessageType() {
		try {
			// If create throws, naturalObject is never reassigned and keeps its previous value,
			// null on first use, so createHeaderGroup adds no rows.
			naturalObject = NaturalObject.create(file);
			if (naturalObject == null || !(naturalObject instanceof INaturalErrorMessage)) return TYPE_UNKNOWN;
			return naturalObject.getType().getDesc();
		} catch (NaturalObjectException | NaturalLibraryException e) {
			return TYPE_UNKNOWN;
		}
	}
	
	public void setElement(IAdaptable element) {
		// Stored before super.setElement so getErrorMessageType has the file when the contents are
		// built.
		file = element.getAdapter(IFile.class);
		super.setElement(element);
	}

}
