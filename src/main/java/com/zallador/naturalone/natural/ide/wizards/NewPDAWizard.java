package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;

import org.eclipse.ui.INewWizard;

/**
 * PDA wizard: passes the PDA type and its own description as the type name.
 */
public class NewPDAWizard extends NewObjectWizard implements INewWizard
{
	public NewPDAWizard()
    {
		super(ENaturalObjectType.PDA, ENaturalObjectType.PDA.getDesc());
	}
}
