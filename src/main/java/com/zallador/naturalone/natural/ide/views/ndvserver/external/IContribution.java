package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;

/**
 * Represents the contribution details.
 */
public interface IContribution {

	/**
	 * Returns the contributed objects.
	 * @return the contributed objects.
	 */
	public INdvBase[] getObjects();
	
	/**
	 * Returns a name of a new project or <code>null</code> if the contribution must be applied to an existent project.
	 * @return a name of a new project
	 */
	public String getProjectName();
	
	/**
	 * Links the contributed objects.
	 * @return <code>true</code> if the process was successful, otherwise <code>false</code>.
	 */
	public boolean link();
}
