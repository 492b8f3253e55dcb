/*
 * Describes one entry with a name, level, format, length, precision, a line reference, flag bits
 * that the is-methods test one at a time, and its index dimensions.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbgSyt}: its fields are what the server sends and receives.
 */
public class PalTypeDbgSyt implements IPalTypeDbgSyt, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int level;
	/**
	 * format, length and precision have getters only and stay 0 after the no-argument constructor.
	 */
	private int format;
	private int length;
	private int precision;
	/**
	 * Each is-method tests one bit of this value. These bits are independent of the flags
	 * PalIndices keeps; here 0x40 means isUnicode.
	 */
	private int flags;
	/**
	 * Only setLineReference touches this field; there is no getter.
	 */
	private int lineReference;
	/**
	 * Starts as a fresh PalIndices with no dimensions, so getIndices returns non-null unless
	 * setIndices was given null.
	 */
	private IPalIndices indices = new PalIndices();

	public PalTypeDbgSyt() {
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getFormat() {
		return format;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public int getPrecision() {
		return precision;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public IPalIndices getIndices() {
		return indices;
	}

	@Override
	public void setIndices(IPalIndices indices) {
		this.indices = indices;
	}

	@Override
	public void setLineReference(int lineReference) {
		this.lineReference = lineReference;
	}

	@Override
	public boolean isGroup() {
		return (flags & 0x1) != 0;
	}

	@Override
	public boolean isRedefBase() {
		return (flags & 0x2) != 0;
	}

	@Override
	public boolean isDynamic() {
		return (flags & 0x4) != 0;
	}

	@Override
	public boolean isXarray() {
		return (flags & 0x8) != 0;
	}

	@Override
	public boolean isVarray() {
		return (flags & 0x10) != 0;
	}

	@Override
	public boolean isReadOnly() {
		return (flags & 0x20) != 0;
	}

	@Override
	public boolean isUnicode() {
		return (flags & 0x40) != 0;
	}

	@Override
	public boolean isBigDataFormat() {
		return (flags & 0x80) != 0;
	}

	@Override
	public boolean isNoSymbolic() {
		return (flags & 0x40000000) != 0;
	}
}
