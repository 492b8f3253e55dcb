package com.zallador.naturalone.natural.sourceeditor.handlers.workspace;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Class performs tests in the workspace of the <i>source editor</i> plug-in. 
 *
 */
public class NaturalSourceEditorPropertyTester extends PropertyTester 
	{
	/**
	 * test() compares the requested property name with this constant, so it must equal the name
	 * used in enablement expressions.
	 */
	private static final String ISSTOWPERMITTED = "isStowPermitted"; 
	
	
	/**
	 * @see org.eclipse.core.expressions.IPropertyTester#test(Object, String, Object[], Object)
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) 
		{
		// Any other property name tests false.
		if (property.equals(ISSTOWPERMITTED))
			return isStowPermitted(receiver, args, expectedValue);

		return false;
		}
		

	private boolean isStowPermitted(Object receiver, Object[] args, Object expectedValue)
		{
		// Receivers that are not Natural source editors never permit STOW.
		if (!(receiver instanceof INaturalSourceEditor))
			return false;
				
		NaturalSourceEditor naturalSourceEditor = (NaturalSourceEditor)receiver;
		
		// The editor may provide no INaturalObject
		final INaturalObject naturalObject = (INaturalObject)naturalSourceEditor.getAdapter(INaturalObject.class);
		
		// An editor without a Natural object tests false rather than failing.
		if (naturalObject != null)
			{
			// STOW is permitted only in temporary projects and not for copycode or text objects
			if (naturalObject.getNaturalProject().isTemporary()
				&& naturalObject.getType() != ENaturalObjectType.COPYCODE
				&& naturalObject.getType() != ENaturalObjectType.TEXT)
				return true;
			}
			
		return false;
		}

	}
