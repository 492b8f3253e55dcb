/*
 * Parsing services the Natural editor uses for one source. A parsing unit is installed with a
 * source and a problem requester and later uninstalled. It manages a parser that it can create,
 * install, uninstall or keep, and it parses content together with incremental data. It answers
 * editor queries by offset or line, such as declarations, object-open selections, source
 * references, occurrence locations and the AST root.
 */
package com.zallador.naturalone.natural.sourceeditor.editor.internal;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.parser.ast.internal.EMarkOccurrencesType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.IOccurrenceLocation;
import com.zallador.naturalone.natural.parser.internal.IIncremental;
import com.zallador.naturalone.natural.sourceeditor.editor.INaturalDeclaration;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequester;

import java.util.Set;

import org.eclipse.jface.text.IRegion;

public interface INaturalParsingUnit {

	INaturalDeclaration getDeclaration(String word, int fileOffset);

	IRegion getObjectOpenSelection();

	ISourceReference getSourceReference(int fileOffset);

	IOccurrenceLocation[] getOccurrenceLocations(int selectionLineNumber, Set<EMarkOccurrencesType> markOccurrencesTypes);

	void install(INaturalSource naturalSource, INaturalProblemRequester problemRequestor);

	boolean isParseFailed();
	
	void uninstall();

	void createParser();

	void uninstallParser();

	void installParser();

	void keepLastParser();

	boolean parse(String content, IIncremental incrementalData);

	INaturalASTNode getNaturalASTRoot();
}
