/*
 * The input of IPalTransactions.search. Text, replacement, user and date range each have their own
 * setter. The boolean options have no setters, so setFlags is the only way to change case
 * sensitivity, whole word, first occurrence, confirm, delete, the date modes and the long-name
 * search.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.external.PalDate;

/**
 * What a search looks for (text, replacement, user, dates) and its flags; setFlags replaces the flags set before.
 */
public interface IPalTypeSearchInfo {

	String getContainingText();

	String getReplaceText();

	String getUserId();

	PalDate getDataFrom();

	PalDate getDataTo();

	void setFlags(int flags);

	void setContainingText(String containingText);

	void setReplaceText(String replaceText);

	void setUserId(String userId);

	void setDateFrom(PalDate date);

	void setDateTo(PalDate date);

	boolean hasContainingText();

	boolean isCaseSensitive();

	boolean isWholeWord();

	boolean is1stOccurrence();

	boolean isConfirmReplace();

	boolean isDeleteText();

	boolean isDateBetween();

	boolean isDateIdentical();

	boolean isSearchLongNames();
}
