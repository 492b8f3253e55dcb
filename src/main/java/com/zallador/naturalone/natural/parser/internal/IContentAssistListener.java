/*
 * A content assist request arrives as start with the offset, one add per proposal, then stop.
 * DebugContentAssistListener collects in start and add and writes only in stop.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ITokenDef;

/**
 * Receives what may be written at the content assist offset.
 */
public interface IContentAssistListener {

	/**
	 * @param crsrOffset the content assist offset
	 */
	void start(int crsrOffset);

	/**
	 * @param tokenSetDef the set the proposal belongs to
	 * @param label the proposal
	 * @param filter the text typed before the offset, null when there is none
	 * @param identifierFilter the qualifier typed before a qualified name, or null
	 * @param srcOffset the offset of the filter text
	 * @param tokenId the kind of the proposal
	 */
	void add(ITokenDef tokenSetDef, IContentAssist label, String filter, String identifierFilter, int srcOffset,
			EToken tokenId);

	/**
	 * Marks that no more proposals follow for this offset.
	 */
	void stop();
}
