/*
 * Configures the shared NewObjectWizard for LDA objects by passing the LDA type and its
 * description to its constructor, adding no behaviour of its own.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;

import org.eclipse.ui.INewWizard;

public class NewLDAWizard extends NewObjectWizard implements INewWizard
{
	public NewLDAWizard()
    {
		super(ENaturalObjectType.LDA, ENaturalObjectType.LDA.getDesc());
	}
}
