/*
 * Configures the shared NewObjectWizard for subroutines by passing the SUBROUTINE type and its
 * description to its constructor, adding no behaviour of its own.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;

import org.eclipse.ui.INewWizard;

public class NewSubroutineWizard extends NewObjectWizard implements INewWizard
{
	public NewSubroutineWizard()
    {
		super(ENaturalObjectType.SUBROUTINE, ENaturalObjectType.SUBROUTINE.getDesc());
	}
}
