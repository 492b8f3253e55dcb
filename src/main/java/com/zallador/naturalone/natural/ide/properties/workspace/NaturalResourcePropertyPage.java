/*
 * Shows read-only Type and Library rows, and sometimes a Time stamp row, on a property page for a
 * file that maps to a Natural object. setElement stores the adapted file. createHeaderGroup then
 * calls getResourceType, which also creates and stores naturalObject, and the rows are added only
 * when that object exists. If creation throws or returns null, the page stays empty. If the object
 * is not an INaturalResource, the rows still appear, but Type reads "<Unknown>".
 */
package com.zallador.naturalone.natural.ide.properties.workspace;

import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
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

/**
 * Property page for natural resources.
 */
public class NaturalResourcePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private static final String TYPE_UNKNOWN = "<Unknown>";

	private IFile file = null;

	/**
	 * Assigned only as a side effect of getResourceType, which createHeaderGroup relies on.
	 */
	private INaturalObject naturalObject = null;

	/**
	 * Creates the page.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {

		noDefaultAndApplyButton();

		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		// Build the contents.
		createHeaderGroup(composite);

		return composite;
	}

	/**
	 * Constructs the page header.
	 */
	private void createHeaderGroup(Composite parent) {

		// This call must come before the null check below, because it is what assigns
		// naturalObject.
		String type = getResourceType();

		if (naturalObject != null) {

			createControlPair(parent, "Type:", type);
			createControlPair(parent, "Library:", naturalObject.getNaturalLibrary()
					.getName());
			// The time stamp row appears only when the owning project's handleTimeStampCheck
			// returns true.
			if (naturalObject.getNaturalProject().handleTimeStampCheck()) {

				PalTimeStamp timeStamp = null;

				try {

					timeStamp = naturalObject.getTimeStamp();
				} catch (NaturalObjectException ex) {
					// Don't care about an exception here - means no time stamp.
				}

				createControlPair(parent, "Time stamp:", timeStamp == null ? "<none>"
						: timeStamp.getDisplayString());
			}
		}
	}

	/**
	 * Creates a label and a read-only text field showing the value.
	 */
	private void createControlPair(Composite composite, String labelText,
			String valueText) {

		Font font = composite.getFont();

		Label label = new Label(composite, SWT.LEFT);
		label.setText(labelText);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);
		label.setFont(font);

		// The value uses a read-only Text so it stays selectable and copyable, with a
		// widget-coloured background so it looks like a label.
		Text value = new Text(composite, SWT.READ_ONLY | SWT.LEFT);
		value.setText(valueText);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		value.setLayoutData(gd);
		value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		value.setFont(font);
	}

	/**
	 * Get the object type.
	 */
	private String getResourceType() {

		try {

			// If either exception is thrown, the assignment does not happen and naturalObject
			// keeps its previous value, null on a freshly built page. The method then returns
			// "<Unknown>".
			naturalObject = NaturalObject.create(file);

			if (naturalObject != null && naturalObject instanceof INaturalResource) {

				// The shown type text is the description of the object's type.
				return naturalObject.getType().getDesc();
			}

		} catch (NaturalObjectException ex) {

		} catch (NaturalLibraryException e) {

		}

		// Default case.
		return TYPE_UNKNOWN;
	}

	/**
	 * Sets the selected element to be used by this page.
	 * 
	 * @see org.eclipse.ui.IWorkbenchPropertyPage#setElement
	 */
	@Override
	public void setElement(IAdaptable element) {
		// A null adapter result leaves file null, and NaturalObject.create then receives null.
		file = element.getAdapter(IFile.class);
		super.setElement(element);
	}
}
