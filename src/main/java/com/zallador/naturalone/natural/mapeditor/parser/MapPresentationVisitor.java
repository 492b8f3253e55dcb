package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;

/**
 * Works on AST trees to reflect the textual presentation of the Map source
 * that is being parsed.
 * 
 * Holds a reference to an IProblemRequester. Whenever a listener is
 * present that needs to be notified of parsing problems then a reference
 * to the listener is set in the problem requester. During parsing
 * any parser problems encountered cause a call to notifyProblem with
 * the problem details (kind, line, offset, length, message).
 */
public abstract class MapPresentationVisitor extends MapASTVisitor implements IProblemProvider {

    /**
     * May stay null; reportProblem then only traces problems and notifies no one.
     */
    private IProblemRequester requester;

    /**
     * Constructor
     * @param model - the model that owns this visitor
     * @see IMapModel
     */
    public MapPresentationVisitor(IMapModel model) {
        // The visitor is registered with the owning model through MapASTVisitor; this constructor
        // only adds the trace.
        super(model);
        MapParserTrace.write("Map presentation visitor created"); //$NON-NLS-1$
    }

    /**
     * Constructor
     * @param model - the model that owns this visitor
     * @param descend descends within nodes if <code>true</code>
     * @see IMapModel
     */
    public MapPresentationVisitor(IMapModel model, boolean descend) {
        super(model, descend);
        MapParserTrace.write("Map presentation visitor created"); //$NON-NLS-1$
    }
    
    
    @Override
    public IProblemRequester getProblemRequester() {
        return this.requester;
    }
    
    @Override
    public void setProblemRequester(IProblemRequester requester) {
        MapParserTrace.write("... set problem requester");
        // Replaces any earlier requester. Passing null detaches the listener, which reportProblem
        // tolerates.
        this.requester = requester;
    }
    
    /**
     * Called whenever the parsing of the Map source detects a problem
     * that needs to be reported to listeners.
     * 
     * @param severity of the problem (severity & line & offset & length & message 
     *          are reported to listener using notifyProblem())
     * @param line where problem is located
     * @param offset where problem is located
     * @param length where problem is located
     * @param message problem description
     */
    protected void reportProblem(int severity, int line, int offset, int length, String message) {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("... report problem: %d %d %d %d %s", severity, line, offset, length, message);
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        
        // No filtering happens here because filterProblem is not consulted, so callers decide
        // beforehand whether a problem is passed on. Without a requester the problem is dropped
        // after the optional trace.
        if (this.requester != null) this.requester.notifyProblem(severity, line, offset, length, message);
    }

    /**
     * Returns true if specified problem should be reported to listeners (via reportProblem).
     * @param severity of the problem (severity & line & offset & length & message 
     *          are reported to listener using notifyProblem())
     * @param line where problem is located
     * @param offset where problem is located
     * @param length where problem is located
     * @param message problem description
     * @return <code>true</code>, if problem should be reported
     * @see #reportProblem(int, int, int, int, String)
     */
    @Override
    public boolean filterProblem(int severity, int line, int offset, int length, String message) {
        // The format call only runs when the map-parse debug flag is set.
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("... filter problem: %d %d %d %d %s", severity, line, offset, length, message);
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        // The base visitor accepts every problem. Subclasses narrow this, for example to the
        // source range of one rule.
        return true;
    }

}
