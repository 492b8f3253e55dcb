/*
 * Configures the shared NewObjectWizard for GDA objects by passing the GDA type and its
 * description to its constructor, adding no behaviour of its own.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;

import org.eclipse.ui.INewWizard;

public class NewGDAWizard extends NewObjectWizard implements INewWizard
{
	public NewGDAWizard()
    {
		super(ENaturalObjectType.GDA, ENaturalObjectType.GDA.getDesc());
	}
}
