package com.zallador.naturalone.natural.coverage.view;

import org.eclipse.core.resources.IFile;

/**
 * Represents the EclipseFile given to the CoverageView.
 */
public interface ICoverageViewFileInput extends ICoverageViewInput {

	/**
	 * Returns the workspace file given to the coverage view.
	 */
	public IFile getFile();
}
