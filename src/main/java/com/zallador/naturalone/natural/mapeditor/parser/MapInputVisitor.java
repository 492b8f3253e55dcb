package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.model.BoxDataField;
import com.zallador.naturalone.natural.mapeditor.model.BoxTextConstant;
import com.zallador.naturalone.natural.mapeditor.model.ColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.DataItem;
import com.zallador.naturalone.natural.mapeditor.model.DataItemList;
import com.zallador.naturalone.natural.mapeditor.model.Field;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.FieldAttributes;
import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapData;
import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.RadioButton;
import com.zallador.naturalone.natural.mapeditor.model.SelectionBox;
import com.zallador.naturalone.natural.mapeditor.model.TextConstant;
import com.zallador.naturalone.natural.mapeditor.model.ToggleButton;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IBoxDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IBoxTextConstant;
import com.zallador.naturalone.natural.mapeditor.model.internal.IColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTArrayIndicesNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterValueNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSystemVariableReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.internal.IDimensionReference;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstRepetitionString;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserGUIFieldDesc;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserRadioButtonDesc;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserSelectionBoxDesc;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserToggleButtonDesc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Core support class of the natural map parser representing the map input
 * statement visitor that visits the statements and generates map model elements
 * for the map input statement.
 */
public class MapInputVisitor extends MapIOVisitor {

    /**
     * Last field defined in the current statement; session parameters that follow are applied to
     * it. It is null after init and after a skipped array occurrence.
     */
    private IField field;

    /**
     * Array fields defined so far in this parse, looked up by name and use count to decide whether
     * later occurrences need processing.
     */
    private List<Field> arrays = new ArrayList<Field>();

    private boolean outlineMap;

    /**
     * Number of scalar and array fields defined, compared with the number of VCB comments to
     * detect an incompletely loaded map.
     */
    private int numDataFields;

    /**
     * Constructs a new instance.
     * 
     * @param mapModel
     *            the map model.
     * @param commentVisitor
     *            the cooperating comment visitor.
     */
    public MapInputVisitor(IMapModel mapModel,
            MapCommentVisitor commentVisitor) {
        super(mapModel, commentVisitor);
    }

    /**
     * Returns the field.
     * <p>
     * The field is the field last processed or <code>null</code> if no field
     * was processed.
     * 
     * @return the field.
     */
    protected IField getField() {
        return this.field;
    }

    /**
     * Sets the field.
     * 
     * @param field
     *            the field to set.
     */
    private void setField(IField field) {
        this.field = field;
    }

    @Override
    protected boolean init(INaturalASTRootNode naturalASTNode) {
        // State is reset for each root node so that fields, arrays, counts and the outline flag
        // never carry over from a previous parse.
        setField(null);
        this.arrays.clear();
        this.numDataFields = 0;
        setOutlineMap(false);
        return super.init(naturalASTNode);
    }

    @Override
    protected void processMainIOStatement(INaturalASTStatementNode naturalASTNode) {
        super.processMainIOStatement(naturalASTNode);
        List<INaturalASTCommentNode> comments = getCommentVisitor()
                .getComments();
        int vcbCount = 0;
        // The scan starts at this statement's comment node and runs to the end of the collected
        // comments. Every VCB comment from there on is compared with the fields defined so far.
        for (int i = getCommentVisitor().findCommentNode(naturalASTNode),
                iSize = comments.size(); i < iSize; i++) {
            INaturalASTCommentNode node = comments.get(i);
            String comment = getSource(node);
            if (isVariableControlBlock(comment)) {
                vcbCount++;
                // numDataFields is raised once per scalar or array field that gets through
                // defineField or defineArray without an exception. A field whose setup threw is
                // not counted, so one more VCB comment than counted fields marks the field list
                // CRITICAL. Only the first excess is logged, because of the break.
                if (vcbCount > this.numDataFields) {
                    IFieldList fields = getMap().getFieldList();
                    if (fields != null) {
                        fields.setErrorStatus(EErrorStatus.CRITICAL);
                        MapEditorLog.logMessage(
                                IStatus.ERROR,
                                String.format(
                                        Messages.MapInputVisitor_DataFieldsIncompletelyLoaded,
                                        getMap(), naturalASTNode.getStatement()));
                    }
                    break;
                }
            }
        }
    }

    public boolean visit(INaturalASTOperandNode node) {
        MapParserTrace.writeASTNode("visit operand node: %s", node); //$NON-NLS-1$
        if(! isInMainIOStatement()) {
            return true;
        }
        INaturalASTReferenceNode referenceNode = node.getReference();
        if (referenceNode == null) {
            return true;
        }
        INode parentNode = node.getParent();

        // Only scalar fields and text constants are added to the map here. Arrays are kept in the
        // arrays list instead, and session parameter operands only modify the current field.
        boolean addToMap = false;
        if(parentNode instanceof INaturalASTSessionParameterNode) {
            addSessionPararameterValue(node);
        } else if (referenceNode.isScalar()) {
            if (referenceNode instanceof INaturalASTIdentifierReferenceNode
                    || referenceNode instanceof INaturalASTSystemVariableReferenceNode) {
                addToMap = defineField(referenceNode);
            }
        } else if(referenceNode.isArray()) {
            if (referenceNode instanceof INaturalASTIdentifierReferenceNode) {
                defineArray((INaturalASTIdentifierReferenceNode) referenceNode);
            }
        } else if (referenceNode instanceof INaturalASTSimpleConstantReferenceNode) {
            addToMap = defineTextConstant((INaturalASTSimpleConstantReferenceNode) referenceNode);
        }

        // Children are visited after the field is defined so that session parameter values below
        // this operand are applied to getField(). The field is added to the map only afterwards,
        // with those attributes already set.
        node.acceptChildren(this);

        if (addToMap) {
            IMap map = getMap();
            IField field = getField();
            if (field != null) {
                try {
                    ((Map) map).add(field, false);
                } catch (MapModelInvalidInputException e) {
                    // field couldn't be appended
                    MapEditorLog.logException(e);
                }
            }
        }
        // False because the children were already visited explicitly above; returning true would
        // visit them twice.
        return false;
    }
    
