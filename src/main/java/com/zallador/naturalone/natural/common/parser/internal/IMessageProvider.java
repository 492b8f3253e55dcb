package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.parser.internal.IMessageListener;
import com.zallador.naturalone.natural.parser.internal.NatMessages;

import java.util.ArrayList;

/**
 * A message provider.
 */
public interface IMessageProvider extends IMessageListener
{
	/**
	 * A list of messages.
	 * 
	 * @return A list of all messages.
	 */
	public ArrayList<NatMessages> getMessageList();

	/**
	 * Get the source length.
	 * 
	 * @return The source length for which the messages have been provided.
	 */
	public int getSourceLength();

	/**
	 * Sets the source length for which the messages have been provided.
	 * 
	 * @param sourceLength
	 *            the length of the source
	 */
	public void setSourceLength(int sourceLength);
}
