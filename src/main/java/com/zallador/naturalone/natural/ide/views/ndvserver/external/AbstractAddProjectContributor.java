/*
 * A do-nothing base for add-project contributors: init ignores its argument, checkForContribution
 * always returns false and contribute returns null, so subclasses override only what they need.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;

public class AbstractAddProjectContributor implements IAddProjectContributor {

	public void init(String selectionName) {
	}

	public boolean checkForContribution(String name, int type,
			String projectName, String[] searchPathMembers) {
		return false;
	}

	public IContribution contribute(INaturalServer naturalServer) {
		return null;
	}
}
