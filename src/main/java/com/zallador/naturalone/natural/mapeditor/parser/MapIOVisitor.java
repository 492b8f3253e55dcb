package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTPositioningNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementInputNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementWriteNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSubClauseNode;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Visits the INPUT and WRITE statements of a map. If a class is derived from this class it has to
 * stop the recursive traversal via its boolean return value.
 */
public abstract class MapIOVisitor extends MapUIVisitor {

    /** current row */
    private int row;

    /** current column */
    private int col;

    /** flag indicating that the symbol has already been visited */
    private boolean visited;

    /** flag indicating that we are processing the main I/O statement */
    private boolean inMainIOStatement;

    private static String regexVCB = "/\\*\\.[0-9]{2}[DSUV ][0-9]{3}.*"; //$NON-NLS-1$
    private static Pattern patternVCB = Pattern.compile(regexVCB);

    /**
     * Constructor
     * 
     * @param map the map the editor operates on
     */
    public MapIOVisitor(IMapModel map, MapCommentVisitor commentVisitor) {
        super(map, commentVisitor);
        
        MapParserTrace.write("I/O visitor created");
    }

    /**
     * @return Returns the row.
     */
    protected int getRow() {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String out = String.format("...get map row: %d", Integer.valueOf(row)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }
        return row;
    }

    /**
     * @param row The row to set.
     */
    protected void setRow(int row) {
        this.row = row;
    }

    /**
     * @return Returns the col.
     */
    protected int getCol() {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String out = String.format("...get map col: %d", Integer.valueOf(col)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }
        return col;
    }

    /**
     * @param col The col to set.
     */
    protected void setCol(int col) {
        this.col = col;
    }

    /**
     * @return Returns the visited.
     */
    protected boolean isVisited() {
        return visited;
    }

    /**
     * @param visited The visited to set.
     */
    private void setVisited(boolean visited) {
        this.visited = visited;
    }

    /**
     * @return Returns the inMainIOStatement.
     */
    protected boolean isInMainIOStatement() {
        return inMainIOStatement;
    }

    /**
     * @param inMainIOStatement The inMainIOStatement to set.
     */
    private void setInMainIOStatement(boolean inMainIOStatement) {
        this.inMainIOStatement = inMainIOStatement;
    }

    /**
     * Initialize the visitor.
     */
    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.mapeditor.parser.MapUIVisitor#init()
     */
    @Override
    protected boolean init(INaturalASTRootNode naturalASTNode) {
        MapParserTrace.write("...start initialization of I/O visitor");

        // initialize the map position with 1/1, since row/col of map field is one based
        setRow(1);
        setCol(1);

        // has not been visited before
        setVisited(false);
        setInMainIOStatement(false);
        
        MapParserTrace.write("...finished initialization of I/O visitor");

        return super.init(naturalASTNode);
    }

    /**
     * Returns whether the comment is a variable control block.
     * 
     * @param comment the comment to check
     * @return true if a variable control block
     */
    protected static boolean isVariableControlBlock(String comment) {
        // The comment must not be null. The match has to start at the first character, so the
        // pattern found later in the comment does not count.
        Matcher matcher = patternVCB.matcher(comment);
        boolean result = matcher.find() && matcher.start() == 0;

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String out =
                String.format("...is variable control block: %s: %s", comment,
                    Boolean.valueOf(result)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }

        return result;
    }

