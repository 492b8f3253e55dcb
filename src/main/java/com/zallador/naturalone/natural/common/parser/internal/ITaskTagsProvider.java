package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.parser.internal.ICommentToken;
import com.zallador.naturalone.natural.parser.internal.ITokenListener;

/**
 * A task tag provider.
 */
public interface ITaskTagsProvider extends ITokenListener
{
	/**
	 * Get the task tags associated with a comment token. Is empty if there are no task tags defined, or if there are no
	 * comments processed.
	 * 
	 * @param commentToken
	 *            The comment token.
	 * @return List of task tag definition objects. If there are no task tags in the specified comment token, or if
	 *         there are no comments in the current source, an empty array is returned.
	 */
	public ITaskTagInfo[] getTaskTags(ICommentToken commentToken);

	/**
	 * Get the processed comment tokens. Initially the collection is empty.
	 * 
	 * @return List of processed comment tokens.
	 */
	public ICommentToken[] getCommentTokens();
}