    /*
     * Collects the session parameter values for all fields 
     */
    private void addSessionPararameterValue(INaturalASTOperandNode operandNode) {
        INode parentNode = operandNode.getParent();
        if(parentNode instanceof INaturalASTSessionParameterNode) {
            INaturalASTReferenceNode referenceNode = operandNode.getReference();   
            INaturalASTSessionParameterNode parmNode = (INaturalASTSessionParameterNode) parentNode;
            if((field instanceof DataField)) {        
                try {
                // HE operands fill the help routine first, then the help parameters, and any
                // further operands are appended with commas. Example: operands a, b, c give
                // routine a and parameters "b,c". Nothing is changed while the field still carries
                // the profile's default help.
                switch(parmNode.getParameterType()) {
                    case CV:
                        ((DataField)field).setCv(getCV(referenceNode));
                        break;
                    case HE:          
                        if(!isHelpDefaultSet((DataField)field)) {
                            if(((DataField)field).getHelpRoutine().length() == 0) {
                                ((DataField)field).setHelpRoutine(getHe(referenceNode));
                            } else if(((DataField)field).getHelpParameters().length() == 0) {
                                ((DataField)field).setHelpParameters(getHe(referenceNode));
                            } else {
                                ((DataField)field).setHelpParameters(((DataField)field).getHelpParameters() + "," + //$NON-NLS-1$
                                        getHe(referenceNode));
                            }
                        }
                        break;
                    default:
                        break;
                }
                } catch (MapModelInvalidInputException e) {
                    MapEditorLog.logException(e);
                }
            }
        }
    }
    
    /*
     * Collects the session parameter values for all fields 
     */
    public boolean visit(INaturalASTSessionParameterValueNode node) {
        IField field = getField();
        if (field != null) {
            INode parent = node.getParent();
            if (parent instanceof INaturalASTSessionParameterNode) {
                try {
                    INaturalASTSessionParameterNode sessionParameterNode = (INaturalASTSessionParameterNode) parent;
                    switch (sessionParameterNode.getParameterType()) {
                    case HE:
                        // Value nodes of HE only ever extend the help parameters, joined with
                        // commas. The help routine is filled only by the operand path in
                        // addSessionPararameterValue.
                        if ((field instanceof IDataField)
                                && !isHelpDefaultSet((IDataField) field)) {
                            if (((IDataField) field).getHelpParameters()
                                    .length() == 0) {
                                ((IDataField) field).setHelpParameters(getHeVal(node));
                            } else {
                                ((IDataField) field).setHelpParameters(((IDataField) field)
                                        .getHelpParameters() + "," + getHeVal(node)); //$NON-NLS-1$
                            }
                        }
                        break;
                    // For text constants only the first character of the AD value is kept. Data
                    // fields parse the whole value through their attributes.
                    case AD:
                        if (field instanceof ITextConstant) {
                            IFieldAttributes att = ((ITextConstant) field).getAtt();
                            att.setRepresentation(getAD(node));
                        } else if (field instanceof IDataField) {
                            FieldAttributes att = ((DataField) field).getAttributes();
                            att.fromSource(node.getValue());
                        }
                        break;
                    case CD:
                        if (field instanceof ITextConstant) {
                            IColorDefinition cd = ((ITextConstant) field).getCd();
                            cd.setCd(getCD(node));
                        } else if (field instanceof IDataField) {
                            IColorDefinition cd = ((IDataField) field).getCd();
                            cd.setCd(getCD(node));
                        }
                        break;
                    case AL:
                        // Only MapModelInvalidInputException is caught in this method. A
                        // non-numeric AL, DL, FL or NL value propagates as NumberFormatException.
                        if (field instanceof IDataField) {
                            ((IDataField) field).setAl(Integer.parseInt(node
                                    .getValue()));
                        }
                        break;
                    case DF:
                        // The value must be non-empty; only its first character is stored.
                        if (field instanceof IDataField) {
                            ((IDataField) field).setDf(node.getValue()
                                    .charAt(0));
                        }
                        break;
                    case DL:
                        if (field instanceof IDataField) {
                            ((IDataField) field).setDl(Integer.parseInt(node
                                    .getValue()));
                        }
                        break;
                    case FL:
                        if (field instanceof IDataField) {
                            ((IDataField) field).setFl(Integer.parseInt(node
                                    .getValue()));
                        }
                        break;
                    case NL:
                        // The value is split at the map's decimal character into length and
                        // decimal places. Example: with '.' as the decimal character, "7.2" sets
                        // Nl to 7 and Nl_dp to 2, and "7" sets only Nl.
                        if (field instanceof IDataField) {
                            char dc = getMap().getDecimalCharacter();
                            int dcPos = node.getValue().indexOf(dc);
                            if (dcPos >= 0) {
                                ((IDataField) field).setNl(Integer
                                        .parseInt(node.getValue().substring(0,
                                                dcPos)));
                                ((IDataField) field).setNl_dp(Integer
                                        .parseInt(node.getValue().substring(
                                                dcPos + 1)));
                            } else {
                                ((IDataField) field).setNl(Integer.parseInt(node
                                        .getValue()));
                            }
                        }
                        break;
                    case EM:
                        if (field instanceof IDataField) {
                            ((IDataField) field).setEm(node.getValue());
                        }
                        break;
                    case PM:
                        if (field instanceof IDataField) {
                            ((IDataField) field).setPm(node.getValue()
                                    .charAt(0));
                        } else if (field instanceof IBoxTextConstant) {
                            ((IBoxTextConstant) field).setPm(node.getValue()
                                    .charAt(0));
                        }                            
                        break;
                    case DY:
                        if (field instanceof IDataField) {
                            ((IDataField) field).setDy(node.getValue());
                        }
                        break;
                    case ZP:
                        // The presence of ZP sets the flag; the value itself is not read.
                        if (field instanceof IDataField) {
                            ((IDataField) field).setZp(true);
                        }
                        break;
                    case SG:
                        // The presence of SG sets the flag; the value itself is not read.
                        if (field instanceof IDataField) {
                            ((IDataField) field).setSg(true);
                        }
                        break;
                    case BX:
                        if (field instanceof IBoxDataField) {
                            ((IBoxDataField) field).setBx(getBX(node));
                        } else if (field instanceof IBoxTextConstant) {
                            ((IBoxTextConstant) field).setBx(getBX(node));
                        }
                        break;
                    default:
                        break;
                    }
                } catch (MapModelInvalidInputException e) {
                    MapEditorLog.logException(e);
                }
            }
        }
       
        //the parameter values do not need to be visited again..
        return false;
    }
    
