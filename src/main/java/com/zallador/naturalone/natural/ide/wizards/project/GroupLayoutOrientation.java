package com.zallador.naturalone.natural.ide.wizards.project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A SWT group for selecting layout orientation in a Natural project.
 * Orientation values: 0 = inherit from environment, 1 = left-to-right, 2 = right-to-left.
 */
public class GroupLayoutOrientation
{

	private Button	buttonOrientationInherit;
	private Button	buttonOrientationLTR;
	private Button	buttonOrientationRTL;

	/**
	 * Constructor for the Natural layout orientation asking by radio buttons for the user place
	 * within the given parent SWT container.
	 * 
	 * @param parent
	 *            parent container for all the required radio buttons.
	 * @param orientation
	 *            initial selection of the buttons.
	 * @param selectionListener
	 *            will be informed about using the radio buttons.
	 */
	public GroupLayoutOrientation(
		Composite parent,
		int orientation,
		SelectionListener selectionListener)
	{
		Group groupOrientation = new Group(parent, SWT.NONE);
		groupOrientation.setText(Messages.GroupLayoutOrientation_LayoutOrientation);
		groupOrientation.setToolTipText(Messages.GroupLayoutOrientation_GroupTooltip);
		groupOrientation.setLayout(new GridLayout());
		groupOrientation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		buttonOrientationInherit = new Button(groupOrientation, SWT.RADIO);
		buttonOrientationInherit.setText(Messages.GroupLayoutOrientation_InheritFromEnvironment);
		// Values other than 0, 1 and 2 leave all three buttons unselected.
		buttonOrientationInherit.setSelection(orientation == 0);
		buttonOrientationInherit.setToolTipText(Messages.GroupLayoutOrientation_InheritFromEnvironmentTooltip);
		// The listener is optional here; null skips registration.
		if (null != selectionListener)
		{
			buttonOrientationInherit.addSelectionListener(selectionListener);
		}

		buttonOrientationLTR = new Button(groupOrientation, SWT.RADIO);
		buttonOrientationLTR.setText(Messages.GroupLayoutOrientation_LeftToRight);
		buttonOrientationLTR.setSelection(orientation == 1);
		buttonOrientationLTR.setToolTipText(Messages.GroupLayoutOrientation_LeftToRightTooltip);
		if (null != selectionListener)
		{
			buttonOrientationLTR.addSelectionListener(selectionListener);
		}

		buttonOrientationRTL = new Button(groupOrientation, SWT.RADIO);
		buttonOrientationRTL.setText(Messages.GroupLayoutOrientation_RightToLeft);
		buttonOrientationRTL.setSelection(orientation == 2);
		buttonOrientationRTL.setToolTipText(Messages.GroupLayoutOrientation_RightToLeftTooltip);
		if (null != selectionListener)
		{
			buttonOrientationRTL.addSelectionListener(selectionListener);
		}
	}

    /**
     * Asking only about the Natural layout orientation without a context operating with SWT styles.
     */
	public int getOrientation()
	{
		// Falls back to 0 (inherit) whenever neither LTR nor RTL is selected, even if no button is
		// selected at all. Example: setOrientation(5) reads back as 0.
		int orientation = 0;
		if (buttonOrientationLTR.getSelection())
		{
			orientation = 1;
		}
		else if (buttonOrientationRTL.getSelection())
		{
			orientation = 2;
		}
		return orientation;
	}

    /**
     * Informing only about the Natural layout orientation without a context operating with SWT
     * styles.
     */
	public void setOrientation(int orientation)
	{
		// All three buttons are set explicitly, because programmatic setSelection on an SWT radio
		// button does not clear its siblings.
		buttonOrientationInherit.setSelection(orientation == 0);
		buttonOrientationLTR.setSelection(orientation == 1);
		buttonOrientationRTL.setSelection(orientation == 2);
	}
}
