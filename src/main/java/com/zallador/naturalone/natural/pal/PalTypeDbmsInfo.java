/*
 * Pairs a database id with a parameter string; nothing here sets them, so a fresh instance reads 0
 * and null.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbmsInfo;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbmsInfo}: its fields are what the server sends and receives.
 */
public class PalTypeDbmsInfo implements IPalTypeDbmsInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private int dbid;
	private String parameter;

	public PalTypeDbmsInfo() {
	}

	@Override
	public int getDbid() {
		return dbid;
	}

	@Override
	public String getParameter() {
		return parameter;
	}
}
