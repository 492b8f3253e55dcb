/*
 * Declares read access to one library's Natural Security runtime profile values. The abstract
 * reader in the internal package implements it and receives each value through a matching setter.
 */
package com.zallador.naturalone.natural.auxiliary.project.natsec.external;

/**
 * Natural Security runtime profile of one library, as kept in the project file.
 */
public interface INaturalFileNatsecRuntimeProfileLibrary {

	String getNaturalLibraryName();

	/**
	 * The FUSER of the library as "(dbid,fnr)"; null when unknown.
	 */
	String getFuser();

	boolean isPrivateMode();

	char getCf();

	boolean isCfOn();

	char getDc();

	boolean isFsOn();

	char getIa();

	char getId();

	int getLs();

	long getLt();

	int getPs();

	int getSf();

	boolean isStructuredMode();
}
