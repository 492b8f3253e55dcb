/*
 * Serves as an Eclipse expressions property tester for dependencies-view commands. It answers true
 * only for the one property it knows, when the receiver is a Natural object node whose file is not
 * an inactive system file; args and expectedValue are ignored and every other property or receiver
 * gives false.
 */
package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.ide.views.dependencies.DependenciesView;
import com.zallador.naturalone.natural.ide.views.dependencies.DependenciesViewNaturalObjectNode;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for Dependencies View commands.
 */
public class DependenciesViewCommandPropertyTester extends PropertyTester {

	private static final String IS_NOT_FROM_INACTIVE_SYSTEM_FILE = "isNotFromInactiveSystemFile";

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		if (property.equals(IS_NOT_FROM_INACTIVE_SYSTEM_FILE)) {
			return isNotFromInactiveSystemFile(receiver, args,
					expectedValue);
		}

		return false;
	}

	private boolean isNotFromInactiveSystemFile(Object receiver,
			Object[] args, Object expectedValue) {
		// Other node types, such as root nodes, never enable the command.
		if (!(receiver instanceof DependenciesViewNaturalObjectNode)) {
			return false;
		}

		return !DependenciesView
				.isInactiveSystemFile((DependenciesViewNaturalObjectNode) receiver);
	}

}
