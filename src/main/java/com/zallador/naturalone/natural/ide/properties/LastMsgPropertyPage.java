package com.zallador.naturalone.natural.ide.properties;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Last message property page.
 */
public class LastMsgPropertyPage extends PropertyPage {
	
	// The description text widget.
	private Text descriptionText;
	// The marker to show properties for.
	private IMarker marker;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {
		IResource resource = null;

		// The detail fields need the element to adapt to IMarker. Without a marker, only the
		// resource part of the page is built.
		IMarker element = Adapters.adapt(getElement(),IMarker.class);
		if (element != null) {
		    this.marker = element;
			resource = marker.getResource();
		} else if (resource == null) {
			// Assume the workspace root is the resource
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}

		// Every field is read-only, so Restore Defaults and Apply have nothing to do.
		noDefaultAndApplyButton();

		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: each row is a caption label followed by its value.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);

		// Sets up font metrics from this composite for the page's dialog-unit conversions.
		initializeDialogUnits(composite);

		// Every create*Area method below reads from marker, so they may run only when a marker was
		// found.
		if (element != null) {
			createMessageArea(composite);
			createSeperator(composite);
			createCreationDateArea(composite);
			createCreationTimeArea(composite);
			createNumberArea(composite);
			createNameArea(composite);
			createTypeArea(composite);
			createLibraryArea(composite);
			createLineArea(composite);
			createDbidArea(composite);
			createFnrArea(composite);
			createErrorClassArea(composite);
			createErrorTypeArea(composite);
			createMessageClassArea(composite);
			createLevelArea(composite);
			createLangArea(composite);
			createLocationArea(composite);
		}
		// resource is either the marker's resource or the workspace root.
		if (resource != null) {
			createSeperator(composite);
			createResourceArea(composite);
		}

		Dialog.applyDialogFont(composite);
		
		return composite;
	}
	
	/**
	 * Create the separator.
	 * 
	 * @param parent
	 *            parent <code>Composite</code>
	 */
	protected void createSeperator(Composite parent) {
		// A plain empty label, not an SWT.SEPARATOR, so it leaves a blank row spanning both
		// columns.
		Label seperator = new Label(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		seperator.setLayoutData(gridData);
	}
	
	/**
	 * Create the creation date area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createCreationDateArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Creation date:");
		
		// A read-only Text instead of a Label lets the user select and copy the value.
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		// If the attribute is missing or is not a string, the default is returned and the field
		// stays empty.
		creationTime.setText(marker.getAttribute("date", ""));
	}
	
	/**
	 * Create the creation time area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createCreationTimeArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Creation time:");
		
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		creationTime.setText(marker.getAttribute("time", ""));
	}
	
	/**
	 * Create the number area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createNumberArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Number:");
		
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		// Numeric attributes stored as integers are not strings, so this getAttribute overload
		// returns the empty default for them.
		creationTime.setText(marker.getAttribute("number", ""));
	}
	
	/**
	 * Create the name area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createNameArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Object:");
		
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		creationTime.setText(marker.getAttribute("object", ""));
	}
	
	/**
	 * Create the type area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createTypeArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Type:");
		
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		creationTime.setText(marker.getAttribute("type", ""));
	}

	/**
	 * Create the library area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createLibraryArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Library:");
		
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		creationTime.setText(marker.getAttribute("library", ""));
	}
	
	/**
	 * Create the line area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createLineArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Line:");
		
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		// As with the number, a line stored as an integer attribute shows as empty here.
		creationTime.setText(marker.getAttribute("line", ""));
	}
	
	/**
	 * Create the DBID area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createDbidArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Dbid:");
		
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		creationTime.setText(marker.getAttribute("dbid", ""));
	}
	
	/**
	 * Create the FNR area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createFnrArea(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Fnr:");
		
		Text creationTime = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		creationTime.setText(marker.getAttribute("fnr", ""));
	}

	/**
	 * Create the error class area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createErrorClassArea(Composite parent) {
		Label errorClassLabel = new Label(parent, SWT.NONE);
		errorClassLabel.setText("Error class:");
		
		Text errorClassText = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		errorClassText.setText(marker.getAttribute("errorclass", ""));
	}
	
	/**
	 * Create the error type area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createErrorTypeArea(Composite parent) {
		Label errorTypeLabel = new Label(parent, SWT.NONE);
		errorTypeLabel.setText("Error type:");
		
		Text errorTypeText = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		errorTypeText.setText(marker.getAttribute("errortype", ""));
	}
	
	/**
	 * Create the message class area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createMessageClassArea(Composite parent) {
		Label messageClassLabel = new Label(parent, SWT.NONE);
		messageClassLabel.setText("Message class:");
		
		Text messageClassText = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		messageClassText.setText(marker.getAttribute("messageclass", ""));
	}
	
	/**
	 * Create the level area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createLevelArea(Composite parent) {
		Label levelLabel = new Label(parent, SWT.NONE);
		levelLabel.setText("Level:");
		
		Text level = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		level.setText(marker.getAttribute("level", ""));
	}
	
	/**
	 * Create the language area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createLangArea(Composite parent) {
		Label langLabel = new Label(parent, SWT.NONE);
		langLabel.setText("Language:");
		
		Text lang = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		lang.setText(marker.getAttribute("lang", ""));
	}
	
	/**
	 * Create the location area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createLocationArea(Composite parent) {
		Label langLabel = new Label(parent, SWT.NONE);
		langLabel.setText("Location:");
		
		Text location = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		location.setText(marker.getAttribute("location", ""));
	}

	/**
	 * Create the message area.
	 *
	 * @param parent
	 *            the parent of composite
	 */
	private void createMessageArea(Composite parent) {
		Label messageLabel = new Label(parent, SWT.NONE);
		messageLabel.setText("Message:");
		
		Text message = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
		// SWT.SINGLE shows the message on one line only.
		message.setText(marker.getAttribute("message", ""));
	}

	/**
	 * Resource area; currently empty.
	 *
	 * @param composite
	 *            the parent composite
	 */
	private void createResourceArea(Composite composite) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performOk() {
		// Nothing is editable, so there are no changes to store.
		return super.performOk();
	}
}