    /**
     * Returning false means any operands inside array indices never reach
     * visit(INaturalASTOperandNode), so subscripts are not defined as map fields.
     */
    public boolean visit(INaturalASTArrayIndicesNode node) {
        // the indices do not need to be visited again
        return false;
    }

    /*
     * Handles the definition of a map constant.
     *
     * @param node the constant point.
     * @return true, if successful.
     */
    private boolean defineTextConstant(INaturalASTSimpleConstantReferenceNode node) {
        boolean definitionCompleted = false;
        TextConstant field = null;
        // A constant with an AD or a BX session parameter becomes a box text constant and switches
        // the map to outlined.
        if (isBoxTextConstant(node)) {
            field = createElement(BoxTextConstant.class);
        } else {
            field = createElement(TextConstant.class);
        }
        if (field == null) {
            return definitionCompleted;
        }
        field.setModel(getModel());
        // first set the minimum length necessary for the text constant
        try {
            int minWidth = field.getMinWidth();
            field.setWidth(minWidth);
        } catch (MapModelInvalidInputException e) {
            assert false;
        }
        // now add the row and column
        try {
            field.setRow(getRow());
            field.setCol(getCol());

            String label;
            if (!node.isRepetitionChar()) {
                label = getLabel(node);
            } else {
                // A repetition constant's label is the value of its IConstRepetitionString rather
                // than the node's symbol.
                assert node.getConstValue() instanceof IConstRepetitionString : Messages.MapInputVisitor_ConstantRepetitionStringExpected;
                IConstRepetitionString repetitionString = (IConstRepetitionString) node
                        .getConstValue();
                label = repetitionString.getValue();
            }
            IMapModel model = getModel();
            ETextDirection textDirection = model.getTextDirection();
            // The label is reordered for the model's text direction before its display width is
            // measured, so the width fits the reordered text.
            label = BidiSegmentParser.reorderText(label, textDirection);
            int displayWidth =
                TextConstant.displayWidth(label, model.isJapaneseCodePage(), textDirection);
            field.setWidth(displayWidth);
            field.setLabel(label);
            definitionCompleted = true;
        } catch (MapModelInvalidInputException e) {
            MapEditorLog.logException(e);
        }

        // prepare for the next field
        setCol(getCol() + field.getWidth() + 1);

        if (field instanceof BoxTextConstant) {
            setOutlineMap(true);
        }
        
        // make the field available for processing session parameters
        setField(field);

        return definitionCompleted;
    }

    private boolean isBoxTextConstant(INode node) {
        return hasDefaultFieldRepresentation(node) || hasBoxAttribute(node);
    }
    
