package com.zallador.naturalone.natural.sourceeditor.folding;

import com.zallador.naturalone.natural.common.parser.internal.IParser;

/**
 * Client of Parser indicated via INaturalASTRootNode should implement
 * this interface in order to react on the fact that the ast is ready
 * for access after the Parser has terminated.
 */
public interface INaturalParserTerminatedListener {

    /**
     * Notifies this listener about the completion of a run of the
     * NaturalParser.
     *  
     * @param parser
     *            identifies the parser that has terminated
     * @param triggeredByExternalModification
     *            whether the parser run was triggered by an external modification
     */
	public void parserTerminated(IParser parser, boolean triggeredByExternalModification);

}
