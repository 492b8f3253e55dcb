package com.zallador.naturalone.natural.ide.wizards.project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A SWT composite collecting the bidi settings of a Natural project.
 */
public class CompositeBidiLanguageSettings
{

	/**
	 * The three order buttons share one group and form a single radio set: logical, visual
	 * left-to-right and visual right-to-left.
	 */
	private Button	buttonLogicalOrder;
	private Button	buttonVisualLTROrder;
	private Button	buttonVisualRTLOrder;
	private Button	buttonArabicShapeConversion;

	/**
	 * Constructs a CompositeBidiLanguageSettings object.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param visualMode
	 *            whether the Natural runtime stores data in visual mode or not
	 * @param arabicShapeConversion
	 *            whether Arabic shapes should be converted or not
	 * @param arabicVisualLtr
	 *            whether Arabic letters should be ordered visually left-to-right or right-to-left
	 * @param selectionListener
	 *            a view observing the user input of this composite
	 * @see CompositeBidiLanguageSettings#getControl
	 * @see CompositeBidiLanguageSettings#setFocus
	 */

	public CompositeBidiLanguageSettings(
		Composite parent,
		boolean visualMode,
		boolean arabicShapeConversion,
		boolean arabicVisualLtr,
		SelectionListener selectionListener)
	{
		// Composite containing RTL languages components
		Composite compositeRTLLanguages = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		compositeRTLLanguages.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		compositeRTLLanguages.setLayoutData(gridData);

		// Visual settings group
		Group groupVisualSettings = new Group(compositeRTLLanguages, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		groupVisualSettings.setText(Messages.GroupBidiLanguageSettings_RTL_VisualSettings);
		groupVisualSettings.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		groupVisualSettings.setLayoutData(gridData);

		// 'Logical' radio button
		buttonLogicalOrder = new Button(groupVisualSettings, SWT.RADIO);
		buttonLogicalOrder.setText(Messages.GroupBidiLanguageSettings_RTL_LogicalOrder);
		// Exactly one order button starts selected. Example: visualMode = true with
		// arabicVisualLtr = false selects Visual.RTL; visualMode = false selects Logical whatever
		// arabicVisualLtr is.
		buttonLogicalOrder.setSelection(!visualMode);
		buttonLogicalOrder.setToolTipText(Messages.GroupBidiLanguageSettings_RTL_LogicalOrderTooltip);
		buttonLogicalOrder.addSelectionListener(selectionListener);

		// 'Visual.LTR' radio button
		buttonVisualLTROrder = new Button(groupVisualSettings, SWT.RADIO);
		buttonVisualLTROrder.setText(Messages.GroupBidiLanguageSettings_RTL_VisualLTROrder);
		buttonVisualLTROrder.setSelection(visualMode && arabicVisualLtr);
		buttonVisualLTROrder.setToolTipText(Messages.GroupBidiLanguageSettings_RTL_VisualLTROrderTooltip);
		buttonVisualLTROrder.addSelectionListener(selectionListener);

		// 'Visual.RTL' radio button
		buttonVisualRTLOrder = new Button(groupVisualSettings, SWT.RADIO);
		buttonVisualRTLOrder.setText(Messages.GroupBidiLanguageSettings_RTL_VisualRTLOrder);
		buttonVisualRTLOrder.setSelection(visualMode && !arabicVisualLtr);
		buttonVisualRTLOrder.setToolTipText(Messages.GroupBidiLanguageSettings_RTL_VisualRTLOrderTooltip);
		buttonVisualRTLOrder.addSelectionListener(selectionListener);

		// Conversions group
		Group groupConversions = new Group(compositeRTLLanguages, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		groupConversions.setText(Messages.GroupBidiLanguageSettings_RTL_Conversions);
		groupConversions.setLayout(gridLayout);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		groupConversions.setLayoutData(gridData1);

		// Arabic shape conversion check box
		buttonArabicShapeConversion = new Button(groupConversions, SWT.CHECK);
		buttonArabicShapeConversion.setText(Messages.GroupBidiLanguageSettings_RTL_ConvertArabicShapes);
		buttonArabicShapeConversion.setSelection(arabicShapeConversion);
		buttonArabicShapeConversion.setToolTipText(Messages.GroupBidiLanguageSettings_RTL_ConvertArabicShapesTooltip);
		buttonArabicShapeConversion.addSelectionListener(selectionListener);
	}

    /**
     * Gets whether the Natural runtime stores data in visual mode or not.
     */
	public boolean isVisualMode()
	{
		// Visual mode means either visual button is selected, so checking the logical button alone
		// is enough.
		return !buttonLogicalOrder.getSelection();
	}

    /**
     * Sets whether the Natural runtime stores data in visual mode or not.
     * 
     * @param visualMode
     *            whether the Natural runtime stores data in visual mode or not
     */
	public void setVisualMode(boolean visualMode)
	{
		// Nothing changes when the mode already matches, so an existing Visual.RTL choice survives
		// setVisualMode(true).
		if (visualMode != isVisualMode())
		{
			// unselect Visual.RTL ordering button
			buttonVisualRTLOrder.setSelection(false);

			// select according to the given 'visual mode' and leave 'Visual.RTL' ordering
			// unselected
			if (visualMode)
			{
				// SWT radio buttons do not deselect their siblings on a programmatic setSelection,
				// so every button is set explicitly. Switching to visual mode always ends on
				// Visual.LTR.
				buttonLogicalOrder.setSelection(false);
				buttonVisualLTROrder.setSelection(true);
			}
			else
			{
				buttonVisualLTROrder.setSelection(false);
				buttonLogicalOrder.setSelection(true);
			}
		}
	}

    /**
     * Gets whether Arabic shapes are converted or not.
     */
	public boolean isArabicShapeConversion()
	{
		return buttonArabicShapeConversion.getSelection();
	}

    /**
     * Sets whether Arabic shapes should be converted or not.
     * 
     * @param arabicShapeConversion
     *            whether Arabic shapes should be converted or not
     */
	public void setArabicShapeConversion(boolean arabicShapeConversion)
	{
		buttonArabicShapeConversion.setSelection(arabicShapeConversion);
	}

    /**
     * Gets whether Arabic letters are ordered visually left-to-right or right-to-left.
     */
	public boolean isArabicVisualLtr()
	{
		// Returns false both for Logical and for Visual.RTL. Only isVisualMode tells these two
		// cases apart.
		return buttonVisualLTROrder.getSelection();
	}

    /**
     * Sets whether Arabic letters should be ordered visually left-to-right or right-to-left.
     * 
     * @param arabicVisualLtr
     *            whether Arabic letters should be ordered visually left-to-right or right-to-left
     */
	public void setArabicVisualLtr(boolean arabicVisualLtr)
	{
		// true switches to visual mode with LTR even when Logical was selected.
		if (arabicVisualLtr)
		{
			buttonLogicalOrder.setSelection(false);
			buttonVisualRTLOrder.setSelection(false);
			buttonVisualLTROrder.setSelection(true);
		}
		else if (isVisualMode())
		{
			// false selects Visual.RTL only while already in visual mode. In logical mode the call
			// changes nothing.
			buttonLogicalOrder.setSelection(false);
			buttonVisualLTROrder.setSelection(false);
			buttonVisualRTLOrder.setSelection(true);
		}
	}

    /**
     * Gets the SWT widget underlying this CompositeBidiLanguageSettings object.
     */
	public Composite getControl()
	{
		// Goes from the button to the visual settings group, then up to the outer composite
		// created in the constructor.
		return buttonLogicalOrder.getParent().getParent();
	}

    /**
     * Sets the input focus to this CompositeBidiLanguageSettings object.
     */
	public void setFocus()
	{
		buttonLogicalOrder.setFocus();
	}

}
