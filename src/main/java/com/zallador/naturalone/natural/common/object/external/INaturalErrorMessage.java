/*
 * Contract for an error-message object: a named, language-specific text held either as one string
 * or as lines. The text can be tested for availability, released, reread from its local file and
 * cloned to the narrower type.
 */
package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

public interface INaturalErrorMessage extends INaturalObject {

	void setName(String name) throws NaturalObjectException;

	ENaturalLanguage getLanguage();

	String getSource() throws NaturalObjectException, IOException,
			PalResultException, ConnectionException;

	void setSource(String source);

	boolean sourceAvailable();

	String[] getSourceLines() throws NaturalObjectException, IOException,
			PalResultException, ConnectionException;

	void setSourceLines(String[] sourceLines);

	void releaseSource();

	INaturalErrorMessage clone();

	boolean read() throws NaturalObjectException, IOException;

}
