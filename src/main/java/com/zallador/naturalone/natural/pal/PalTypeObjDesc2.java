/*
 * Describes which objects to select by type, kind and name filter, and derives a kind letter and a
 * type string once at construction.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeObjDesc2;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeObjDesc2}: its fields are what the server sends and receives.
 */
public class PalTypeObjDesc2 implements IPalTypeObjDesc2, Serializable {

	private static final long serialVersionUID = 1L;

	private int natType;
	private int natKind;
	private String nameFilter;
	private String kind;
	private String types;

	public PalTypeObjDesc2(int natType, int natKind, String nameFilter) {
		this.natType = natType;
		this.natKind = natKind;
		this.nameFilter = nameFilter;
		// natKind 1 gives "S", 2 gives "C", and any other value an empty string.
		this.kind = natKind == 1 ? "S" : natKind == 2 ? "C" : "";
		// Upper-case hex of natType: 255 gives "FF", and -1 gives "FFFFFFFF" as the 32-bit
		// two's-complement form.
		this.types = Integer.toHexString(natType).toUpperCase();
	}

	public PalTypeObjDesc2() {
	}

	@Override
	public String getKind() {
		return kind;
	}

	@Override
	public String getNameFilter() {
		return nameFilter;
	}

	@Override
	public String getTypes() {
		return types;
	}
}
