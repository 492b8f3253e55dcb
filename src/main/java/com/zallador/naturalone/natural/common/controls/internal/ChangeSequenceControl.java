/*
 * Shows a list of strings beside up and down arrow buttons that move the selected entry one place
 * at a time. The constructor stores the initial items, lays out the composite and builds the
 * widgets. Each move swaps two items, keeps the moved item selected, refreshes the button states
 * through updateControl and then notifies every registered IChangeSequenceControlListener.
 * getSequence reads the current order back from the list, and setSequence replaces it without
 * notifying listeners.
 */
package com.zallador.naturalone.natural.common.controls.internal;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class ChangeSequenceControl extends Composite
{
	private String[] initialSequence;
	private String title;
	private String description;
	private List sequenceList;
	private Button buttonUp;
	private Button buttonDown;
	private ArrayList<IChangeSequenceControlListener> changeSequenceControlListeners;

	/**
	 * The fields must be set before createControl runs, because createControl fills the list from
	 * initialSequence.
	 */
	public ChangeSequenceControl(Composite parent, int style, String[] initialSequence, String title, String description)
	//===========================================================================================================================
	{
		super(parent, style);
		this.changeSequenceControlListeners = new ArrayList<IChangeSequenceControlListener>();
		this.initialSequence = initialSequence;
		this.title = title;
		this.description = description;
		this.setDefaultLayout();
		this.createControl(this);
	}

	/**
	 * Called only after a button move, never from setSequence.
	 */
	private void sequenceModified()
	//=============================
	{
		for (IChangeSequenceControlListener changeSequenceControlListener : this.changeSequenceControlListeners) {
			changeSequenceControlListener.sequenceModified();
		}
	}

	public void addChangeSequenceControlListener(IChangeSequenceControlListener changeSequenceControlListener)
	//=========================================================================================================
	{
		this.changeSequenceControlListeners.add(changeSequenceControlListener);
	}

	public void removeChangeSequenceControlListener(IChangeSequenceControlListener changeSequenceControlListener)
	//============================================================================================================
	{
		this.changeSequenceControlListeners.remove(changeSequenceControlListener);
	}

	protected String getTitle()
	//=========================
	{
		return this.title;
	}

	protected String getDescription()
	//===============================
	{
		return this.description;
	}

	/**
	 * A single column without margins, filling horizontally, so the inner composite holding the
	 * list and buttons lines up with the edges of this control.
	 */
	protected void setDefaultLayout()
	//===============================
	{
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		this.setLayoutData(gridData);
	}

	protected void createControl(Composite parent)
	//============================================
	{
		Composite compSequence = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		compSequence.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		compSequence.setLayoutData(gridData);

		// Without SWT.MULTI at most one item is selected, so getSelectionIndex identifies the item
		// to move.
		this.sequenceList = new org.eclipse.swt.widgets.List(compSequence, SWT.BORDER | SWT.V_SCROLL);
		// Runs before the buttons exist, which is why updateButtons returns early when they are
		// null.
		this.setSequence(this.initialSequence);

		Composite buttonComp = new Composite(compSequence, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		buttonComp.setLayout(gridLayout);
		this.buttonUp = new Button(buttonComp, SWT.ARROW | SWT.UP);
		this.buttonDown = new Button(buttonComp, SWT.ARROW | SWT.DOWN);
		this.updateControl();
		this.sequenceList.addSelectionListener(new SelectionListener() {
			public void widgetSelected(
				SelectionEvent e)
			//============================
			{
				ChangeSequenceControl.this.updateControl();
			}

			// A default selection, such as a double click, only refreshes the buttons, the same as
			// a normal selection.
			public void widgetDefaultSelected(
				SelectionEvent e)
			//===============================
			{
				ChangeSequenceControl.this.updateControl();
			}
		});
		this.buttonUp.addSelectionListener(new SelectionListener() {
			public void widgetSelected(
				SelectionEvent e)
			//============================
			{
				ChangeSequenceControl.this.performButtonUp();
			}

			public void widgetDefaultSelected(
				SelectionEvent e)
			//===============================
			{
				ChangeSequenceControl.this.performButtonUp();
			}
		});
		this.buttonDown.addSelectionListener(new SelectionListener() {
			public void widgetSelected(
				SelectionEvent e)
			//============================
			{
				ChangeSequenceControl.this.performButtonDown();
			}

			public void widgetDefaultSelected(
				SelectionEvent e)
			//===============================
			{
				ChangeSequenceControl.this.performButtonDown();
			}
		});
	}

	protected String[] getInitialSequence()
	//=====================================
	{
		return this.initialSequence;
	}

	/**
	 * Returns the items in their current on-screen order.
	 */
	public String[] getSequence()
	//===========================
	{
		return this.sequenceList.getItems();
	}

	/**
	 * Replaces all items and refreshes the buttons. Nothing is selected afterwards, so both
	 * buttons become disabled, and listeners are not notified.
	 */
	public void setSequence(String[] sequence)
	//=========================================
	{
		this.sequenceList.removeAll();
		for(String item : sequence) {
			this.sequenceList.add(item);
		}
		this.updateControl();
	}

	/**
	 * Enables only moves that stay in range: the first item allows only Down and the last allows
	 * only Up. With a single item, index 0 takes the first branch and Down is enabled, but
	 * performButtonDown then returns because 0 >= 1 - 1.
	 */
	private void updateButtons()
	//==========================
	{
		if ((this.buttonUp == null) || (this.buttonDown == null))
		{
			return;
		}
		if (this.sequenceList.getSelectionCount() == 0)
		{
			this.buttonUp.setEnabled(false);
			this.buttonDown.setEnabled(false);
		}
		else
		{
			int selectionIndex = this.sequenceList.getSelectionIndex();
			if (selectionIndex == 0)
			{
				this.buttonUp.setEnabled(false);
				this.buttonDown.setEnabled(true);
			}
			else if (selectionIndex == (this.sequenceList.getItemCount() - 1))
			{
				this.buttonUp.setEnabled(true);
				this.buttonDown.setEnabled(false);
			}
			else
			{
				this.buttonUp.setEnabled(true);
				this.buttonDown.setEnabled(true);
			}
		}
	}

	public void updateControl()
	//=========================
	{
		this.updateButtons();
	}

	/**
	 * Example: items A, B, C with C selected at index 2 become A, C, B, and the selection follows
	 * C to index 1. An index of 0, or -1 when nothing is selected, returns without changes.
	 */
	private void performButtonUp()
	//============================
	{
		int selectionIndex = this.sequenceList.getSelectionIndex();
		if (selectionIndex <= 0)
		{
			return;
		}
		String currentItem = this.sequenceList.getItem(selectionIndex);
		String aboveItem = this.sequenceList.getItem(selectionIndex - 1);
		this.sequenceList.setItem(selectionIndex, aboveItem);
		this.sequenceList.setItem(selectionIndex - 1, currentItem);
		this.sequenceList.setSelection(selectionIndex-1);
		this.updateControl();
		this.sequenceModified();
	}

	/**
	 * Mirrors performButtonUp: the last index returns early. Otherwise the item swaps with the one
	 * beneath and stays selected, and listeners are told after the buttons are refreshed.
	 */
	private void performButtonDown()
	//==============================
	{
		int selectionIndex = this.sequenceList.getSelectionIndex();
		if (selectionIndex >= (this.sequenceList.getItemCount() - 1))
		{
			return;
		}
		String currentItem = this.sequenceList.getItem(selectionIndex);
		String beneathItem = this.sequenceList.getItem(selectionIndex + 1);
		this.sequenceList.setItem(selectionIndex, beneathItem);
		this.sequenceList.setItem(selectionIndex + 1, currentItem);
		this.sequenceList.setSelection(selectionIndex+1);
		this.updateControl();
		this.sequenceModified();
	}
}
