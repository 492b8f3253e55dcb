/*
 * A read-only description returned by getObjectsFirst, getObjectsNext and exists. Dates, sizes and
 * users are kept separately for the source and for the generated program, and the database id and
 * file number locate the system file.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.external.PalDate;

/**
 * An object of a library (or a DDM of a system file) with its source and generated program statistics.
 */
public interface IPalTypeObject {

	PalDate getAccessDate();

	String getCodePage();

	int getDatabaseId();

	int getFileNumber();

	PalDate getGpDate();

	int getGpSize();

	String getGpUser();

	int getKind();

	String getLongName();

	String getName();

	PalDate getSourceDate();

	int getSourceSize();

	String getSourceUser();

	int getType();

	boolean isLinkedDdm();

	boolean isStructured();
}
