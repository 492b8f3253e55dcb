package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.DataItem;
import com.zallador.naturalone.natural.mapeditor.model.MapData;
import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.internal.IDimensionReference;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map UI visitor.
 * 
 * 
 */
public abstract class MapUIVisitor extends MapASTVisitor {
    private static String regexADL = "/\\*[ \\*\\$]A.*"; //$NON-NLS-1$
    private static Pattern patternADL = Pattern.compile(regexADL);

    private MapCommentVisitor commentVisitor;
    /**
     * Set to false by every init, so the flag only reflects the AST currently being processed.
     */
    private boolean guiControls;

    /**
     * Map UI visitor.
     * 
     * Map UI visitor is a base class for visitors initializing a {@link com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel IMapModel} that support GUI controls.
     * 
     * 
     * @param model
     *            map model to initialize
     * @param commentVisitor
     *            comment visitor
     */
    public MapUIVisitor(IMapModel model, MapCommentVisitor commentVisitor) {
        super(model);

        this.commentVisitor = commentVisitor;
        MapParserTrace.write("Map UI visitor created"); //$NON-NLS-1$
    }

    /**
     * Initialization of visitor for further processing.
     * 
     * @param root
     *            root AST node
     * 
     * @return <code>true</code>, continue with AST, <code>false</code>, no valid AST received
     */
    @Override
    protected boolean init(INaturalASTRootNode root) {
        // The flag is reset before super.init so a visitor reused for another AST does not keep
        // the result of the previous parse.
        setGuiControls(false);
        MapParserTrace.write("...initializing map UI visitor"); //$NON-NLS-1$
        return super.init(root);
    }

    /**
     * Returns the comment visitor.
     * 
     * @return comment visitor
     */
    public MapCommentVisitor getCommentVisitor() {
        MapParserTrace.write("...get comment visitor"); //$NON-NLS-1$
        return commentVisitor;
    }

