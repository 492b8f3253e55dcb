package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;

/**
 * Interface to call external objects for additional contribution.
 */
public interface IAddProjectContributor {

	/**
	 * Initializes the contributor.
	 * @param selectionName the name of the selection
	 */
	public void init(String selectionName);
	
	/**
	 * Checks whether a contribution is available.
	 * @return <code>true</code> if a contribution is present, otherwise <code>false</code>.
	 */
	public boolean checkForContribution(String name, int type, String projectName, String[] searchPathMembers);
	
	/**
	 * Creates the contribution.
	 * @param naturalServer the server to use
	 * @return the contribution details.
	 */
	public IContribution contribute(INaturalServer naturalServer);
}
