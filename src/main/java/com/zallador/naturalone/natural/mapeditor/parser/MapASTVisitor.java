package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.IMapModelElementFactory;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;
import com.zallador.naturalone.natural.mapeditor.parser.internal.IMapModelLoader;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.NatMessages;

import java.util.Comparator;

/**
 * Base class for AST visitors for maps.
 */
public abstract class MapASTVisitor extends NaturalASTVisitor implements IMapModelLoader
{

    /** The map model on which this visitor is operating. */
    private IMapModel model;

    /** The map source. */
    private String source;

    /** The flag indicating whether the visitor is initialized. */
    private boolean initialized;

    /** The root node of the AST. */
    private INaturalASTNode astRoot;

    /** Whether a map AST visitor is currently visiting on this thread. */
    private static ThreadLocal<Boolean> active = new ThreadLocal<Boolean>()
    {
        @Override
        protected Boolean initialValue()
        {
            // Threads that have never run a visitor report inactive.
            return false;
        }
    };

    /**
     * Creates a map AST visitor on the given model.
     * 
     * @param model
     *            the map model on which this visitor is operating.
     */
    public MapASTVisitor(IMapModel model)
    {
        // Children are visited by default.
        this(model, true);
    }

    /**
     * Creates a map AST visitor on the given model.
     * 
     * @param model
     *            the map model on which this visitor is operating.
     * @param visitChildren
     *            whether children should be visited.
     */
    public MapASTVisitor(IMapModel model, boolean visitChildren)
    {
        super(visitChildren);

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String msg = String.format("...visiting AST with children: %s", //$NON-NLS-1$
                Boolean.toString(visitChildren));
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
        }

        // A null model is rejected only after the trace output has been written.
        if (model == null)
        {

            throw new IllegalArgumentException(Messages.MapASTVisitor_NoModelSpecified);
        }