    protected String getVariableControlBlock(INaturalASTReferenceNode node) {
        // An index at or beyond the list size means no comment belongs to the node.
        List<INaturalASTCommentNode> comments = getCommentVisitor().getComments();
        int found = getCommentVisitor().findCommentNode(node);
        if (found < comments.size()) {
            String comment = getSource(comments.get(found));

            if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
                String out = String.format("...found comment: %s", comment); //$NON-NLS-1$
                NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
            }

            // A comment that doesn't match the control block pattern yields null, like a missing
            // comment.
            if (MapIOVisitor.isVariableControlBlock(comment)) {
                return comment;
            }
        }
        return null;
    }

    /**
     * Returns whether the comment is an array definition line.
     * 
     * @param comment the comment to check
     * @return true if the comment describes an array definition
     */
    protected static boolean isArrayDefinitionLine(String comment) {
        // Uses the same pattern and test as isVariableControlBlock, so both return the same result
        // for any comment.
        Matcher matcher = patternVCB.matcher(comment);
        boolean result = matcher.find() && matcher.start() == 0;

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String out =
                String.format("...is array definition line: %s",
                    Boolean.toString(result)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Visits the nodes in an I/O statement. Returns the result of {@link #isInMainIOStatement()} to
     * traverse the tree deeper.
     * 
     * @param naturalASTNode the node to visit
     * @return flag indicating that we want to visit the children of this node
     * @see com.zallador.naturalone .natural.parser.ast.internal.NaturalASTVisitor#visit
     *      (com.zallador.naturalone. natural.parser.ast.internal.INaturalASTNode)
     */
    public boolean visit(INaturalASTNode naturalASTNode) {
        MapParserTrace.writeASTNode("...visiting node: %s", naturalASTNode);
        
        // Generic nodes are descended into only inside the main I/O statement; elsewhere their
        // subtree is skipped.
        return isInMainIOStatement();
    }

    /*
     * (non-Javadoc)
     * @seecom.zallador.naturalone.natural.parser.ast.internal.
     * NaturalASTVisitor#visit(com.zallador.naturalone .parser.ast.internal.
     * INaturalASTSubClauseNode)
     */
    public boolean visit(INaturalASTSubClauseNode naturalASTNode) {
        MapParserTrace.writeASTNode("...visiting subclause node: %s", naturalASTNode);

        // don't visit the nodes of sub clauses
        return false;
    }

    /*
     * (non-Javadoc)
     * @seecom.zallador.naturalone.natural.parser.ast.internal.
     * NaturalASTVisitor#visit(com.zallador.naturalone .parser.ast.internal.
     * INaturalASTStatementRulevarNode)
     */
    public boolean visit(INaturalASTStatementRulevarNode naturalASTNode) {
        MapParserTrace.writeASTNode("...visiting statement RULEVAR node: %s", naturalASTNode);
        
        // Once a RULEVAR statement has been seen, later INPUT and WRITE statements are no longer
        // processed until init runs again.
        setVisited(true);
        return super.visit(naturalASTNode);
    }

    /**
     * Visits the nodes for positioning. Returns <code>false</code> to traverse the tree not deeper.
     * 
     * @param node the node to visit
     * @return <code>false</code>
     * @see com.zallador.naturalone .natural.parser.ast.internal.NaturalASTVisitor#visit
     *      (com.zallador.naturalone. natural.parser.ast.internal.INaturalASTPositioningNode)
     */
    public boolean visit(INaturalASTPositioningNode node) {
        MapParserTrace.writeASTNode("...visiting positioning node: %s", node);
        
        switch (node.getPositioningType()) {
        case SLASH:
            // A slash moves down by its repetition factor and back to column 1, e.g. row 3 with
            // factor 2 goes to row 5.
            setRow(getRow() + node.getRepetitionFactor());
            setCol(1);
            break;
        case nT:
            // nT sets the column absolutely and leaves the row as it is.
            setCol(node.getPrintPosition());
            break;
        default:
            // ignore for now
        }

        // don't visit further nodes
        return false;
    }

    /**
     * Process main I/O statement.
     * 
     * @param naturalASTNode the related statement
     */
    protected void processMainIOStatement(INaturalASTStatementNode naturalASTNode) {
        // Children are visited with this visitor while inMainIOStatement is true, so
        // visit(INaturalASTNode) descends into them.
        MapParserTrace.writeASTNode("...processing main I/O statement: %s", naturalASTNode);
        
        // this node is good for visit, go deeper
        naturalASTNode.acceptChildren(this);
    }

    /**
     * Only the INPUT statement with main map operand gets visited.
     * 
     * @param naturalASTNode the node to visit
     * @return <code>false</code>
     */
    public boolean visit(INaturalASTStatementInputNode naturalASTNode) {
        // Only an INPUT without a map operand is processed, and only before RULEVAR. visited is
        // not set here, so each such statement continues from the current row and column. The flag
        // is set just for the duration of the processing.
        MapParserTrace.writeASTNode("...visiting statement INPUT node: %s", naturalASTNode);

        // is the main map operand used ?
        if (!naturalASTNode.isUsingMap() && !isVisited()) {
            setInMainIOStatement(true);
            processMainIOStatement(naturalASTNode);
            setInMainIOStatement(false);
        }

        // don't visit further nodes
        return false;
    }

    /**
     * Only WRITE statement with main map operand gets visited.
     * 
     * @param naturalASTNode the node to visit
     * @return <code>false</code>
     */
    public boolean visit(INaturalASTStatementWriteNode naturalASTNode) {
        MapParserTrace.writeASTNode("...visiting statement WRITE node: %s", naturalASTNode);

        // Like INPUT, a WRITE is processed only when it does not use a map operand.
        if (!naturalASTNode.isUsingMap() && !isVisited()) {
            setInMainIOStatement(true);
            processMainIOStatement(naturalASTNode);
            setInMainIOStatement(false);
        }

        // don't visit further nodes
        return false;
    }
}
