package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasHeader;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.HeaderOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.IDDMEditorOperation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Header section for Adabas DDMs.
 */
public class PropertySectionAdabasHeader extends PropertySectionBase 
								implements PropertyChangeListener, IDDMEditorOperation
{

	/**
	 * Header this section is currently registered with as a property change listener. It is kept
	 * so the listener can be removed from it when another header is selected.
	 */
	private PropertyAwareObject oldPao;
	public static final String STR_ADA_SEQUENCE = Messages.PropertySectionAdabasHeader_DefaultSequence;

	private Text adaDefaultSequence;
	private CLabel labelAdaDefaultSequence;
	private boolean enableMixedCaseShortNames;

	/**
	 * Takes over the current selection. Once a header element is selected,
	 * this section registers itself as listener on it.
	 */
	public void setInput(final IWorkbenchPart part, final ISelection selection) {
		super.setInput(part, selection);

		//get current value for checkbox "enable mixed case short names"
		if (getObject() == null) {
			return;
		}
		if (getObject() instanceof AdabasHeader) {
			final AdabasHeader header = (AdabasHeader) getObject();
			final DDM ddm = (DDM)header.getParent();
			// With no parent DDM, mixed case is allowed, so the verify listener leaves input
			// unchanged.
			this.enableMixedCaseShortNames = ddm != null ? ddm.areMixedCaseShortNamesEnabled() : true;
		}

		// Registration moves only when a different AdabasHeader is selected. The old header is
		// detached first so the section never listens to two headers.
		if ((getObject() != getOldPao()) && (getObject() instanceof AdabasHeader)) {
			if (getOldPao() != null) {
				getOldPao().removePropertyChangeListener(this);
			}
			setOldPao(getObject());
			if (getObject() != null)
				getObject().addPropertyChangeListener(this);
		}
	}

	/**
	 * Remove the Listener before the object using this part is destroyed.
	 */
	public void dispose() {
		// Detaches from the model object it listens to so it stops notifying a disposed section.
		if (getOldPao() != null)
			getOldPao().removePropertyChangeListener(this);
		super.dispose();
	}

	/**
	 * This method creates the controls that are displayed in the header section
	 * of the Properties view, when an Adabas DDM is handled by in the active
	 * editor.
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		setComposite(this.getWidgetFactory().createFlatFormComposite(parent));
		try {
			createAdabasHeaderControls(getComposite());
			showAdabasHeaderControls(false);
		}
		catch (Exception e) {
			assert false;
		}
	}

	/**
	 * Creates the controls of the header section of the Properties view for
	 * Adabas. The data is filled in by showAdaHeaderProperties().
	 * 
	 * @param composite
	 *            The container.
	 */
	private void createAdabasHeaderControls(Composite composite) {
		labelAdaDefaultSequence = this.getWidgetFactory().createCLabel(composite, STR_ADA_SEQUENCE);
		initLabel(labelAdaDefaultSequence, null);
		adaDefaultSequence = this.getWidgetFactory().createText(composite, STR_EMPTY);
		initText(adaDefaultSequence, labelAdaDefaultSequence, 0, true, true);
		adaDefaultSequence.addModifyListener(new ModifyListener() {

			public void modifyText(final ModifyEvent e) {
				// Runs on every change, including setText calls. It only updates the status line.
				// The model is changed only in adaDefaultSequenceCommitted.
				validateAdaDefaultSequence();
			}
		});

		adaDefaultSequence.addFocusListener(new FocusListener() {

			public void focusGained(final FocusEvent e) {
				// no action required
			}

			public void focusLost(final FocusEvent e) {
				adaDefaultSequenceFocusLost();
			}
		});
		adaDefaultSequence.addVerifyListener(new VerifyListener() {

			public void verifyText(final VerifyEvent e) {
				/**
				 * "enable mixed case short names" set to false:
				 * ----------------------------------------------------------------------
				 * In case of pasting or modification the string must be
				 * turned to upper case.
				 */
				if (!enableMixedCaseShortNames) {
					e.text = e.text.toUpperCase();
				}
			}
		});

		adaDefaultSequence.addKeyListener(new KeyListener() {

			public void keyPressed(final KeyEvent e) {
				handleDefaultSequenceKeyEvent(e);
			}

			public void keyReleased(final KeyEvent e) {
			}
		});
	}

	/**
	 * This function is called by the Properties view. Always when property
	 * section object must be redrawn, this is the entry gate.
	 */
	public void refresh() {
		showAdabasHeaderControls(false);
		// Reads the value through a cast with no null check, so refresh expects getObject() to be
		// an AdabasHeader.
		showAdaHeaderProperties();
		super.refresh();
	}

	/**
	 * Show/hide the controls of the header section of the Properties view for
	 * Adabas DDMs.
	 * 
	 * @param visible
	 *            visible = true, invisible = false.
	 */
	private void showAdabasHeaderControls(boolean visible) {
		adaDefaultSequence.setVisible(visible);
		labelAdaDefaultSequence.setVisible(visible);
	}

	/**
	 * Puts the data into the controls. The data is retrieved from the DDM
	 * model.
	 */
	private void showAdaHeaderProperties() {
		// setText fires the modify listener, so redisplaying the model value also revalidates it
		// and updates the status line.
		adaDefaultSequence.setText(((AdabasHeader) getObject()).getDefaultSequence());
		adaDefaultSequence.setVisible(true);
		labelAdaDefaultSequence.setVisible(true);
	}

	/**
	 * @return The Property aware object that preceded the object.
	 */
	private PropertyAwareObject getOldPao() {
		return oldPao;
	}

	/**
	 * Set up an object that was in use before the actual object.
	 * 
	 * @param oldPao
	 */
	private void setOldPao(final PropertyAwareObject oldPao) {
		this.oldPao = oldPao;
	}

	/**
	 * Validates the data entered for DEFAULT_SEQUENCE. This function does not
	 * save the data into the model.
	 */
	private void validateAdaDefaultSequence() {
		try {
			((AdabasHeader) getObject()).validateDefaultSequence(adaDefaultSequence.getText());
			resetErrorStatusLine();
		}
		catch (DDMModelInvalidInputException ex) {
			writeErrorToStatusLine(ex.getMessage());
		}
	}

	/**
	 * Validates the data entered for DEFAULT_SEQUENCE and, if it changed and
	 * is valid, saves it into the model as an undoable operation.
	 */
	private void adaDefaultSequenceCommitted() {
		final String strDefaultSequence = adaDefaultSequence.getText();
		// Text equal to the model value returns early, so Enter or focus loss without an edit adds
		// no undo entry.
		if (strDefaultSequence.equals(((AdabasHeader) getObject()).getDefaultSequence()))
			return;
		try {
			((AdabasHeader) getObject()).validateDefaultSequence(adaDefaultSequence.getText());
			addOperationToHistory(getObject(), strDefaultSequence, DDMEditorOperation.OperationCode.OP_CHANGE_ADA_DEFAULT_SEQUENCE);
			resetErrorStatusLine();
		}
		catch (DDMModelInvalidInputException ex) {
			writeErrorToStatusLine(ex.getMessage());
		}
	}

	/**
	 * When the user loses focus from the DEFAULT_SEQUENCE, the content in this
	 * field should be saved into the model.
	 */
	private void adaDefaultSequenceFocusLost() {
		adaDefaultSequenceCommitted();
		// Redisplay the model value. Invalid text is replaced by the stored value, and valid text
		// appears as saved once the operation has run.
		showAdaHeaderProperties();
	}

	/**
	 * Handle KeyEvent's such as ENTER and ESCAPE for the
	 * Adabas DDM section of the Properties view.
	 * 
	 * @param e
	 */
	private void handleDefaultSequenceKeyEvent(KeyEvent e) {
		switch (e.keyCode) {
			case SWT.CR: {
				adaDefaultSequenceCommitted();
				// Selecting all lets the next keystroke replace the whole value.
				adaDefaultSequence.selectAll();
				break;
			}
			case SWT.ESC:
				// ESC discards the edit by reloading the model value. The resulting modify event
				// also resets the status line.
				adaDefaultSequence.setText(((AdabasHeader) getObject()).getDefaultSequence());
				adaDefaultSequence.selectAll();
				break;
			default:
		}
	}

	/**
	 * Saves a new DEFAULT_SEQUENCE value into the underlying model by
	 * executing an undoable operation in the active editor. A null value
	 * only resets the status line.
	 */
	public void addOperationToHistory(final Object element, final Object value, final DDMEditorOperation.OperationCode code)
	{
		// A null value changes nothing in the model and only clears the status line.
		if (value == null)
		{
			resetErrorStatusLine();
			return;
		}
		// getActiveEditor returns null when the part is neither an editor nor a view.
		final DDMEditor activeEditor = getActiveEditor(getPart());
		try
		{
			final IUndoableOperation operation = createOperation(code, activeEditor.getSite().getShell(), activeEditor, element, value);
			operation.addContext(activeEditor.getUndoContext());
			// Executing through the editor's history with its undo context puts the change on that
			// editor's undo and redo stack.
			activeEditor.getOperationHistory().execute(operation, null, null);
		}
		catch (final ExecutionException ex)
		{
			assert false;
		}
	}

	public IUndoableOperation createOperation(final DDMEditorOperation.OperationCode code, final Shell shell, final DDMEditor editor, final Object element, final Object value)
	{
		// Only OP_CHANGE_ADA_DEFAULT_SEQUENCE builds an operation. Any other code yields null. The
		// old string is read from the header before the change, so undo can restore it.
		IUndoableOperation operation = null;
		if (code == DDMEditorOperation.OperationCode.OP_CHANGE_ADA_DEFAULT_SEQUENCE)
		{
			operation = new HeaderOperation.Builder(shell, editor, code)
			.ddmHeader((AdabasHeader) element)
			.oldString(((AdabasHeader) element).getDefaultSequence())
			.newString(value.toString()).build();
		}
		return operation;
	}

	/**
	 * The AdabasHeader signals changes in the property that is bound to the
	 * Properties view section. Depending on the property that changes, the
	 * event is rerouted to different functions.
	 */
	public void propertyChange(final PropertyChangeEvent evt) {
		final String property = evt.getPropertyName();
		// Only the "DEFAULT_SEQUENCE" property is handled. Changes to any other property are
		// ignored.
		if (property.equals("DEFAULT_SEQUENCE"))
			handleDefaultSequenceChange(evt);
	}

	/**
	 * Handling changes that relate to the field DEFAULT_SEQUENCE. As soon as
	 * the model saves the data and the event signals the change, the new
	 * property is shown in the view section. The event itself is not used.
	 * 
	 * @param evt
	 */
	private void handleDefaultSequenceChange(PropertyChangeEvent evt) {
		showAdaHeaderProperties();
	}
}
