package com.zallador.naturalone.natural.ide.dialogs;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.controls.internal.ChangeSequenceControl;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Displays a build sequence control
 * 
 * Basically a ChangeSequenceControl (modifies the build sequence) inside a group with a user friendly label.
 * 
 */
public class BuildSequenceControl extends ChangeSequenceControl {

	public BuildSequenceControl(Composite parent, int style, String initialBuildSequenceChar, String title, String description) {
		// The comma-separated character form is converted to object types first, so both
		// constructors hand the superclass the same description-text sequence.
		this(parent, style, getBuildSequenceFromBuildSequenceChar(initialBuildSequenceChar), title, description);
	}

	public BuildSequenceControl(Composite parent, int style, ENaturalObjectType[] initialBuildSequence, String title, String description) {
		super(parent, style, getSequenceFromBuildSequence(initialBuildSequence), title, description);
	}

	/*
	 * @see ChangeSequenceControl#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createControl(Composite parent) {
		// create the group that holds the description text and the sequence control
		Group groupSequence = new Group(parent, SWT.NONE);
		groupSequence.setText(getTitle());
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		groupSequence.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		groupSequence.setLayoutData(gridData);

		// create text describing the sequence control
		Label sequenceText = new Label(groupSequence, SWT.NONE);
		// Falls back to the default build sequence text when no description was given.
		sequenceText.setText(getDescription() == null ? Messages.BuildSequenceControl_BuildSequenceText
			: getDescription());
		
		// create ChangeSequenceControl
		super.createControl(groupSequence);
	}

	/*
	 * Get build sequence
	 */
	public ENaturalObjectType[] getBuildSequence() {
		// The displayed sequence holds getDesc texts, so the round trip depends on
		// getTypeByTypeName resolving exactly the text that getDesc produced.
		return getBuildSequenceFromSequence(getSequence());
	}

	/*
	 * Set build sequence
	 */
	public void setBuildSequence(ENaturalObjectType[] buildSequence) {
		setSequence(getSequenceFromBuildSequence(buildSequence));
	}

	/*
	 * Get build sequence char
	 */
	public String getBuildSequenceChar() {
		// Example: three types whose chars are A, B and C give "A,B,C".
		return getBuildSequenceCharFromBuildSequence(getBuildSequence());
	}

	/*
	 * Set build sequence char
	 */
	public void setBuildSequence(String buildSequenceChar) {
		// Accepts the comma-separated character form and stores it as display texts through the
		// object-type overload.
		setBuildSequence(getBuildSequenceFromBuildSequenceChar(buildSequenceChar));
	}

	/*
	 * Get Initial build sequence (with text representation)
	 */
	protected ENaturalObjectType[] getInitialBuildSequence() {
		return getBuildSequenceFromSequence(getInitialSequence());
	}

	/**
	 * Creates a sequence string array with text representation for display from a build sequence type string array.
	 * 
	 * @param buildSequence
	 *            array of build sequence type
	 * @return sequence with text representation
	 */
	private static String[] getSequenceFromBuildSequence(ENaturalObjectType[] buildSequence) {
		ArrayList<String> sequence = new ArrayList<String>();
		// Order is preserved one to one; a null array throws NullPointerException in the loop.
		for (ENaturalObjectType objectType : buildSequence) {
			sequence.add(objectType.getDesc());
		}
		return sequence.toArray(new String[0]);
	}

	/**
	 * Creates an array of build sequence type from a sequence string with text representation
	 * 
	 * @param sequence
	 *            the sequence with text representation
	 * @return the build sequence type
	 */
	private static ENaturalObjectType[] getBuildSequenceFromSequence(String[] sequence) {
		ArrayList<ENaturalObjectType> buildSequence = new ArrayList<ENaturalObjectType>();
		for (String item : sequence) {
			buildSequence.add(ENaturalObjectType.getTypeByTypeName(item));
		}
		return buildSequence.toArray(new ENaturalObjectType[0]);
	}

	/**
	 * Returns build sequence char from build sequence type
	 * 
	 * @param buildSequence
	 *            the build sequence type
	 * @return the build sequence char string
	 */
	private static String getBuildSequenceCharFromBuildSequence(ENaturalObjectType[] buildSequence) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < buildSequence.length; i++) {
			buffer.append(buildSequence[i].getChar());
			// The separator goes only between entries, so there is no trailing comma and an empty
			// array gives an empty string.
			if (i < buildSequence.length - 1) {
				buffer.append(","); //$NON-NLS-1$
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the build sequence type from a build sequence char string
	 * 
	 * @param buildSequenceChar
	 *            the build sequence char string
	 * @return the build sequence type
	 */
	private static ENaturalObjectType[] getBuildSequenceFromBuildSequenceChar(String buildSequenceChar) {
		ArrayList<ENaturalObjectType> buildSequence = new ArrayList<ENaturalObjectType>();
		// Inverse of getBuildSequenceCharFromBuildSequence: each piece between commas is looked up
		// by its type char, in order.
		String[] objectTypesChar = NaturalStringHelper.xsplit(buildSequenceChar, ","); //$NON-NLS-1$
		for (String objectTypeChar : objectTypesChar) {
			buildSequence.add(ENaturalObjectType.getTypeByTypeChar(objectTypeChar));
		}
		return buildSequence.toArray(new ENaturalObjectType[0]);
	}
}
