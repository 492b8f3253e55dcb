/*
 * A running search reports to this callback: batches of status, batches of hits with a notify
 * value, and finally any server error.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeSearchResult;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchStatus;

/**
 * Receives the progress and the hits of a search; a return value other than 0 stops the search.
 */
public interface ISearchReplyCallback {

	int deliverSearchStatus(IPalTypeSearchStatus[] searchStatus);

	int deliverSearchResult(IPalTypeSearchResult[] searchResult, int notify);

	/**
	 * The failure arrives here as a value rather than being thrown, so a search reports its errors
	 * on the same path as its results.
	 */
	void error(PalResultException exception);
}
