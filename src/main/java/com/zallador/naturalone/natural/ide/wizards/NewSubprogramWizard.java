/*
 * Reuses NewProgramWizard for subprograms through its two-argument constructor, supplying the
 * SUBPROGRAM type and its description.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import org.eclipse.ui.INewWizard;

public class NewSubprogramWizard extends NewProgramWizard implements INewWizard
{
	public NewSubprogramWizard()
	{
		super(ENaturalObjectType.SUBPROGRAM, ENaturalObjectType.SUBPROGRAM.getDesc());
	}
}
