package com.zallador.naturalone.natural.common.builder.external;

/**
 * What the builder still has to do for an object to be in sync with the server.
 */
public enum ENaturalBuilderUpdateState
{
	/** The object is not known to the builder. */
	UNKNOWN,
	/** The object is in sync with the server. */
	INSYNC,
	/** The object has to be uploaded. */
	UPLOAD_REQUIRED,
	/** The object has to be cataloged. */
	CATALOG_REQUIRED,
	/** The object has to be uploaded and cataloged. */
	STOW_REQUIRED,
	/** The object has to be deleted on the server. */
	SCRATCH_REQUIRED
}
