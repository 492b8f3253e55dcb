/*
 * Configures the shared NewObjectWizard for text objects, and offers a second constructor so that
 * another object type and name can be used.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;

import org.eclipse.ui.INewWizard;

public class NewTextWizard extends NewObjectWizard implements INewWizard
{
	public NewTextWizard()
    {
		super(ENaturalObjectType.TEXT, ENaturalObjectType.TEXT.getDesc());
	}

    /**
     * Passes any given object type and type name straight through to NewObjectWizard.
     */
    public NewTextWizard(ENaturalObjectType type, String typeName)
	{
		super(type, typeName);
	}
}
