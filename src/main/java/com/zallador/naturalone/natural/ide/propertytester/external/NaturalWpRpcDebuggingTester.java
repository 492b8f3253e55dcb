/*
 * Answers the useDasAttachServer property test for a workspace project: true only when the project
 * maps to a Natural project whose attach properties say to use attach.
 */
package com.zallador.naturalone.natural.ide.propertytester.external;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;

public class NaturalWpRpcDebuggingTester extends PropertyTester {

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		
		if (property.equals("useDasAttachServer")) {
			if (receiver instanceof IProject) {
				// Projects that are not Natural projects give null here and fall through to false.
				INaturalProject naturalProject = NaturalProject.getNaturalProject((IProject) receiver);
				if (naturalProject != null) {
					if (naturalProject.getAttachProperties().useAttach()) {
						return true;
					}
				}
			}
			
		}
		return false;
	}

}
