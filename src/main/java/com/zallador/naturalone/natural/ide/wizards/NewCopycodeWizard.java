/*
 * Configures the shared NewObjectWizard for copycode objects by passing the COPYCODE type and its
 * description to its constructor, adding no behaviour of its own.
 */
package com.zallador.naturalone.natural.ide.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;

import org.eclipse.ui.INewWizard;

public class NewCopycodeWizard extends NewObjectWizard implements INewWizard
{
	public NewCopycodeWizard()
	{
		super(ENaturalObjectType.COPYCODE, ENaturalObjectType.COPYCODE.getDesc());
	}
}
