package com.zallador.naturalone.natural.common.builder.internal;

/**
 * Type of the builder server operation which was finished.
 */
public enum ENaturalBuilderServerOperationType
{
	/** Uploading operation finished. */
	UPLOAD,
	/** Updating operation finished. */
	UPDATE,
	/** Automatic build finished. */
	BUILDAUTOMATICALLY,
	/** Project build finished. */
	BUILDPROJECT,
	/** Project rebuild finished. */
	REBUILDPROJECT,
	/** Find to consolidate finished. */
	FINDTOCONSOLIDATE,
	/** Consolidate finished. */
	CONSOLIDATE,
	/** Uploading operation with compare timestamps finished. */
	COMPAREFORUPLOAD,
	/** Build project operation with compare timestamps finished. */
	COMPAREFORBUILD
}
