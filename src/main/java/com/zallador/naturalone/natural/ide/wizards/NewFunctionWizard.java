/*
 * Configures the shared NewObjectWizard for Natural functions by passing the FUNCTION type and its
 * description to its constructor, adding no behaviour of its own.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;

import org.eclipse.ui.INewWizard;

public class NewFunctionWizard extends NewObjectWizard implements INewWizard
{
	public NewFunctionWizard()
    {
		super(ENaturalObjectType.FUNCTION, ENaturalObjectType.FUNCTION.getDesc());
	}
}
