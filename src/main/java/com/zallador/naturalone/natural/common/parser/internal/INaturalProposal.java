package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.parser.internal.IContentAssist;

import org.eclipse.swt.graphics.Image;

/**
 * A content assist proposal.
 */
public interface INaturalProposal extends IContentAssist
{
	/**
	 * 
	 * @return get an image
	 */
	public Image getImage();

	/**
	 * 
	 * @return the current offset
	 */
	public int getOffset();

	/**
	 * 
	 * @return the filter of the proposal
	 */
	public String getFilter();
}