    /**
     * Returns the source of a comment node from the start of the array definition line to the end
     * of that node, or null. At most two comment nodes are examined, starting at the index found
     * for the node. Null comes back when there are no comments, the index is past the list, the
     * validation section is reached, or no match sits at an accepted position.
     */
    String getArrayDefinitionLine(INaturalASTIdentifierReferenceNode node,
            boolean isSetKeyStatement) {
        List<INaturalASTCommentNode> list = commentVisitor.getComments();

        // Check if there are any comments at all
        if (list == null) {
            // A null list means no comments were collected, so there can be no array definition
            // line.
            return null;
        }

        // Get the index for the comment to the variable
        int index = commentVisitor.findCommentNode(node);

        if (index < list.size()) {
            // Do not try to find the line number with two comments, if we are
            // already at the last comment
            int repeat = index < list.size() - 1 ? 2 : 1;

            /*
             * Get the line number string from two comment nodes: The first one is the line number, if this statement is
             * in the same line where this comment node starts. The second one is the line number, if this statement is
             * not on the same line where the comment node starts, i.e., the comment node just before this statement is
             * the comment node of some other statement.
             */
            for (int n = index; n < index + repeat; n++) {
                String s = getSource(list.get(n));

                /*
                 * If within the same comment node the beginning of the validation section is reached, this comment
                 * cannot contain the array length line.
                 */
                if (s
                        .startsWith("* MAP2: VALIDATION *****************************************************")) { //$NON-NLS-1$
                    // Reaching the validation section ends the whole search, so the second node is
                    // not tried either.
                    return null;
                }

                // Find the beginning of the array definition line within the
                // comment node
                Matcher matcher = patternADL.matcher(s);
                if (matcher.find()) {
                    // Start of the array definition line
                    int start = matcher.start();

                    /*
                     * If the array definition line does not start at the beginning of the comment node line, i.e., the
                     * comment node belongs to the previous statement.
                     */
                    if (start > 0) {
                        // The first line ends at its first CR or LF, independent of the platform.
                        int offset = s.replace('\r', '\n').indexOf('\n');
                        /*
                         * If the comment node cannot be split even once, i.e., has no line separator, - there is enough
                         * space on the rest of the line for the comment in the first line with the array length line at
                         * the end - there will be no more array length line in the next comment
                         */
                        if (offset < 0) {
                            // A single-line node whose match is not at position 0 is skipped
                            // entirely, and the next node, if any, is tried.
                            continue;
                        }
                        /*
                         * Check whether the array length line begins in the first line of the comment, i.e., the
                         * matching array length line begins with the line separator. If the index of the start of the
                         * array length line is greater then the offset to line separator we have a match before a
                         * possible array length line. For example: O 1 /* ABC #I(1) /
                         */
                        if (start < offset) {
                            // Try to match, there might be another array length
                            // line in this
                            // comment node
                            if (!matcher.find()) {
                                // The only match was on the first line, so this node holds no
                                // usable array definition line.
                                return null;
                            }
                            start = matcher.start();
                        }
                    }

                    // Return from that point on to the end of the line
                    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
                        String message = String
                                .format("...get array definition line: %s", s.substring(start)); //$NON-NLS-1$
                        NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", //$NON-NLS-1$
                                message);
                    }
                    // SET KEY statements accept the match at any position, including 0.
                    if (isSetKeyStatement) {
                        // For a SET KEY statement: Find *#I(10) or *#LB
                        // In this case the index 0 is a valid index to further check for the array definition line
                        return s.substring(start);
                    }
                    else {
                        // If the array definition is followed by the statement
                        // the array does not have a dimension, e.g., *#LB(5)
                        // and array definitions begin with a "*" in normal case
                        // (not the SET KEY case).
                        if ((n == index) != (start == 0)) {
                            return s.substring(start);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Adds the item to the PARAMETER_DATA section, reusing an entry of the same name if one
     * exists. Returns that existing entry's item, or null when a new entry was created, so the
     * caller keeps its own item. The section is used without a null check, so the map must have
     * one.
     */
    private IDataItem addItemToParameterDataSection(IDataItem item, Object source) {
        // Create parameter data item element
        // We are collecting all parameter data, even those that are missing from the parameter profile.
        MapData pdaDataElement = createElement(MapData.class);
        // Both model references are set before the item is attached and added to the section.
        pdaDataElement.setModel(getModel());
        item.setModel(getModel());

        IMap map = getMap();
        // Add incomplete parameter profile item to parameter data section
        IMapDataSection pdaSection = map.findDataSection(MapDataSection.DataType.PARAMETER_DATA);

        pdaDataElement.setData(item);

        // For a duplicate name, the existing element is passed to add instead of a second element.
        IMapData existingPDAElement = pdaSection.findDataByName(item.getName());
        try {
            ((MapDataSection) pdaSection)
                    .add(existingPDAElement != null ? existingPDAElement : pdaDataElement, true,
                            source);
        }
        catch (MapModelInvalidInputException e) {
            // ignored
        }
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String message = String
                    .format("...add item to PDA section: %s %s", item.toSource(), //$NON-NLS-1$
                            existingPDAElement != null ? existingPDAElement.getData().toSource() : null);
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", message); //$NON-NLS-1$
        }

        return existingPDAElement != null ? existingPDAElement.getData() : null;
    }

    /**
     * Create and fill data item.
     * 
     * @param operand
     *            operand to initialize data item
     * @param source
     *            source node to link new data item
     * 
     * @return new data item
     */
    protected IDataItem doCreateAndFillItem(INaturalASTOperandNode operand, Object source) {
        // With a null operand, reference or symbol, an empty DataItem is returned and nothing is
        // added to the parameter data section.
        IDataItem item = (IDataItem) createElement(DataItem.class);

        if (operand != null) {
            INaturalASTReferenceNode referenceNode = operand.getReference();
            if (referenceNode != null) {
                String mapName = referenceNode.getSymbol();
                if (mapName != null) {
                    // The name is given a priori as is. It could be a local or
                    // global
                    // variable not occurring in the DDL. All we know here is
                    // that there
                    // is a variable being referenced. In this case we don't
                    // know its type.
                    if (referenceNode.isScalar()) {
                        try {
                            item.setItemType(DataItem.ItemType.ITEM_DATA_VARIABLE);
                            item.setName(mapName);
                            item.setFormat(referenceNode.getFormat());
                            // The casts narrow the reported precision and length to int.
                            item.setPrecisionImmediate(referenceNode.getLengthAfterDC());
                            item.setLength((int) referenceNode.getLength());

                            IDataItem dataItem = addItemToParameterDataSection(item, source);
                            // If a parameter of the same name already exists, its item replaces
                            // this one, and the format and lengths just set are dropped.
                            item = dataItem != null ? dataItem : item;
                        }
                        catch (MapModelInvalidInputException e) {
                            // With assertions disabled the exception is ignored and a partly
                            // filled item is returned.
                            assert false;
                        }
                    }
                    else if (operand.getReference().isArray()) {
                        try {
                            item.setItemType(DataItem.ItemType.ITEM_DATA_VARIABLE);
                            item.setName(mapName);
                            item.setFormat(referenceNode.getFormat());
                            item.setPrecisionImmediate(referenceNode.getLengthAfterDC());
                            item.setLength((int) referenceNode.getLength());

                            // Set the array definition if the Natural variable
                            // was defined as an array
                            int arrayDimension = referenceNode.getArrayDimension().getDimension();
                            if (arrayDimension > 0) {
                                item.getArrayDef().setDimensions(arrayDimension);
                                // Bound indices are 1-based: the first dimension is set with i =
                                // 1.
                                int i = 1;
                                for (IDimensionReference dimensionRef : referenceNode
                                        .getArrayDimension().getDimensionList()) {
                                    item.getArrayDef().setLowerBoundsImmediate(
                                            dimensionRef.getLowerBound(), i);
                                    item.getArrayDef().setUpperBoundsImmediate(
                                            dimensionRef.getUpperBound(), i);
                                    i++;
                                }
                            }

                            IDataItem dataItem = addItemToParameterDataSection(item, source);
                            item = dataItem != null ? dataItem : item;
                        }
                        catch (MapModelInvalidInputException e) {
                            assert false;
                        }
                    }
                    else // it has to be a constant
                    {
                        try {
                            item.setItemType(DataItem.ItemType.ITEM_CONSTANT);
                            item.setName(mapName);
                        }
                        catch (MapModelInvalidInputException e) {
                            assert false;
                        }
                    }
                }
            }
        }
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String message = String.format("...do create and fill item: %s", item.toSource()); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", message); //$NON-NLS-1$
        }

        return item;
    }

    /**
     * Returns the GUI control information.
     * 
     * @return <code>true</code>, map contains GUI controls, <code>false</code>, map does not contain GUI controls
     */
    protected boolean isGuiControls() {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String message = String.format("...is GUI control: %s", Boolean.toString(guiControls)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", message); //$NON-NLS-1$
        }
        return guiControls;
    }

    /**
     * Set GUI controls.
     * 
     * @param guiControls
     *            <code>true</code>, map contains GUI controls, <code>false</code>, map does not contain GUI controls
     */
    protected void setGuiControls(boolean guiControls) {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String message = String.format("...set GUI control: %s", Boolean.toString(guiControls)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", message); //$NON-NLS-1$
        }
        this.guiControls = guiControls;
    }
}
