/*
 * Reuses NewProgramWizard for helproutines through its two-argument constructor, supplying the
 * HELPROUTINE type and its description.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import org.eclipse.ui.INewWizard;

public class NewHelproutineWizard extends NewProgramWizard implements INewWizard
{
	public NewHelproutineWizard()
	{
		super(ENaturalObjectType.HELPROUTINE, ENaturalObjectType.HELPROUTINE.getDesc());
	}
}
