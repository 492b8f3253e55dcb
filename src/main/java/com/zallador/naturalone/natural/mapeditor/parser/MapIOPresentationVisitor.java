/*
 * Tracks the screen column while walking the main INPUT or WRITE statement of a map, and reports
 * tab positions that would overlap fields. init first collects the source comments with a comment
 * visitor. It then decides from the parser mode whether a tab may land exactly on the current
 * column. Operand visits advance the column by each item's width, taken from a variable control
 * block comment for identifiers or from the display width for constants. Positioning visits then
 * compare the column before and after the move and notify the problem requester of an invalid tab.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.TextConstant;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTPositioningNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

/**
 * Visits the statements of INPUT and WRITE a map was used for.
 */
public class MapIOPresentationVisitor extends MapIOVisitor {

    /** interface for problem requesting */
    private IProblemRequester requestor = null;

    /** flag indicating that a tab position can be on the same place */
    private boolean zeroSpacingAllowed;

    /**
     * Constructor.
     * 
     * @param map the map
     * @param requestor a problem requester
     */
    public MapIOPresentationVisitor(IMapModel map, IProblemRequester requestor) {
        // The comment visitor is created per map model and run over the tree in init; operand
        // visits look up control block comments through it.
        super(map, new MapCommentVisitor(map));
        this.requestor = requestor;
        
        MapParserTrace.write("I/O presentation visitor created");
    }

    /**
     * @return Returns the requestor.
     */
    protected IProblemRequester getRequestor() {
        MapParserTrace.write("...getting problem requester");
        
        return requestor;
    }

    /**
     * @return Returns true if zero spacing is allowed.
     */
    public boolean isZeroSpacingAllowed() {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String out = String.format("...get zero spacing: %s",
                Boolean.toString(zeroSpacingAllowed)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }
        return zeroSpacingAllowed;
    }

    /**
     * @param zeroSpacingAllowed flag indicating if zero spacing is allowed.
     */
    protected void setZeroSpacingAllowed(boolean zeroSpacingAllowed) {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String out = String.format("...set zero spacing: %s",
                Boolean.toString(zeroSpacingAllowed)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }
        this.zeroSpacingAllowed = zeroSpacingAllowed;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.mapeditor.parser.MapIOVisitor#init()
     */
    @Override
    protected boolean init(INaturalASTRootNode naturalASTNode) {
        // Comments must be collected before traversal, because getVariableControlBlock searches
        // the comment visitor's list during operand visits.
        MapParserTrace.write("..start initialization of I/O presentation visitor");
        
        // get the comments
        naturalASTNode.accept(getCommentVisitor());

        // set flag for ZeroSpacing depending on the parser mode
        INaturalParserOptionsInternal parserOptions = getModel().getParserOptions();

        // The flag is only updated when parser options exist; otherwise it keeps its previous
        // value, false on a new instance.
        if (parserOptions != null) {
            EParserMode parserMode = getModel().getParserMode();
            // Zero spacing is allowed only in OPENSYSTEMS_MODE and ERROR_TOLERANT_MODE.
            setZeroSpacingAllowed(parserMode == EParserMode.OPENSYSTEMS_MODE
                || parserMode == EParserMode.ERROR_TOLERANT_MODE);
        }
        
        MapParserTrace.write("...finished initialization of I/O presentation visitor");

        return super.init(naturalASTNode);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor
     * #visit(com.zallador.naturalone.natural .parser.ast.internal.INaturalASTOperandNode)
     */
    public boolean visit(INaturalASTOperandNode naturalASTNode) {
        // Outside the main I/O statement, operands do not move the column.
        if (isInMainIOStatement()) {
            MapParserTrace.writeASTNode("...visiting operand node: %s", naturalASTNode);

            INaturalASTReferenceNode referenceNode = naturalASTNode.getReference();
            // -1 marks an unknown width and leaves the column unchanged, e.g. for an identifier
            // without a matching control block comment.
            int width = -1;
            if (referenceNode instanceof INaturalASTIdentifierReferenceNode) {
                String vcb = getVariableControlBlock(referenceNode);
                if (vcb != null) {
                    width = Integer.parseInt(vcb.substring(6, 9));
                }
            } else if (referenceNode instanceof INaturalASTSimpleConstantReferenceNode) {
                IMapModel model = getModel();
                // Constants use their display width, which depends on the model's code page and
                // text direction.
                width =
                    TextConstant.displayWidth(referenceNode.getSymbol(), model
                        .isJapaneseCodePage(), model.getTextDirection());
            }
            if (width != -1) {
                setCol(getCol() + width);
            }
        }
        // no further tree traversal required
        return false;
    }

    /*
     * (non-Javadoc)
     * @seecom.zallador.naturalone.natural.parser.ast.internal.
     * NaturalASTVisitor#visit(com.zallador.naturalone .parser.ast.internal.
     * INaturalASTPositioningNode)
     */
    public boolean visit(INaturalASTPositioningNode node) {
        // Position saved before the superclass applies the slash or nT move, so the check below
        // can compare old and new.
        int row = getRow();
        int col = getCol();

        MapParserTrace.writeASTNode("...visiting positioning node: %s", node);
        
        boolean result = super.visit(node);

        // Tab position on same position producing overlapping fields
        if (row == getRow() && col > Math.max(1, getCol() - (isZeroSpacingAllowed() ? 0 : 1))) {
            IPartition partition = node.getPartition();
            getRequestor().notifyProblem(IProblemRequester.KIND_ERROR,
                0, partition.getOffset(),
                partition.getLength(), Messages.MapIOPresentationVisitor_InvalidTabSetting);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor
     * #visit(com.zallador.naturalone.natural .parser.ast.internal.
     * INaturalASTSessionParameterRootNode)
     */
    public boolean visit(INaturalASTSessionParameterRootNode naturalASTNode) {
        MapParserTrace.writeASTNode("...visiting session parameter root node: %s", naturalASTNode);
        
        // Returning false keeps session parameter nodes out of the traversal, so they never change
        // the column.
        return false;
    }
}
