/*
 * Configures the shared NewObjectWizard for Natural programs, and lets subclasses such as the
 * subprogram and helproutine wizards supply their own object type and name.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;

import org.eclipse.ui.INewWizard;

public class NewProgramWizard extends NewObjectWizard implements INewWizard
{
	public NewProgramWizard()
    {
		super(ENaturalObjectType.PROGRAM, ENaturalObjectType.PROGRAM.getDesc());
	}

    /**
     * Lets subclasses pass their own object type and type name straight through to
     * NewObjectWizard.
     */
    public NewProgramWizard(ENaturalObjectType type, String typeName)
	{
		super(type, typeName);
	}
}