    private boolean hasBoxAttribute(INode node) {
        // Only the session parameter nodes directly under a session parameter root child of this
        // node are examined.
        for (INode child : node.getChildren()) {
            if (child instanceof INaturalASTSessionParameterRootNode) {
                for (INode child2 : child.getChildren()) {
                    if (child2 instanceof INaturalASTSessionParameterNode) {
                        INaturalASTSessionParameterNode parmNode = (INaturalASTSessionParameterNode)child2;
                        if(parmNode.getParameterType().equals(INaturalASTSessionParameterNode.ESessionParameter.BX)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    private boolean hasDefaultFieldRepresentation(INode node) {
        for (INode child : node.getChildren()) {
            if (child instanceof INaturalASTSessionParameterRootNode) {
                for (INode child2 : child.getChildren()) {
                    if (child2 instanceof INaturalASTSessionParameterNode) {
                        INaturalASTSessionParameterNode parmNode = (INaturalASTSessionParameterNode)child2;
                        if(parmNode.getParameterType().equals(INaturalASTSessionParameterNode.ESessionParameter.AD)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     * Handles the definition of a map field.
     *
     * @param node the identifier node.
     * @return true, if successful.
     */
    private boolean defineField(INaturalASTReferenceNode node) {
        boolean definitionCompleted = false;
        DataField field = createDataField(node);
        if (field == null) {
            return definitionCompleted;
        }
        field.setModel(getModel());
        // first set the minimum length necessary for the field
        try {
            int minWidth = field.getMinWidth();
            field.setWidth(minWidth);
        } catch (MapModelInvalidInputException ignored) {
            assert false;
        }
        // now add the row and column
        try {
            field.setRow(getRow());
            field.setCol(getCol());
            // The definition counts as complete only if an identifier has a symbol node or the
            // node is a system variable. An incomplete field is still counted, positioned and set
            // current, but it is not added to the map and keeps its data definition.
            if (node instanceof INaturalASTIdentifierReferenceNode) {
                INaturalASTSymbolFieldNode symbolNode =
                    (INaturalASTSymbolFieldNode) ((INaturalASTIdentifierReferenceNode) node).getSymbolNode();
                if (symbolNode != null) {
                    field.setName(symbolNode.getSymbol());
                    field.setFormatImmediate(symbolNode.getFormat());
                    field.setLengthImmediate((int) symbolNode.getLength());
                    switch (field.getFormat()) {
                    case NUMERIC:
                    case PACKED:
                        // Precision is taken only for numeric and packed formats.
                        field.setPrecisionImmediate(node.getLengthAfterDC());
                        break;
                    default:
                        break;
                    }
                    // handle GUI field attributes
                    setGUIFieldAttributes(node, field);
                    definitionCompleted = true;
                }
            } else if (node instanceof INaturalASTSystemVariableReferenceNode) {
                field.setName(node.getSymbol());
                field.setFormatImmediate(node.getFormat());
                field.setLengthImmediate((int) node.getLength());
                field.setPrecisionImmediate(node.getLengthAfterDC());
                FieldAttributes attributes = field.getAttributes();
                // System variable fields are given 'O' as their IO characteristics.
                attributes.setIoCharacteristics('O');
                definitionCompleted = true;
            }
            // now process the variable control block
            String vcb = getVariableControlBlock(node);
            if (vcb != null) {
                field.parseVariableControlBlock(vcb);
            } else {
                // there isn't any VCB present, this may be a valid constellation
                // use the size of the field if it is greater 1
                // the size otherwise defaults to 1
                int width = (int) node.getLength();
                if (width > 0) {
                    field.setWidth(width);
                }
            }
            // do some postprocessing
            if (definitionCompleted) {
                if(field instanceof RadioButton 
                        || field instanceof SelectionBox
                        || field instanceof ToggleButton) {
                    setGuiControls(true);
                }
                if (field instanceof BoxDataField) {
                    setOutlineMap(true);
                }
                //remove data definition that corresponds to the current field
                removeDataDefinition(field);
            }
            // count the number of data fields to detect an incompletely loaded
            // mapset
            this.numDataFields++;
        } catch (MapModelInvalidInputException e) {
            MapEditorLog.logException(e);
        }

        // make the field available for processing session parameters
        setField(field);

        return definitionCompleted;
    }

    /*
     * Creates a data field.
     *
     * @param node the identifier node.
     * @return the field or <code>null</code>, if a field for this node could
     * not be created.
     */
    private DataField createDataField(INaturalASTReferenceNode node) {
        DataField field = null;
        INode parent = node.getParent();
        // Returns null if the reference is not directly under an operand, or if a GUI field has a
        // type other than radio button, toggle button or selection box.
        if (parent instanceof INaturalASTOperandNode) {
            INaturalASTOperandNode operandNode = (INaturalASTOperandNode)parent;
            if (!operandNode.isGUIField()) {
                if (hasBoxAttribute(parent)) {
                    field = createElement(BoxDataField.class);
                } else {
                    field = createElement(DataField.class);
                }
            } else {
                INaturalParserGUIFieldDesc guiFieldDesc = operandNode.getGUIFieldDesc();
                switch (guiFieldDesc.getType()) {
                case RADIO_BUTTON:
                    field = createElement(RadioButton.class);
                    break;
                case TOGGLE_BUTTON:
                    field = createElement(ToggleButton.class);
                    break;
                case SELECTION_BOX:
                    field = createElement(SelectionBox.class);
                    break;
                default:
                    break;
                }
            }
        }
        return field;
    }

    /*
     * Sets GUI field attributes of a map field.
     *
     * @param node the identifier node.
     * @param field the field.
     */
    private void setGUIFieldAttributes(INaturalASTReferenceNode node, DataField field) {
        INode parent = node.getParent();
        if (parent instanceof INaturalASTOperandNode) {
            INaturalASTOperandNode operandNode = (INaturalASTOperandNode) parent;
            if (!operandNode.isGUIField()) {
                return;
            }
            INaturalParserGUIFieldDesc guiFieldDesc = operandNode.getGUIFieldDesc();
            int itemNumber = 0;
            IDataItem item = null;
            switch (guiFieldDesc.getType()) {
            case RADIO_BUTTON:
                INaturalParserRadioButtonDesc radioButtonDesc = (INaturalParserRadioButtonDesc) guiFieldDesc;
                INaturalASTOperandNode labelNode = radioButtonDesc.getName();
                item = doCreateAndFillItem(labelNode, field);
                ((RadioButton) field).setItem(item);
                break;
            case TOGGLE_BUTTON:
                INaturalParserToggleButtonDesc toggleButtonDesc = (INaturalParserToggleButtonDesc) guiFieldDesc;
                labelNode = toggleButtonDesc.getName();
                item = doCreateAndFillItem(labelNode, field);
                ((ToggleButton) field).setItem(item);
                break;
            case SELECTION_BOX:
                // Each selection box label becomes one data item, appended in source order.
                DataItemList items = ((SelectionBox) field).getItems();
                INaturalParserSelectionBoxDesc selectionBoxDesc = (INaturalParserSelectionBoxDesc) guiFieldDesc;
                for (INaturalASTOperandNode selectionBoxLabelNode : selectionBoxDesc.getItems()) {
                    item = doCreateAndFillItem(selectionBoxLabelNode, field);
                    itemNumber++;
                    items.add((DataItem) item);
                }
                break;
            default:
                break;
            }
        }
    }

    /*
     * Handles the definition of an array map field.
     *
     * @param node the identifier node.
     */
    private void defineArray(INaturalASTIdentifierReferenceNode node) {
        // will not test if an array with the same name already exists, etc.
        String adl = "";
        DataField field = createDataField(node);
        int useCount = 99;
        if (field == null) {
            return;
        }
        field.setModel(getModel());
        try {
            // get the array definition line
            adl = getArrayDefinitionLine(node, false);
            // now process the variable control block
            String vcb = getVariableControlBlock(node);
            // get the use count from the VCB
            if (vcb != null) {
                useCount = Integer.parseInt(vcb.substring(3, 5));
            }
            // determine whether this definition has to be processed; it is
            // always processed when having an ADL
            boolean processDefinition = adl != null ? true
                    : processArray(node, useCount);
            if (processDefinition) {
                // now add the row and column
                field.setRow(1);
                field.setCol(1);
                INaturalASTSymbolFieldNode symbolNode = (INaturalASTSymbolFieldNode) node.getSymbolNode();
                field.setName(symbolNode.getSymbol());
                field.setFormatImmediate(symbolNode.getFormat());
                field.setLengthImmediate((int) symbolNode.getLength());
                switch (field.getFormat()) {
                case NUMERIC:
                case PACKED:
                    field.setPrecisionImmediate(node.getLengthAfterDC());
                    break;
                default:
                    break;
                }
                // handle GUI field attributes
                setGUIFieldAttributes(node, field);
                // get the VCB from the source once more
                vcb = getVariableControlBlock(node);
                if (vcb != null) {
                    field.parseVariableControlBlock(vcb);
                } else {
                    // there isn't any VCB present, this may be a valid
                    // constellation
                    // use the size of the field if it is greater 1
                    // the size otherwise defaults to 1
                    int width = (int) node.getLength();
                    if (width > 0) {
                        field.setWidth(width);
                    }
                }

                int dimensions = node.getArrayDimension().getDimension();
                field.setDimensions(dimensions);
                FieldArrayManager manager = (FieldArrayManager) field
                        .getArrayManager();
                if (manager != null) {
                    // take the array definition from the ADL if present or
                    // generate it using the specified VCB
                    if (adl == null) {
                        // Without an ADL in the source, one is generated from the last collected
                        // array with the same name and use count. It stays null if no such array
                        // has a manager.
                        adl = generateArrayDefinitionLine(node, useCount);
                    }
                    if (adl != null) {
                        manager.parseArrayDefinitionLine(adl);
                    }
                    // parse the start value definition and set the first index
                    // accordingly
                    for (int i = 1; i <= dimensions; i++) {
                        String startValue = getStartValue(node, i);
                        if (startValue.length() > 0) {
                            manager.setStartValue(startValue, i);
                        }

                    }
                    // update the array element with the correct first indices
                    if (adl != null) {
                        int[] arrayIndex = MapArrayVisitor.getArrayIndex(node);
                        int elementIndex = manager
                                .getFieldElementIndex(arrayIndex);
                        if (elementIndex >= 0) {
                            FieldElement element = (FieldElement) manager
                                    .getElement(elementIndex);
                            if (element == null) {
                                element = (FieldElement) manager
                                        .findElement(arrayIndex);
                            }
                            if (element != null) {
                                // An element with a first index marks the array as already
                                // processed. Otherwise it is marked as still processing;
                                // processArray later promotes it once a first index is seen.
                                if (element.hasFirstIndex()) {
                                    field.setTag("ARRAY_PROCESSED",
                                            true);
                                } else {
                                    field.setTag("ARRAY_PROCESSING",
                                            true);
                                }
                            } else {
                                assert false;
                            }
                        }
                    }
                }
                // mark the field as an array definition
                // and make the array field available for processing session
                // parameters
                setField(field);
                addArrayField(field);
                // The field must already be in arrays and set as current before the parameter data
                // is adjusted and its matching data definition removed.
                boolean adapted = adaptArrayLowerBounds(field);
                if (adapted) {
                    String message = String.format(
                            Messages.MapInputVisitor_ArrayLowerBoundsAdaptedForField,
                            field.getName());
                    MapEditorLog.logMessage(IStatus.WARNING, message);

                    field.setTag("ARRAY_LOWER_BOUNDS_ADAPTED_TAG",
                            true);
                }

                removeDataDefinition(field);
            } else {
                // make sure that no session parameters get assigned to this
                // array field
                setField(null);
            }
            // Counted whether or not the definition was processed, so every array occurrence
            // matches one VCB comment in processMainIOStatement.
            this.numDataFields++;
        } catch (MapModelInvalidInputException e) {
            MapEditorLog.logException(e);
        }
    }

    /**
     * Adapt lower bounds of fields.
     *
     * @param field The field representing the array
     * @return <code>true</code>, if and only if at least one lower bound
     *         has been adapted.
     */
    private boolean adaptArrayLowerBounds(DataField field) {
        IMap map = getMap();
        boolean adapted = false;

        // Only fields of type DATA_AREA have their parameter data lower bounds adapted; all others
        // return false.
        if (!field.getType().equals(DataField.DataFieldType.DATA_AREA)) {
            return false;
        }
        // access to parameter data
        IMapDataSection parameterData = map
                .findDataSection(MapDataSection.DataType.PARAMETER_DATA);
        IMapData foundData = parameterData.findDataByName(field.getName());

        if (foundData != null) {
            int dimensions = field.getDimensions();
            if (dimensions > 0) {
                IFieldArrayManager manager = field.getArrayManager();
                if (manager != null) {
                    // Lower bounds are copied from the map field into the parameter data
                    // definition, not the other way round. Every dimension that differs is
                    // overwritten. Example: a field with lower bound 0 against data with lower
                    // bound 1 sets the data to 0 and returns true.
                    IFieldArrayDefinition dataArrayDef = foundData.getData()
                            .getArrayDef();

                    for (int i = 1; i <= dimensions; i++) {
                        try {
                            if (dataArrayDef.getLowerBounds(i) != manager
                                    .getLowerBounds(i)) {
                                dataArrayDef.setLowerBounds(
                                        manager.getLowerBounds(i), i);

                                adapted = true;
                            }
                        } catch (MapModelInvalidInputException ignored) {
                            assert false;
                        }
                    }

                }
            }
        }
        return adapted;
    }

    /*
     * Generates the array definition line for the specified field using the
     * variable control block and the use count.
     *
     * @param node the identifier node.
     * @param useCount the use count.
     * @return the generated line or <code>null</code> if it couldn't be
     * created.
     */
    private String generateArrayDefinitionLine(INaturalASTIdentifierReferenceNode node,
            int useCount) {
        String adl = null;
        INaturalASTSymbolFieldNode symbolNode = (INaturalASTSymbolFieldNode) node.getSymbolNode();
        String foundName = symbolNode.getSymbol();
        List<IDataField> lookupFields = getArrayFields(foundName, useCount);
        // If several collected arrays match, the line generated from the last one with a manager
        // is used.
        for (IDataField field : lookupFields) {
            FieldArrayManager manager = (FieldArrayManager) field
                    .getArrayManager();
            if (manager != null) {
                adl = manager.generateArrayDefinitionLine();
            }
        }
        return adl;
    }

    /*
     * Processes the array associated with the specified field and returns the
     * information, if this definition already has been processed or not.
     *
     * @param node the identifier node.
     * @param useCount the use count of the node from the VCB.
     * @return <code>true</code>, if the definition of this array must be
     * processed, otherwise <code>false</code>.
     */
    private boolean processArray(INaturalASTIdentifierReferenceNode node, int useCount) {
        String foundName = node.getSymbolNode().getSymbol();
        boolean process = false;
        // Any use count other than 1 returns false at once, so without an ADL such a definition is
        // never processed. Only use count 1 is compared against the arrays collected so far.
        if (useCount != 1) {
            // only definitions with a use count of 1 are looked up among the
            // collected array definitions
            return process;
        }
        List<IDataField> lookupFields = getArrayFields(foundName, useCount);
        for (IDataField field : lookupFields) {
            FieldArrayManager manager = (FieldArrayManager) field
                    .getArrayManager();
            if (manager == null) {
                continue;
            }
            int[] arrayIndex = MapArrayVisitor.getArrayIndex(node);
            int elementIndex = manager.getFieldElementIndex(arrayIndex);
            if (elementIndex < 0) {
                // array element not found, so ignore this array
                continue;
            }
            FieldElement element = (FieldElement) manager
                    .getElement(elementIndex);
            if (element == null) {
                element = (FieldElement) manager.findElement(arrayIndex);
            }
            if (element != null) {
                boolean hasFirstIndex = element.hasFirstIndex();
                boolean arrayProcessed = (Boolean) field.getTag(
                        "ARRAY_PROCESSED",
                        Boolean.valueOf(false));
                // process is computed before the PROCESSING-to-PROCESSED promotion below, so the
                // occurrence that performs the promotion still returns false. Only a later
                // occurrence sees ARRAY_PROCESSED and returns true. Example: the first definition
                // is tagged ARRAY_PROCESSING in defineArray; the next match with a first index
                // flips it to PROCESSED and returns false; the one after that returns true and
                // logs the missing array definition line.
                process = hasFirstIndex && arrayProcessed;
                // an array still being processed is marked as processed as
                // soon as its first index is present
                boolean arrayProcessing = (Boolean) field.getTag(
                        "ARRAY_PROCESSING",
                        Boolean.valueOf(false));
                if (hasFirstIndex && arrayProcessing) {
                    field.setTag("ARRAY_PROCESSING", false);
                    field.setTag("ARRAY_PROCESSED", true);
                }
                if (process) {
                    // as soon as the process flag is set we can break this
                    // processing
                    String message = String.format(
                            Messages.MapInputVisitor_ArrayDefinitionLineMissing,
                            foundName);
                    MapEditorLog.logMessage(IStatus.WARNING, message);
                    break;
                }
            } else {
                assert false;
            }
        }
        return process;
    }

    /*
     * Retrieves all array fields with the specified name and use count.
     *
     * @param name the name of the fields to be retrieved.
     * @param useCount the use count.
     */
    private List<IDataField> getArrayFields(String name, int useCount) {
        List<IDataField> fields = new ArrayList<IDataField>();
        for (Field lookup : this.arrays) {
            if (!(lookup instanceof DataField)) {
                continue;
            }
            DataField field = (DataField) lookup;
            // A field matches only if it is a DataField with the same name and exactly the given
            // use count.
            if (name.equals(field.getName())
                    && field.getUseCount() == useCount) {
                fields.add(field);
            }
        }
        return fields;
    }

    /*
     * Gets the text constant from the specified node.
     *
     * @param node the node.
     * @return the label.
     */
    private String getLabel(INaturalASTSimpleConstantReferenceNode node) {
        return node.getSymbol();
    }

    /*
     * Gets the AD value from the specified node.
     *
     * @param node the node.
     * @return the AD value.
     */
    private char getAD(INaturalASTSessionParameterValueNode node) {
        char ad = ' ';
        ad = node.getValue().charAt(0);
        return ad;
    }

    /*
     * Gets the CD value from the specified node.
     *
     * @param node the node.
     * @return the CD value.
     */
    private ColorDefinition.Color getCD(INaturalASTSessionParameterValueNode node) {
        // Any code other than the seven listed two-letter codes, case-sensitive, yields
        // CD_DEFAULT.
        ColorDefinition.Color cd = ColorDefinition.Color.CD_DEFAULT;
        if (node.getValue().equals("BL")) { //$NON-NLS-1$
            cd = ColorDefinition.Color.CD_BLUE;
        } else if (node.getValue().equals("GR")) { //$NON-NLS-1$
            cd = ColorDefinition.Color.CD_GREEN;
        } else if (node.getValue().equals("NE")) { //$NON-NLS-1$
            cd = ColorDefinition.Color.CD_NEUTRAL;
        } else if (node.getValue().equals("PI")) { //$NON-NLS-1$
            cd = ColorDefinition.Color.CD_PINK;
        } else if (node.getValue().equals("RE")) { //$NON-NLS-1$
            cd = ColorDefinition.Color.CD_RED;
        } else if (node.getValue().equals("TU")) { //$NON-NLS-1$
            cd = ColorDefinition.Color.CD_TURQUOISE;
        } else if (node.getValue().equals("YE")) { //$NON-NLS-1$
            cd = ColorDefinition.Color.CD_YELLOW;
        }
        return cd;
    }

    /*
     * Gets the CV value from the specified node.
     *
     * @param node the node.
     * @return the cv.
     */
    private String getCV(INaturalASTReferenceNode node) {
        return node.getSymbol();
    }

    /*
     * Gets the HE value from the specified node.
     *
     * @param node the node.
     * @return the HE value.
     */
    private String getHe(INaturalASTReferenceNode node) {
        String he = ""; //$NON-NLS-1$
        // Scalars give their symbol, arrays the image of their partition, constants their token
        // image, and anything else an empty string.
        if (node.isScalar()) {
            he = node.getSymbol();
        } else if (node.isArray()) {
            he = node.getPartition().getImage();
        } else if (node instanceof INaturalASTSimpleConstantReferenceNode) {
            INaturalASTSimpleConstantReferenceNode refNode = (INaturalASTSimpleConstantReferenceNode) node;
            he = refNode.getConstValue().getToken().getImage();
        }
        return he;
    }
    
    /*
     * Gets the HE value from the specified node.
     *
     * @param node the node.
     * @return the HE value.
     */
     private String getHeVal(INaturalASTSessionParameterValueNode node) {
         return node.getValue();
     }

    /*
     * Remove a data definition from the parameter data section which
     * corresponds to the given field.
     *
     * @param field the field.
     * @return <code>true</code>, if data definition could be removed;
     * otherwise, <code>false</code>.
     */
    private boolean removeDataDefinition(IField field) {
        boolean removed = false;
        IMap map = getMap();
        // Only data fields have a data definition to remove. A missing map or any other field type
        // returns false.
        if ((map == null) || !(field instanceof IDataField)) {
            return removed;
        }
        try {
            IMapDataSection parameterData = map
                    .findDataSection(MapDataSection.DataType.PARAMETER_DATA);
            // A probe data item is built with the field's name, format, precision, length and
            // array bounds. The parameter data section is searched for a definition matching it,
            // so a definition differing in any of these is kept.
            MapData data = createElement(MapData.class);
            if (data == null) {
                return false;
            }
            DataItem item = createElement(DataItem.class);
            if (item != null) {
                data.setModel(getModel());
                item.setModel(getModel());
                item.setItemType(DataItem.ItemType.ITEM_DATA_VARIABLE);
                item.setName(((IDataField) field).getName());
                item.setFormat(((IDataField) field).getFormat());
                item.setPrecisionImmediate(((IDataField) field).getPrecision());
                item.setLength(((IDataField) field).getLength());
                int dimensions = field.getDimensions();
                if (dimensions > 0) {
                    IFieldArrayManager manager = field.getArrayManager();
                    if (manager != null) {
                        item.getArrayDef().setDimensions(dimensions);
                        for (int i = 1; i <= dimensions; i++) {
                            item.getArrayDef().setLowerBoundsImmediate(
                                    manager.getLowerBounds(i), i);
                            item.getArrayDef().setUpperBoundsImmediate(
                                    manager.getUpperBounds(i), i);
                        }
                    }
                }
                data.setData(item);
                IMapData foundData = parameterData.findData(data);
                if (foundData != null) {
                    removed = parameterData.remove(foundData, true, false, null);
                }
            }
        } catch (MapModelInvalidInputException e) {
            MapEditorLog.logException(e);
        } catch (MapModelInvalidOperationException e) {
            // ignored
        }
        return removed;
    }

    /*
     * Gets the array fields collected so far.
     *
     * @return the array fields.
     */
    protected List<Field> getArrays() {
        return this.arrays;
    }

    /*
     * Adds the specified field to the array fields.
     *
     * @param field the field.
     * @return <code>true</code> (as specified by {@link Collection#add(Object)}
     */
    private boolean addArrayField(Field field) {
        return this.arrays.add(field);
    }

    /*
     * Returns the first index in the specified dimension.
     *
     * @param node the node.
     * @param dimension the dimension.
     * @return the first index in the specified dimension.
     */
    private String getStartValue(INaturalASTIdentifierReferenceNode node, int dimension) {
        String startValue = ""; //$NON-NLS-1$
        IDimensionReference dimensionReference = node.getArrayDimension()
                .getDimensionList().get(dimension - 1);
        if (dimensionReference.isLowerBoundAdditionExpression()) {
            IDimensionReference.NaturalAdditionExpression expression = dimensionReference
                    .getLowerBoundAdditionExpression();
            INaturalASTOperandNode operand = expression.getExpressionOp1();
            // The start value is the symbol of the first operand of the lower bound addition
            // expression. It is an empty string when there is none.
            startValue = operand.getReference().getSymbol();
        }
        return startValue;
    }

    /*
     * Returns if default help is set by comparing field attributes to the
     * profile attributes.
     * 
     * @param field map field
     * @return true, if the help routine and parameter is set to the value of
     * the profile definition
     */
    private boolean isHelpDefaultSet(IDataField field) {
        boolean bReturn = false;
        IMap map = getMap();
        if (map != null) {
            IMapProfile profile = getMap().getProfile();
            // True only when the profile enables default help, has a non-empty routine equal to
            // the field's routine, and, if it has parameters, the field's parameters equal them as
            // well. A null map gives false.
            if (profile.isHelpDefault()) {
                bReturn = profile.getHelpRoutine().length() > 0
                        && field.getHelpRoutine().equals(
                                profile.getHelpRoutine());
                if (bReturn) {
                    if (profile.getHelpParameters().length() > 0) {
                        bReturn &= field.getHelpParameters().equals(
                                profile.getHelpParameters());
                    }
                }
            }
        }
        return bReturn;
    }

    /**
     * Gets the value of the BX attribute from the specified node.
     * 
     * @param node the AST node.
     * @return the value of the BX attribute.
     */
    private String getBX(INaturalASTSessionParameterValueNode node) {
        StringBuffer bx = new StringBuffer();
        INode parent = node.getParent();
        int i=0;
        if (parent instanceof INaturalASTSessionParameterNode) {
            for (INode child : parent.getChildren()) {
                // the first two tokens are skipped
                if (child instanceof INaturalASTTokenNode) {
                    // The first two token children of the parameter node are skipped. The
                    // remaining token images are joined without separators and trimmed.
                    if(++i > 2) {
                        bx.append(((INaturalASTTokenNode)child).getTokenForPosition().getImage());    
                    }
                }                  
            }
        }
        return bx.toString().trim();
    }
    
    /**
     * Sets whether or not the map has to be outlined.
     * 
     * @param outlineMap <code>true</code> if the map has to be outlined;
     *            otherwise, <code>false</code>.
     */
    public void setOutlineMap(boolean outlineMap) {
        this.outlineMap = outlineMap;
    }

    /**
     * Returns whether or not the map has to be outlined.
     * 
     * @return <code>true</code> if the map has to be outlined; otherwise,
     *         <code>false</code>.
     * @see #setOutlineMap(boolean)
     */
    public boolean isOutlineMap() {
        return this.outlineMap;
    }
}
