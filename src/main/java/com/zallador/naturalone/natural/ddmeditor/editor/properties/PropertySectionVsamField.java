/*
 * Shows the VSAM attributes of one selected DDM field in a tabbed property page and lets the user
 * edit them: an alternate index name, a maximum occurrence count, a redefined field with its
 * offset, and four boolean flags. Text fields are checked on each keystroke, with errors shown on
 * the status line. A value is committed on Enter or when the control loses focus, by building an
 * undoable operation and running it through the editor's operation history. The section listens
 * for property changes on the selected field and then reloads every control, recomputing which
 * ones are enabled. createControls must run before setInput or refresh, since both touch the
 * widgets it creates.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamField;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.IDDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.VsamOperation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Acts both as the page section and as the factory for its own undoable operations: each commit
 * method calls addOperationToHistory, which calls back into createOperation on this same object.
 */
public class PropertySectionVsamField extends PropertySectionBase implements PropertyChangeListener,
		IDDMEditorOperation
{
	/**
	 * Label texts for the eight edited attributes, each shown in the CLabel created next to its
	 * control.
	 */
	public static final String STR_VSAM_AI_NAME = Messages.PropertySectionVsamField_AlternateIndex;
	public static final String STR_VSAM_MAX_OCC = Messages.PropertySectionVsamField_MaxOccurrence;
	public static final String STR_VSAM_REDEF_OF_FIELD = Messages.PropertySectionVsamField_RedefOfField;
	public static final String STR_VSAM_REDEF_OFFSET = Messages.PropertySectionVsamField_RedefOffset;
	public static final String STR_VSAM_FLAG_UPGRADE = Messages.PropertySectionVsamField_FlagUpgrade;
	public static final String STR_VSAM_FLAG_SORT = Messages.PropertySectionVsamField_FlagSort;
	public static final String STR_VSAM_FLAG_UNIQUE = Messages.PropertySectionVsamField_FlagUnique;
	public static final String STR_VSAM_FLAG_NULL = Messages.PropertySectionVsamField_FlagNull;
	/**
	 * Appended to int values in refreshProperties to turn them into text.
	 */
	public static final String EMPTY_STRING = "";

	/**
	 * The field this section currently listens to. It is kept so the listener can be removed from
	 * the right object when the selection changes or the section is disposed.
	 */
	private PropertyAwareObject oldPao;
	private Text vsamAlternateIndexName, vsamMaxOccurrence;
	/**
	 * Read-only drop-down, so the user can only pick from its items. Those items are rebuilt on
	 * each mouse press.
	 */
	private CCombo vsamRedefinitionOfField;
	private Text vsamRedefinitionOffset;
	/**
	 * Boolean drop-downs filled by initCComboBoolean. refreshProperties selects them by index, and
	 * the commit methods read them back with Boolean.parseBoolean.
	 */
	private CCombo vsamFlagUpgrade, vsamFlagSort, vsamFlagUnique, vsamFlagNull;
	/**
	 * Each label is created after its control and is tied to that control by initLabel.
	 */
	private CLabel labelVsamAlternateIndexName, labelVsamMaxOccurrence, labelVsamRedefinitionOfField,
			labelVsamRedefinitionOffset, labelVsamFlagUpgrade, labelVsamFlagSort, labelVsamFlagUnique, labelVsamFlagNull;
	
    /**
     * {@inheritDoc}
     */
	@Override
    public void setInput(IWorkbenchPart part, ISelection selection)
    {
	    // Runs before the checks below, which compare getObject() with the field listened to so
	    // far.
	    super.setInput(part, selection);
        
        // Rebinds only when a different VsamField is selected. Selecting the same field again, or
        // an object of another type, keeps the existing listener. Example: going from field A to
        // field B removes this listener from A and adds it to B.
        if (getObject() != getOldPao() && getObject() instanceof VsamField) {
            if (getOldPao() != null) {
                getOldPao().removePropertyChangeListener(this);
            }

            // The new field is recorded before the listener is added, so dispose and the next
            // setInput remove it from the right object.
            setOldPao(getObject());
            if (getObject() != null) {
                getObject().addPropertyChangeListener(this);
            }
        }
    }
    
    /**
     * Get the oldPao
     * 
     * @return The old {@link PropertyAwareObject}
     */
    private PropertyAwareObject getOldPao()
    {
            return oldPao;
    }

    /**
     * Set the oldPao
     * 
     * @param pao
     *            The old {@link PropertyAwareObject}
     */
    private void setOldPao(PropertyAwareObject pao)
    {
            this.oldPao = pao;
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public void dispose()
	{
		// remove PropertyChangeListener
		if (getOldPao() != null)
		{
			// Without this the model would keep a reference to this section and call refresh on
			// disposed widgets after the page closes.
			getOldPao().removePropertyChangeListener(this);
		}
		super.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage)
	{
		super.createControls(parent, tabbedPropertySheetPage);

		// Every control created below is placed on this flat form composite.
		setComposite(getWidgetFactory().createFlatFormComposite(parent));

		try
		{
			createVsamFieldControls(getComposite());
			// Controls start hidden. refresh shows them again once a field is loaded.
			showVsamFieldControls(false);

		}
		catch (Exception e)
		{
			assert false;
		}
	}

	/* Vsam Field specific */

	/**
	 * Creates the vsamField controls.
	 * 
	 * @param composite
	 */
	private void createVsamFieldControls(Composite composite)
	{
		/* ALTERNATE INDEX NAME */
		createAlternateIndexControl(composite);
		/* MAX OCCURRENCE */
		createMaxOccurrenceControl(composite);
		/* REDEFINITION OF FIELD */
		createRedefinitionControl(composite);
		/* REDEFINITION OFFSET */
		createRedefinitionOffsetControl(composite);
		/* FLAG UPGRADE */
		createFlagUpgradeControl(composite);
		/* FLAG SORT */
		createFlagSortControl(composite);
		/* FLAG UNIQUE KEY */
		createFlagUniqueKeyControl(composite);
		/* FLAG NULL */
		createFlagNullControl(composite);
	}

	/**
	 * Creates the vsamField alternate index name controls.
	 * 
	 * @param composite
	 */
	private void createAlternateIndexControl(Composite composite)
	{
		// The order of the create calls matters: each init call receives the control created just
		// before it, so that control must already exist. The first one gets null.
		vsamAlternateIndexName = getWidgetFactory().createText(composite, STR_EMPTY);
		initText(vsamAlternateIndexName, null, 85, true, false);
		vsamAlternateIndexName.addVerifyListener(new VerifyListener()
		{
			@Override
			public void verifyText(final VerifyEvent e)
			{
				// Upper-cases text before it enters the field, whether typed, pasted or set by
				// code. Typing "ab" inserts "AB", so validation and commit only ever see upper
				// case.
				e.text = e.text.toUpperCase();
			}
		});
		vsamAlternateIndexName.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent e)
			{
				validateAlternateIndexName();
			}

			/**
			 * Validates the new alternate index name.
			 */
			private void validateAlternateIndexName()
			{
				final String strName = vsamAlternateIndexName.getText();
				try
				{
					// Clears the status line when the text equals the stored name or passes
					// validation. An invalid name throws, and its message is shown instead. A
					// false result without an exception leaves the status line as it was.
					if (strName.equals(((VsamField) getObject()).getAlternateIndexName())
							|| ((VsamField) getObject()).validateAlternateIndexName(strName))
					{
						resetErrorStatusLine();
					}
				}
				catch (final DDMModelInvalidInputException e)
				{
					writeErrorToStatusLine(e.getMessage());
				}
			}
		});
		vsamAlternateIndexName.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
			}

			@Override
			public void focusLost(final FocusEvent e)
			{
				alternateIndexNameFocusLost();
			}

			/**
			 * Ends the alternateIndexName selection, when the focus is lost.
			 */
			private void alternateIndexNameFocusLost()
			{
				// Commits and then reloads every control from the model. Text that was rejected is
				// therefore replaced by the stored value, while its error message stays on the
				// status line.
				alternateIndexNameCommitted();
				refreshProperties();
			}
		});
		vsamAlternateIndexName.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				handleAlternateIndexNameKeyEvent(e);
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
			}

			/**
			 * Handles the KeyEvent for the alternateIndexName.
			 * 
			 * @param e
			 *            The key event.
			 */
			private void handleAlternateIndexNameKeyEvent(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				// Enter commits without a reload. Selecting all lets the next keystroke replace
				// the whole value.
				case SWT.CR:
					alternateIndexNameCommitted();
					vsamAlternateIndexName.selectAll();
					return;
				case SWT.ESC:
					// Escape discards the typed text by reloading the stored name.
					vsamAlternateIndexName.setText(((VsamField) getObject()).getAlternateIndexName());
					vsamAlternateIndexName.selectAll();
					return;
				default:
					return;
				}
			}
		});
		labelVsamAlternateIndexName = getWidgetFactory().createCLabel(composite, STR_VSAM_AI_NAME);
		initLabel(labelVsamAlternateIndexName, vsamAlternateIndexName);
	}

	/**
	 * Creates the vsamField maxOccurrence controls.
	 * 
	 * @param composite
	 */
	private void createMaxOccurrenceControl(Composite composite)
	{
		vsamMaxOccurrence = getWidgetFactory().createText(composite, STR_EMPTY);
		initText(vsamMaxOccurrence, vsamAlternateIndexName, 85, true, false);
		vsamMaxOccurrence.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent e)
			{
				validateMaxOccurrence();
			}

			/**
			 * Validates the new maxOccurrence.
			 */
			private void validateMaxOccurrence()
			{
				final String strMaxOccurrence = vsamMaxOccurrence.getText();
				try
				{
					// Empty or non-numeric text such as "" or "12a" throws NumberFormatException,
					// whose message goes to the status line. "007" parses to 7.
					int maxOcc = Integer.parseInt(strMaxOccurrence);
					// A value equal to the stored count is treated as valid without asking the
					// model.
					if (((VsamField) getObject()).getMaxOccurrence() == maxOcc
							|| ((VsamField) getObject()).validateMaxOccurrence(maxOcc))
					{
						resetErrorStatusLine();
					}
				}
				catch (DDMModelInvalidInputException e)
				{
					writeErrorToStatusLine(e.getMessage());
				}
				catch (NumberFormatException eNumber)
				{
					writeErrorToStatusLine(eNumber.getMessage());
				}
			}
		});
		vsamMaxOccurrence.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
			}

			@Override
			public void focusLost(final FocusEvent e)
			{
				maxOccurrenceFocusLost();
			}

			/**
			 * Ends the maxOccurrence selection, when the focus is lost.
			 */
			private void maxOccurrenceFocusLost()
			{
				// Same commit-then-reload order as the alternate index name: bad input is
				// reported, then overwritten by the stored count.
				maxOccurrenceCommitted();
				refreshProperties();
			}
		});
		vsamMaxOccurrence.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				handleMaxOccurrenceKeyEvent(e);
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
			}

			/**
			 * Handles the KeyEvent for the vsam maxOcccurrence.
			 * 
			 * @param e
			 *            The key event.
			 */
			private void handleMaxOccurrenceKeyEvent(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				case SWT.CR:
					maxOccurrenceCommitted();
					vsamMaxOccurrence.selectAll();
					return;
				case SWT.ESC:
					// Restores the stored count as decimal text, e.g. 5 becomes "5".
					vsamMaxOccurrence.setText(Integer.toString(((VsamField) getObject()).getMaxOccurrence()));
					vsamMaxOccurrence.selectAll();
					return;
				default:
					return;
				}
			}
		});
		labelVsamMaxOccurrence = getWidgetFactory().createCLabel(composite, STR_VSAM_MAX_OCC);
		initLabel(labelVsamMaxOccurrence, vsamMaxOccurrence);
	}

	/**
	 * Creates the vsamField redefinition controls.
	 * 
	 * @param composite
	 */
	private void createRedefinitionControl(Composite composite)
	{
		vsamRedefinitionOfField = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		initCCombo(vsamRedefinitionOfField, vsamMaxOccurrence, 85);
		vsamRedefinitionOfField.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				// The item list is rebuilt on every press, so it reflects the redefine names the
				// DDM has at that moment.
				getRedefinitions();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				getRedefinitions();
			}

			private void getRedefinitions()
			{
				/* an empty entry, followed by the redefine names of the DDM */
				String current = vsamRedefinitionOfField.getText();
				// The current text was saved just above and is put back after the list is
				// refilled, so rebuilding the items does not change the value shown.
				vsamRedefinitionOfField.removeAll();
				// This empty item lets the user clear the redefinition. Committing it sends "" to
				// the history like any other name.
				vsamRedefinitionOfField.add("");
				VsamField vsamField = (VsamField) getObject();
				for (String redefineName : ((VsamDDM) vsamField.getDDM()).getRedefineNames())
				{
					vsamRedefinitionOfField.add(redefineName);
				}
				vsamRedefinitionOfField.setText(current);
			}
		});
		vsamRedefinitionOfField.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
			}

			@Override
			public void focusLost(final FocusEvent e)
			{
				redefinitionFocusLost();
			}

			/**
			 * Ends the redefinition selection, when the focus is lost.
			 */
			private void redefinitionFocusLost()
			{
				redefinitionCommitted();
				refreshProperties();
			}
		});
		vsamRedefinitionOfField.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				handleRedefinitionKeyEvent(e);
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
			}

			/**
			 * Handles the KeyEvent for the vsam redefinition .
			 * 
			 * @param e
			 *            The key event.
			 */
			private void handleRedefinitionKeyEvent(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				case SWT.CR:
					// Commits the chosen name. Unlike focus loss, no reload follows.
					redefinitionCommitted();
					return;
				case SWT.ESC:
					// Escape puts back the stored redefinition name.
					vsamRedefinitionOfField.setText(((VsamField) getObject()).getRedefinitionOfField());
					return;
				default:
					return;
				}
			}
		});
		labelVsamRedefinitionOfField = getWidgetFactory().createCLabel(composite, STR_VSAM_REDEF_OF_FIELD);
		initLabel(labelVsamRedefinitionOfField, vsamRedefinitionOfField);
	}

	/**
	 * Creates the vsamField redefinition offset controls.
	 * 
	 * @param composite
	 */
	private void createRedefinitionOffsetControl(Composite composite)
	{
		vsamRedefinitionOffset = getWidgetFactory().createText(composite, STR_EMPTY);
		initText(vsamRedefinitionOffset, vsamRedefinitionOfField, 85, false, false);
		vsamRedefinitionOffset.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent e)
			{
				validateRedefinitionOffset();
			}

			/**
			 * Validates the new redefinition Offset.
			 */
			private void validateRedefinitionOffset()
			{
				final String strRedefOffset = vsamRedefinitionOffset.getText();
				try
				{
					// Offsets go through the same parse, compare and validate steps as the
					// occurrence count.
					int offset = Integer.parseInt(strRedefOffset);
					if (((VsamField) getObject()).getRedefinitionOffset() == offset
							|| ((VsamField) getObject()).validateRedefinitionOffset(offset))
					{
						resetErrorStatusLine();
					}
				}
				catch (DDMModelInvalidInputException e)
				{
					writeErrorToStatusLine(e.getMessage());
				}
				catch (NumberFormatException eNumber)
				{
					writeErrorToStatusLine(eNumber.getMessage());
				}
			}
		});
		vsamRedefinitionOffset.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
			}

			@Override
			public void focusLost(final FocusEvent e)
			{
				redefinitionOffsetFocusLost();
			}

			/**
			 * Ends the redefinition offset selection, when the focus is lost.
			 */
			private void redefinitionOffsetFocusLost()
			{
				// Same commit-then-reload order as the other fields, so a rejected offset is
				// replaced by the stored one.
				redefinitionOffsetCommitted();
				refreshProperties();
			}
		});
		vsamRedefinitionOffset.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				handleRedefinitionOffsetKeyEvent(e);
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
			}

			/**
			 * Handles the KeyEvent for the vsam redefinition offset.
			 * 
			 * @param e
			 *            The key event.
			 */
			private void handleRedefinitionOffsetKeyEvent(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				case SWT.CR:
					redefinitionOffsetCommitted();
					vsamRedefinitionOffset.selectAll();
					return;
				case SWT.ESC:
					// Restores the stored offset as decimal text.
					vsamRedefinitionOffset.setText(Integer.toString(((VsamField) getObject()).getRedefinitionOffset()));
					vsamRedefinitionOffset.selectAll();
					return;
				default:
					return;
				}
			}
		});
		labelVsamRedefinitionOffset = getWidgetFactory().createCLabel(composite, STR_VSAM_REDEF_OFFSET);
		initLabel(labelVsamRedefinitionOffset, vsamRedefinitionOffset);
	}

	/**
	 * Creates the vsamField flag upgrade controls.
	 * 
	 * @param composite
	 */
	private void createFlagUpgradeControl(Composite composite)
	{
		vsamFlagUpgrade = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// initCComboBoolean fills the two items that refreshProperties later selects by index 0 or
		// 1.
		initCComboBoolean(vsamFlagUpgrade, vsamRedefinitionOffset, 85);
		vsamFlagUpgrade.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
			}

			@Override
			public void focusLost(final FocusEvent e)
			{
				flagUpgradeFocusLost();
			}

			/**
			 * Ends the flag upgrade selection, when the focus is lost.
			 */
			private void flagUpgradeFocusLost()
			{
				// Commit then reload. For flags there is no validation, so only the reload can
				// change what is shown.
				flagUpgradeCommitted();
				refreshProperties();
			}
		});
		vsamFlagUpgrade.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				handleFlagUpgradeKeyEvent(e);
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
			}

			/**
			 * Handles the KeyEvent for the vsam flag upgrade.
			 * 
			 * @param e
			 *            The key event.
			 */
			private void handleFlagUpgradeKeyEvent(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				case SWT.CR:
					flagUpgradeCommitted();
					return;
				case SWT.ESC:
					// Escape sets the text to "true" or "false" from the stored flag.
					vsamFlagUpgrade.setText(Boolean.toString(((VsamField) getObject()).isFlagUpgrade()));
					return;
				default:
					return;
				}
			}
		});
		labelVsamFlagUpgrade = getWidgetFactory().createCLabel(composite, STR_VSAM_FLAG_UPGRADE);
		initLabel(labelVsamFlagUpgrade, vsamFlagUpgrade);
	}

	/**
	 * Creates the vsamField flag sort controls.
	 * 
	 * @param composite
	 */
	private void createFlagSortControl(Composite composite)
	{
		vsamFlagSort = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		initCComboBoolean(vsamFlagSort, vsamFlagUpgrade, 85);
		vsamFlagSort.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
			}

			@Override
			public void focusLost(final FocusEvent e)
			{
				flagSortFocusLost();
			}

			/**
			 * Ends the flag sort selection, when the focus is lost.
			 */
			private void flagSortFocusLost()
			{
				flagSortCommitted();
				refreshProperties();
			}
		});
		vsamFlagSort.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				handleFlagSortKeyEvent(e);
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
			}

			/**
			 * Handles the KeyEvent for the vsam flag sort.
			 * 
			 * @param e
			 *            The key event.
			 */
			private void handleFlagSortKeyEvent(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				case SWT.CR:
					flagSortCommitted();
					return;
				case SWT.ESC:
					// Same Escape handling as the upgrade flag, using the sort flag.
					vsamFlagSort.setText(Boolean.toString(((VsamField) getObject()).isFlagSort()));
					return;
				default:
					return;
				}
			}
		});
		labelVsamFlagSort = getWidgetFactory().createCLabel(composite, STR_VSAM_FLAG_SORT);
		initLabel(labelVsamFlagSort, vsamFlagSort);
	}

	/**
	 * Creates the vsamField flag unique key controls.
	 * 
	 * @param composite
	 */
	private void createFlagUniqueKeyControl(Composite composite)
	{
		vsamFlagUnique = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		initCComboBoolean(vsamFlagUnique, vsamFlagSort, 85);
		vsamFlagUnique.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
			}

			@Override
			public void focusLost(final FocusEvent e)
			{
				flagUniqueFocusLost();
			}

			/**
			 * Ends the flag unique key selection, when the focus is lost.
			 */
			private void flagUniqueFocusLost()
			{
				flagUniqueKeyCommitted();
				refreshProperties();
			}
		});
		vsamFlagUnique.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				handleFlagUniqueKeyEvent(e);
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
			}

			/**
			 * Handles the KeyEvent for the vsam flag unique key.
			 * 
			 * @param e
			 *            The key event.
			 */
			private void handleFlagUniqueKeyEvent(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				case SWT.CR:
					flagUniqueKeyCommitted();
					return;
				case SWT.ESC:
					// Same Escape handling, using the unique flag.
					vsamFlagUnique.setText(Boolean.toString(((VsamField) getObject()).isFlagUnique()));
					return;
				default:
					return;
				}
			}
		});
		labelVsamFlagUnique = getWidgetFactory().createCLabel(composite, STR_VSAM_FLAG_UNIQUE);
		initLabel(labelVsamFlagUnique, vsamFlagUnique);
	}

	/**
	 * Creates the vsamField flag null controls.
	 * @param composite 
	 */
	private void createFlagNullControl(Composite composite)
	{
		vsamFlagNull = getWidgetFactory().createCCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		initCComboBoolean(vsamFlagNull, vsamFlagUnique, 85);
		vsamFlagNull.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(final FocusEvent e)
			{
			}

			@Override
			public void focusLost(final FocusEvent e)
			{
				flagNullFocusLost();
			}

			/**
			 * Ends the flag null selection, when the focus is lost.
			 */
			private void flagNullFocusLost()
			{
				flagNullCommitted();
				refreshProperties();
			}
		});
		vsamFlagNull.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				handleFlagNullKeyEvent(e);
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
			}

			/**
			 * Handles the KeyEvent for the vsam flag null.
			 * 
			 * @param e
			 *            The key event.
			 */
			private void handleFlagNullKeyEvent(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				case SWT.CR:
					flagNullCommitted();
					return;
				case SWT.ESC:
					// Same Escape handling, using the null flag.
					vsamFlagNull.setText(Boolean.toString(((VsamField) getObject()).isFlagNull()));
					return;
				default:
					return;
				}
			}
		});
		labelVsamFlagNull = getWidgetFactory().createCLabel(composite, STR_VSAM_FLAG_NULL);
		initLabel(labelVsamFlagNull, vsamFlagNull);
	}

	/**
	 * Commits the alternate index name value.
	 */
	private void alternateIndexNameCommitted()
	{
		final String strName = vsamAlternateIndexName.getText();
		try
		{
			// An unchanged name returns before validation, so leaving a stored name that would now
			// fail validation reports no error.
			if (strName.equals(((VsamField) getObject()).getAlternateIndexName()))
			{
				/* Value not changed. */
				return;
			}
			((VsamField) getObject()).validateAlternateIndexName(strName);
			// The commit goes ahead unless validation throws. The name reaches the history as a
			// String.
			addOperationToHistory(getObject(), strName, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_AI);
			resetErrorStatusLine();

		}
		catch (DDMModelInvalidInputException e)
		{
			writeErrorToStatusLine(e.getMessage());
		}
	}

	/**
	 * Commits the max occurrence value.
	 */
	private void maxOccurrenceCommitted()
	{
		final String strMaxOccurrence = vsamMaxOccurrence.getText();
		try
		{
			// A parse failure skips the history entirely and reports the NumberFormatException
			// message.
			int newMaxOccurrence = Integer.parseInt(strMaxOccurrence);
			if (newMaxOccurrence == ((VsamField) getObject()).getMaxOccurrence())
			{
				/* Value not changed. */
				return;
			}
			((VsamField) getObject()).validateMaxOccurrence(newMaxOccurrence);
			// The count is passed boxed as an Integer. createOperation turns it back into an int
			// through toString and parseInt.
			addOperationToHistory(getObject(), newMaxOccurrence,
					DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_MAXOCCURRENCE);
			resetErrorStatusLine();
		}
		catch (DDMModelInvalidInputException e)
		{
			writeErrorToStatusLine(e.getMessage());
		}
		catch (NumberFormatException eNumber)
		{
			writeErrorToStatusLine(eNumber.getMessage());
		}
	}

	/**
	 * Commits the flag upgrade value.
	 */
	private void flagUpgradeCommitted()
	{
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other item
		// text commits false. Flags are not validated, and the status line is left untouched.
		boolean newValue = Boolean.parseBoolean(vsamFlagUpgrade.getText());
		if (newValue == ((VsamField) getObject()).isFlagUpgrade())
		{
			/* Value not changed. */
		}
		else
		{
			// Only a real change reaches the history, so picking the current value again adds no
			// undo step.
			addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_FLAG_UPGRADE);
		}

	}

	/**
	 * Commits the flag sort value.
	 */
	private void flagSortCommitted()
	{
		boolean newValue = Boolean.parseBoolean(vsamFlagSort.getText());
		if (newValue == ((VsamField) getObject()).isFlagSort())
		{
			/* Value not changed. */
		}
		else
		{
			addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_FLAG_SORT);
		}

	}

	/**
	 * Commits the flag unique key value.
	 */
	private void flagUniqueKeyCommitted()
	{
		boolean newValue = Boolean.parseBoolean(vsamFlagUnique.getText());
		if (newValue == ((VsamField) getObject()).isFlagUnique())
		{
			/* Value not changed. */
		}
		else
		{
			addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_FLAG_UNIQUE);
		}
	}

	/**
	 * Commits the flag null value.
	 */
	private void flagNullCommitted()
	{
		boolean newValue = Boolean.parseBoolean(vsamFlagNull.getText());
		if (newValue == ((VsamField) getObject()).isFlagNull())
		{
			/* Value not changed. */
		}
		else
		{
			addOperationToHistory(getObject(), newValue, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_FLAG_NULL);
		}
	}

	/**
	 * Commits the redefinition value.
	 */
	protected void redefinitionCommitted()
	{
		String strRedefinition = vsamRedefinitionOfField.getText();
		// Names are not validated. Any listed name, including the empty entry, is sent to the
		// history once it differs from the stored one.
		if (strRedefinition.equals(((VsamField) getObject()).getRedefinitionOfField()))
		{
			/* Value not changed. */
			return;
		}

		addOperationToHistory(getObject(), strRedefinition,
				DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_REDEFINITION);

	}

	/**
	 * Commits the redefinition offset value.
	 */
	protected void redefinitionOffsetCommitted()
	{
		String strRedefOffset = vsamRedefinitionOffset.getText();
		try
		{
			// Same steps as maxOccurrenceCommitted: parse, skip if unchanged, validate, then hand
			// to the history as a boxed Integer.
			int newOffset = Integer.parseInt(strRedefOffset);
			if (newOffset == ((VsamField) getObject()).getRedefinitionOffset())
			{
				/* Value not changed. */
				return;
			}
			((VsamField) getObject()).validateRedefinitionOffset(newOffset);
			addOperationToHistory(getObject(), newOffset, DDMEditorOperation.OperationCode.OP_CHANGE_VSAM_REDEFOFFSET);
			resetErrorStatusLine();
		}
		catch (DDMModelInvalidInputException e)
		{
			writeErrorToStatusLine(e.getMessage());
		}
		catch (NumberFormatException eNumber)
		{
			writeErrorToStatusLine(eNumber.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh()
	{
		// Hides everything first. refreshProperties then shows all eight controls and eight labels
		// again with the stored values, so every widget ends visible.
		showVsamFieldControls(false);
		refreshProperties();
		super.refresh();
	}

	/**
	 * Sets the visibility attributes for the vsamField controls.
	 * 
	 * @param visible
	 *            The new visibility status.
	 */
	private void showVsamFieldControls(boolean visible)
	{
		vsamAlternateIndexName.setVisible(visible);
		vsamMaxOccurrence.setVisible(visible);
		vsamRedefinitionOfField.setVisible(visible);
		vsamRedefinitionOffset.setVisible(visible);
		vsamFlagUpgrade.setVisible(visible);
		vsamFlagSort.setVisible(visible);
		vsamFlagUnique.setVisible(visible);
		vsamFlagNull.setVisible(visible);

		labelVsamAlternateIndexName.setVisible(visible);
		labelVsamMaxOccurrence.setVisible(visible);
		labelVsamRedefinitionOfField.setVisible(visible);
		labelVsamRedefinitionOffset.setVisible(visible);
		labelVsamFlagUpgrade.setVisible(visible);
		labelVsamFlagSort.setVisible(visible);
		labelVsamFlagUnique.setVisible(visible);
		labelVsamFlagNull.setVisible(visible);
	}

	/**
	 * Refreshes the properties for a vsamField.
	 */
	private void refreshProperties()
	{
		VsamField vsamField = (VsamField) getObject();
		int index = 0;

		/* AlternateIndexName */
		vsamAlternateIndexName.setText(vsamField.getAlternateIndexName());
		vsamAlternateIndexName.setVisible(true);
		labelVsamAlternateIndexName.setVisible(true);
		/* FlagUpgrade */
		index = vsamField.isFlagUpgrade() ? 1 : 0;
		vsamFlagUpgrade.select(index);
		vsamFlagUpgrade.setVisible(true);
		labelVsamFlagUpgrade.setVisible(true);

		/* FlagSort */
		index = vsamField.isFlagSort() ? 1 : 0;
		vsamFlagSort.select(index);
		vsamFlagSort.setVisible(true);
		labelVsamFlagSort.setVisible(true);

		/* FlagUnique */
		index = vsamField.isFlagUnique() ? 1 : 0;
		vsamFlagUnique.select(index);
		vsamFlagUnique.setVisible(true);
		labelVsamFlagUnique.setVisible(true);

		/* FlagNull */
		index = vsamField.isFlagNull() ? 1 : 0;
		vsamFlagNull.select(index);
		vsamFlagNull.setVisible(true);
		labelVsamFlagNull.setVisible(true);

		/* MaxOccurrence */
		vsamMaxOccurrence.setText(vsamField.getMaxOccurrence() + EMPTY_STRING);
		vsamMaxOccurrence.setVisible(true);
		labelVsamMaxOccurrence.setVisible(true);

		/* RedefinitionOfField */
		vsamRedefinitionOfField.setText(vsamField.getRedefinitionOfField());
		vsamRedefinitionOfField.setVisible(true);
		labelVsamRedefinitionOfField.setVisible(true);

		/* RedefinitionOffset */
		vsamRedefinitionOffset.setText(vsamField.getRedefinitionOffset() + EMPTY_STRING);
		vsamRedefinitionOffset.setVisible(true);
		labelVsamRedefinitionOffset.setVisible(true);

		// Enablement is recomputed last, from the model values just loaded.
		specifyEditableAttributes();
	}

	/**
	 * Refreshes the editable attributes of the vsamField.
	 */
	private void specifyEditableAttributes()
	{
		VsamField vsamField = (VsamField) getObject();
		boolean editable;
		boolean enalbed;

		/*
		 * The Alternate Index Name and the Unique Key, Sort, Upgrade and Null
		 * flags can be edited if DDM-field is an alternate descriptor or
		 * superdescriptor.
		 */
		editable = vsamField.isAlternateDescriptorOrSuperDescriptor();

		// The alternate index name and the four flags share one rule. A field that fails it still
		// shows these values, but they are disabled and cannot be changed.
		vsamAlternateIndexName.setEditable(editable);
		vsamAlternateIndexName.setEnabled(editable);
		vsamFlagUpgrade.setEnabled(editable);
		vsamFlagSort.setEnabled(editable);
		vsamFlagUnique.setEnabled(editable);
		vsamFlagNull.setEnabled(editable);

		/*
		 * The Max Occurrence is editable if DDM-field is Multiple or Periodic
		 */
		editable = vsamField.isMultipleOrPeriodic();
		// The occurrence count has its own rule, checked separately from the flags above.
		vsamMaxOccurrence.setEditable(editable);
		vsamMaxOccurrence.setEnabled(editable);


		/*
		 * The Redefinition of a Field is editable if DDM-field is a primary key
		 * or alternate superdescriptor.
		 */
		editable = vsamField.isPrimaryOrAlternateSuperdescriptor();
		// The combo is read-only already, so only its enabled state is switched.
		vsamRedefinitionOfField.setEnabled(editable);

		/*
		 * Redefinition Offset is editable only in combination with a
		 * redefinition.
		 */
		enalbed = editable && (vsamField.getRedefinitionOfField().length() > 0);
		// The offset needs both an editable redefinition and a non-empty stored redefinition name.
		// For example, a field that passes the redefinition rule but has redefinition "" keeps the
		// offset disabled. The stored name is read, not the combo text, so a newly chosen name
		// enables the offset only after it is committed and the controls are reloaded.
		vsamRedefinitionOffset.setEditable(enalbed);
		vsamRedefinitionOffset.setEnabled(enalbed);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IUndoableOperation createOperation(DDMEditorOperation.OperationCode code, Shell shell, DDMEditor editor,
			Object element, Object value)
	{
		// Stays null for any code not listed below.
		IUndoableOperation operation = null;
		switch (code)
		{
		case OP_CHANGE_VSAM_AI:
			// Each case reads the old value from the element now, before the operation runs, so
			// that undo can put it back. The new value arrives as an Object and is rebuilt from
			// its toString.
			operation = new VsamOperation.Builder(shell, editor, code).ddmField((VsamField) element)
					.oldString(((VsamField) element).getAlternateIndexName()).newString(value.toString()).build();
			break;
		case OP_CHANGE_VSAM_MAXOCCURRENCE:
			// Example: value Integer 12 becomes "12" and then 12 again. A value whose text is not
			// a number would throw NumberFormatException here.
			operation = new VsamOperation.Builder(shell, editor, code).ddmField((VsamField) element)
					.oldInt(((VsamField) element).getMaxOccurrence()).newInt(Integer.parseInt(value.toString()))
					.build();
			break;
		case OP_CHANGE_VSAM_FLAG_UPGRADE:
			operation = new VsamOperation.Builder(shell, editor, code).ddmField((VsamField) element)
					.oldBoolean(((VsamField) element).isFlagUpgrade())
					.newBoolean(Boolean.parseBoolean(value.toString())).build();
			break;
		case OP_CHANGE_VSAM_FLAG_UNIQUE:
			operation = new VsamOperation.Builder(shell, editor, code).ddmField((VsamField) element)
					.oldBoolean(((VsamField) element).isFlagUnique())
					.newBoolean(Boolean.parseBoolean(value.toString())).build();
			break;
		case OP_CHANGE_VSAM_FLAG_SORT:
			operation = new VsamOperation.Builder(shell, editor, code).ddmField((VsamField) element)
					.oldBoolean(((VsamField) element).isFlagSort())
					.newBoolean(Boolean.parseBoolean(value.toString())).build();
			break;
		case OP_CHANGE_VSAM_FLAG_NULL:
			operation = new VsamOperation.Builder(shell, editor, code).ddmField((VsamField) element)
					.oldBoolean(((VsamField) element).isFlagNull())
					.newBoolean(Boolean.parseBoolean(value.toString())).build();
			break;
		case OP_CHANGE_VSAM_REDEFINITION:
			operation = new VsamOperation.Builder(shell, editor, code).ddmField((VsamField) element)
					.oldString(((VsamField) element).getRedefinitionOfField()).newString(value.toString()).build();
			break;
		case OP_CHANGE_VSAM_REDEFOFFSET:
			operation = new VsamOperation.Builder(shell, editor, code).ddmField((VsamField) element)
					.oldInt(((VsamField) element).getRedefinitionOffset()).newInt(Integer.parseInt(value.toString()))
					.build();
			break;
		default:
			break;
		}
		return operation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addOperationToHistory(Object element, Object value, DDMEditorOperation.OperationCode code)
	{
		// A null value records nothing and only clears the status line.
		if(value == null) {
			resetErrorStatusLine();
			return;
		}
		// The editor comes from the current workbench part. Its shell, undo context and history
		// are all used below.
		DDMEditor activeEditor = getActiveEditor(getPart());
		try
		{
			IUndoableOperation operation = createOperation(code, activeEditor.getSite().getShell(), activeEditor,
					element, value);
			// Tagging the operation with the editor's undo context ties it to that editor's undo
			// and redo actions.
			operation.addContext(activeEditor.getUndoContext());
			// IOperationHistory.execute runs the operation and, on success, adds it to the history
			// so it can be undone.
			activeEditor.getOperationHistory().execute(operation, null, null);

		}
		catch (ExecutionException e)
		{
			assert false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Each of the nine listed property names triggers a full refresh, and any other name is
		// ignored. The names are distinct, so one event causes at most one refresh.
		String property = evt.getPropertyName();

		if (property.equals("DESCRIPTOR"))
		{
			// Refreshing here also re-runs specifyEditableAttributes, so which controls are
			// enabled is recomputed as well.
			refresh();
		}
		if (property.equals("VSAM_FIELD_ALTINDEX"))
		{
			refresh();
		}
		if (property.equals("VSAM_FIELD_MAXOCC"))
		{
			refresh();
		}
		if (property.equals("VSAM_FIELD_REDEFFIELD"))
		{
			refresh();
		}
		if (property.equals("VSAM_FIELD_REDEFOFFSET"))
		{
			refresh();
		}
		if (property.equals("VSAM_FIELD_FLAG_UPGRADE"))
		{
			refresh();
		}
		if (property.equals("VSAM_FIELD_FLAG_SORT"))
		{
			refresh();
		}
		if (property.equals("VSAM_FIELD_FLAG_UNIQUE"))
		{
			refresh();
		}
		if (property.equals("VSAM_FIELD_FLAG_NULL"))
		{
			refresh();
		}
	}

}
