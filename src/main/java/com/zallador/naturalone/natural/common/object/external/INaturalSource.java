/*
 * Contract for source objects, adding to INaturalObject a text with an optional long name and
 * header data. It adds parsing with syntax-error results, local saving with or without the header,
 * and the server steps catalog, stow and check. It also supplies the editor input that shows the
 * source in an Eclipse editor.
 */
package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParser;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

public interface INaturalSource extends INaturalObject {

	public static final String NATURAL_SOURCE_ID = "com.zallador.naturalone.natural.common.naturalSource"; //$NON-NLS-1$

	boolean hasLongName();

	String getLongName();

	void setLongName(String longName) throws NaturalObjectException;

	String getSource() throws NaturalObjectException, IOException,
			PalResultException, ConnectionException;

	void setSource(String source);

	void setSource(String source, boolean withHeader);

	boolean sourceAvailable();

	String[] getSourceLines() throws NaturalObjectException, IOException,
			PalResultException, ConnectionException;

	void setSourceLines(String[] sourceLines);

	/**
	 * releaseSource and releaseSourceHeader are separate, so text and header can be released
	 * independently.
	 */
	void releaseSource();

	void releaseSourceHeader();

	void struct(int indentCount, int commentStage)
			throws ConnectionException, NaturalObjectException, IOException,
			PalResultException;

	INaturalSourceHeaderData getHeaderData();

	void setHeaderData(INaturalSourceHeaderData headerData);

	INaturalParserOptionsInternal getNaturalParserOptions(boolean reload);

	INaturalParserPropertiesInternal getNaturalParserProperties();

	/**
	 * Both parse overloads declare the same exceptions as getSource, including PalResultException
	 * and ConnectionException.
	 */
	NaturalObjectParserResult parse() throws NaturalObjectException,
			IOException, PalResultException, ConnectionException;

	NaturalObjectParserResult parse(NaturalObjectParser parser)
			throws NaturalObjectException, IOException, PalResultException,
			ConnectionException;

	NaturalObjectParserResult getParserResult();

	void releaseParserResult();

	void parseSyntax();

	void parseSyntax(boolean syntaxError);

	NatMessages[] getSyntaxErrors();

	/**
	 * Narrows clone to INaturalSource.
	 */
	INaturalSource clone();

	void edit(int lineNumber, int offset, int length)
			throws NaturalObjectException, PartInitException;

	void edit(Shell shell, int lineNumber, int offset, int length)
			throws NaturalObjectException, PartInitException;

	boolean read() throws NaturalObjectException, IOException;

	/**
	 * saveHeader exists only on source saves; the inherited save overloads carry no header flag.
	 */
	boolean save(boolean overwrite, boolean saveHeader)
			throws NaturalObjectException, IOException, CoreException;

	boolean save(IPath container, boolean overwrite, boolean saveHeader)
			throws NaturalObjectException, IOException, CoreException;

	/**
	 * The connection forms of catalog, stow and check take an overwrite flag and declare no
	 * ConnectionException. Only catalog and stow also have connection-free forms, and of those
	 * only catalog() takes no overwrite flag.
	 */
	boolean catalog() throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, ConnectionException;

	boolean catalog(INaturalProjectConnection connection, boolean overwrite)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException;

	boolean stow(boolean overwrite) throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException,
			ConnectionException;

	boolean stow(INaturalProjectConnection connection, boolean overwrite)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException;

	boolean check(INaturalProjectConnection connection, boolean overwrite)
			throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException;

	/**
	 * NaturalSourceEditorInput, one implementation of the returned type, casts its source to
	 * NaturalSource and builds the document from the header plus getSourceLines. Sources shown
	 * through it must therefore be NaturalSource instances.
	 */
	INaturalSourceEditorInput getNaturalSourceEditorInput();

}