        this.model = model;
    }

    /**
     * Checks whether a map AST visitor is currently visiting on the calling thread.
     * 
     * @return true if a visitor is active on this thread.
     */
    public static boolean isActive()
    {
        // The flag is set by init and cleared by term on the calling thread only, so other threads
        // are unaffected.
        return active.get().booleanValue();
    }

    /**
     * Gets the map model on which this visitor is operating.
     * 
     * @return the map model on which this visitor is operating.
     */
    @Override
    public IMapModel getModel()
    {
        return model;
    }

    /**
     * Gets the root node of the AST.
     * 
     * @return the root node of the AST.
     */
    @Override
    public INaturalASTNode getAstRoot()
    {
        MapParserTrace.writeASTNode("...getting root node %s", astRoot); //$NON-NLS-1$

        return astRoot;
    }

    /**
     * Gets the map.
     * 
     * @return the map.
     */
    public IMap getMap()
    {
        IHierarchyObject modelRoot = model.getRoot();

        MapParserTrace.write("...getting map source"); //$NON-NLS-1$

        // Returns null when the model root is not an IMap.
        return modelRoot instanceof IMap ? (IMap) modelRoot : null;
    }

    /**
     * Gets the map source.
     * 
     * @return the map source.
     */
    protected String getSource()
    {
        MapParserTrace.write("...getting map source"); //$NON-NLS-1$
        return source;
    }

    /**
     * Sets the map source to the given map source.
     * 
     * @param source
     *            the map source to set.
     */
    private void setSource(String source)
    {
        MapParserTrace.write("...setting map source"); //$NON-NLS-1$
        this.source = source;
    }

    /**
     * Gets the offset of the given AST node.
     * 
     * @param node
     *            the AST node.
     * @return the offset.
     */
    protected static int getOffset(INaturalASTNode node)
    {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String msg = String.format("...node: %s offset: %d", MapParserTrace.toSource(node), node.getPartition().getOffset()); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
        }
        return node.getPartition().getOffset();
    }

    /**
     * Gets the length of the given AST node.
     * 
     * @param node
     *            the AST node.
     * @return the length.
     */
    protected static int getLength(INaturalASTNode node)
    {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String msg = String.format("...node: %s length: %d", MapParserTrace.toSource(node), node.getPartition().getLength()); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
        }
        return node.getPartition().getLength();
    }

    /**
     * Gets the source of the given AST node.
     * 
     * @param node
     *            the AST node.
     * @return the source.
     */
    protected String getSource(INaturalASTNode node)
    {
        int offset = getOffset(node);

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String msg = String.format("...node: %s source fragment: %s", MapParserTrace.toSource(node), getSource().substring(offset, offset + getLength(node))); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
        }

        // Offsets are relative to the whole map source stored by init, so init must have run
        // first. Example: offset 10 and length 4 give substring(10, 14).
        return getSource().substring(offset, offset + getLength(node));
    }

    /**
     * Gets the flag indicating whether the visitor is initialized.
     * 
     * @return true if the visitor is initialized, false otherwise.
     */
    protected boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Sets the flag indicating whether the visitor is initialized.
     * 
     * @param initialized
     *            the flag indicating whether the visitor is initialized.
     */
    private void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    /**
     * Initializes the visitor.
     * 
     * @param naturalASTNode
     *            the root node of the AST.
     * @return true if child nodes should be visited, false otherwise.
     */
    protected boolean init(INaturalASTRootNode naturalASTNode)
    {
        MapParserTrace.write("...start initialization"); //$NON-NLS-1$

        // The source is taken from the root partition, so node partition offsets index into this
        // string.
        setSource(naturalASTNode.getPartition().getSourceDescription().getSourceCode());

        // setInitialized is private. An overriding init must call super.init, or the assertion
        // after init fails.
        active.set(true);
        setInitialized(true);

        MapParserTrace.write("...finished initialization"); //$NON-NLS-1$

        return true;
    }

    /**
     * Terminates the visitor.
     * 
     * @param naturalASTNode
     *            the root node of the AST.
     */
    protected void term(INaturalASTRootNode naturalASTNode)
    {
        MapParserTrace.write("...start termination"); //$NON-NLS-1$

        // An overriding term must call super.term, or the assertion after term fails and the
        // thread stays marked active.
        setInitialized(false);
        active.set(false);

        MapParserTrace.write("...finished termination"); //$NON-NLS-1$

    }

    /**
     * Visits the root node of the AST.
     * <p>
     * Child nodes are visited if init() returns true.
     * </p>
     * <p>
     * Note: At the time of the initialization (init()) this visitor may not assume that associated
     * editing control is already available.
     * </p>
     * 
     * @param naturalASTNode
     *            the root node of the AST.
     * @return false
     */
    public final boolean visit(INaturalASTRootNode naturalASTNode)
    {
        MapParserTrace.writeASTNode("...visiting root node %s", naturalASTNode); //$NON-NLS-1$

        boolean visitChildren = false;

        // Initialize the visitor.
        // Visit the children of the root node depending on the result
        // of the initialization.
        // Terminate the visitor.

        setInitialized(false);

        // The flag is cleared before init, so the assertion below shows that this particular init
        // call set it.
        visitChildren = init(naturalASTNode);

        // Assertions only run with the -ea option. Without it, a wrong override goes undetected.
        assert initialized : Messages.MapASTVisitor_NotInitialized;

        if (visitChildren)
        {
            naturalASTNode.acceptChildren(this);
        }

        term(naturalASTNode);

        assert !initialized : Messages.MapASTVisitor_NotTerminated;

        // Children were already visited explicitly above. Returning false keeps them from being
        // visited a second time by the default traversal.
        return false;
    }

    @Override
    public NatMessages[] loadSource(String source) throws Exception
    {
        // The finally block runs even when parseSource throws. A partial AST is then still loaded
        // and tagged before the exception propagates.
        INaturalParserInternal naturalParser = model.getNaturalParser();

        INaturalParsedSource parsedSource = null;
        NatMessages[] messages = null;

        try
        {
            // Parse the map source.

            parsedSource = naturalParser.parseSource(source, null, null, model.getParserOptions());
        }
        finally
        {
            // Store the newly generated AST root node.

            astRoot = naturalParser.getNaturalASTRoot();

            // Load the map source into the map model.

            if (astRoot != null)
            {
                MapParserTrace.write("...loading map source"); //$NON-NLS-1$

                // accept dispatches to visit(INaturalASTRootNode), which runs init, the children
                // and term on this visitor. The model gets the AST tag only after that pass.
                astRoot.accept(this);

                // Attach the AST root node to the model.

                model.setTag("AST", astRoot); //$NON-NLS-1$
                MapParserTrace.writeASTNode("...AST root node: %s", astRoot); //$NON-NLS-1$
            }

            if (parsedSource != null)
            {

                // Store the messages generated from parsing the map source.

                messages = (NatMessages[]) parsedSource.getNaturalMessages();
            }
            else
            {
                // parsedSource is null here when parseSource threw or returned null. The map root,
                // if any, is then marked CRITICAL.
                MapParserTrace.write("...WARNING: Parser terminated abnormally, AST may be incomplete!"); //$NON-NLS-1$

                IHierarchyObject modelRoot = model.getRoot();

                // Set 'Critical' error status on the map.

                if (modelRoot != null)
                {
                    modelRoot.setErrorStatus(EErrorStatus.CRITICAL);
                }
            }
        }

        // Null whenever no parsed source was produced.
        return messages;
    }

    /**
     * Creates an element of the given type through the element factory of the map model.
     * 
     * @param <E>
     *            the type of the element to be created.
     * @param klass
     *            the class of the element to be created.
     * @return the element created, or null if the model has no element factory.
     */
    protected <E extends IPropertyAwareObject> E createElement(Class<E> klass)
    {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String msg = String.format("...creating model element: %s", klass.toString()); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
        }
        IMapModelElementFactory elementFactory = model.getElementFactory();
        if (elementFactory != null)
        {
            // Callers must handle null, which is returned when the model has no element factory.
            return elementFactory.createElement(klass);
        }
        else
        {
            return null;
        }
    }

    /**
     * The offset comparator for AST nodes.
     */
    protected static class OffsetComparator implements Comparator<INaturalASTNode>
    {
        /**
         * Compares two AST nodes and returns a flag indicating which one starts first.
         * 
         * @param o1
         *            the first object.
         * @param o2
         *            the second object.
         * @return a negative integer, zero, or a positive integer as the first argument is less
         *         than, equal to, or greater than the second.
         */
        @Override
        public int compare(INaturalASTNode o1, INaturalASTNode o2)
        {
            // Ascending by start offset, and nodes starting at the same offset compare equal.
            // Example: offsets 12 and 5 give 7, so the second node sorts first.
            return getOffset(o1) - getOffset(o2);
        }
    }

}
