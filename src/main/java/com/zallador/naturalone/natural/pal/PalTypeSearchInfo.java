/*
 * Carries the settings of a search or replace: the text to find, the replacement, a user id, a
 * date range and a flag word whose bits the is* methods each test one at a time.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeSearchInfo;
import com.zallador.naturalone.natural.pal.external.PalDate;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeSearchInfo}: its fields are what the server sends and receives.
 */
public class PalTypeSearchInfo implements IPalTypeSearchInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private String containingText;
	private String replaceText;
	private String userId;
	/**
	 * The setters are named setDateFrom and setDateTo but fill these dataFrom and dataTo fields,
	 * which getDataFrom and getDataTo read.
	 */
	private PalDate dataFrom;
	private PalDate dataTo;
	/**
	 * setFlags replaces the whole word and no getter returns it: flags 0x82 makes isCaseSensitive
	 * and isDateBetween true and every other test false, and bits 0x4 and 0x100 are tested by no
	 * method here.
	 */
	private int flags;

	public PalTypeSearchInfo() {
	}

	@Override
	public String getContainingText() {
		return containingText;
	}

	@Override
	public String getReplaceText() {
		return replaceText;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public PalDate getDataFrom() {
		return dataFrom;
	}

	@Override
	public PalDate getDataTo() {
		return dataTo;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public void setContainingText(String containingText) {
		this.containingText = containingText;
	}

	@Override
	public void setReplaceText(String replaceText) {
		this.replaceText = replaceText;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void setDateFrom(PalDate date) {
		this.dataFrom = date;
	}

	@Override
	public void setDateTo(PalDate date) {
		this.dataTo = date;
	}

	@Override
	public boolean hasContainingText() {
		// Null and the empty string both count as no text.
		return containingText != null && !containingText.isEmpty();
	}

	@Override
	public boolean isCaseSensitive() {
		return (flags & 0x2) != 0;
	}

	@Override
	public boolean isWholeWord() {
		return (flags & 0x40) != 0;
	}

	@Override
	public boolean is1stOccurrence() {
		return (flags & 0x20) != 0;
	}

	@Override
	public boolean isConfirmReplace() {
		return (flags & 0x8) != 0;
	}

	@Override
	public boolean isDeleteText() {
		return (flags & 0x10) != 0;
	}

	@Override
	public boolean isDateBetween() {
		return (flags & 0x80) != 0;
	}

	@Override
	public boolean isDateIdentical() {
		return (flags & 0x1) != 0;
	}

	@Override
	public boolean isSearchLongNames() {
		return (flags & 0x200) != 0;
	}
}
