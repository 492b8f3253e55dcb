package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.DataItem;
import com.zallador.naturalone.natural.mapeditor.model.MapData;
import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.PredictDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstValue;

import org.eclipse.core.runtime.IStatus;

import java.util.List;

/**
 * This class provides methods to collect data from DEFINE DATA statement of a program and all its subelements.
 * <p>
 * Stand alone means that the map data visitor is fed with a Natural AST outside the parser editor.
 */
public class MapDataVisitor extends MapASTVisitor
{

  private MapDataSection dataSection;
  private boolean standalone;
  private boolean visited;
  private boolean inMainDDStatement;
  private boolean ignoreDuplicates;
  private IMapModel model;
  protected long threadID;
  private boolean saveModified;

  /** This member describes the default value for the PE field occurrences */
  private static final int DEFAULT_OCC_PE = 99;

  /** This member describes the default value for the MU field occurrences */
  private static final int DEFAULT_OCC_MU = 191;

  /** This member describes the closing bracket of an INIT clause for array fields. */
  private static final String CLOSING_BRACKET = ")"; //$NON-NLS-1$

  /** This member describes the end of an INIT clause for array fields. */
  private static final String INIT_END = ">"; //$NON-NLS-1$

  /** This member describes the name of the box field. */
  private static final String BOX_FIELD_NAME = "BOX"; //$NON-NLS-1$

  /** This member describes the name of the Kapri field. */
  private static final String KAPRI_FIELD_NAME = "KAPRI"; //$NON-NLS-1$
  
  /**
   * This constructor initializes the Map Data Visitor. This constructor is for use by the Map Editor parser only.
   * 
   * @param model
   *        the parsed map model
   */
  public MapDataVisitor(IMapModel model)
  {
    // The editor-internal constructor always runs outside stand alone mode.
    this(model, false);
    MapParserTrace.write("Map data visitor created"); //$NON-NLS-1$
  }

  /**
   * This constructor initializes the Map Data Visitor. It requires an external Natural AST as data source.
   * <p>
   * This applies when the Natural Parser is used outside the Map Editor. The Map Editor in this case must run in stand alone mode.
   * 
   * @param model
   *        the map model
   * @param standalone
   *        true if map editor runs in stand alone mode
   */
  public MapDataVisitor(IMapModel model, boolean standalone)
  {
    // The public constructors always ignore duplicates; only subclasses can turn that off.
    this(model, standalone, true); 
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("Map data visitor created. Standalone: %s", Boolean.toString(standalone)); //$NON-NLS-1$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
  }

  /**
   * This constructor initializes the Map Data Visitor.
   * 
   * @param model
   *        the map model
   * @param standalone
   *        true if map editor runs in stand alone mode
   * @param ignoreDuplicates
   *        true if duplicates shall be ignored
   */
  protected MapDataVisitor(IMapModel model, boolean standalone, boolean ignoreDuplicates)
  {
    super(model);
    this.standalone = standalone;
    this.ignoreDuplicates = ignoreDuplicates;
    this.model = model;
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("Map data visitor created. Standalone: %s ignoreDuplicates: %s", Boolean.toString(standalone), Boolean.toString(ignoreDuplicates)); //$NON-NLS-1$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
  }

  /**
   * This method returns the data section to be processed.
   * 
   * @return the data section to be processed
   */
  protected IMapDataSection getDataSection()
  {
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("...get data section: %s", dataSection != null ? dataSection.toString() : ""); //$NON-NLS-1$ //$NON-NLS-2$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
    return dataSection;
  }

  /**
   * This method sets the data section to be processed.
   * 
   * @param mapDataSection
   *        the data section to be processed
   */
  private void setDataSection(IMapDataSection mapDataSection)
  {
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("...set data section: %s", dataSection != null ? dataSection.toString() : ""); //$NON-NLS-1$ //$NON-NLS-2$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
    // The section must be a MapDataSection or null; any other implementation fails the cast.
    dataSection = (MapDataSection) mapDataSection;
  }

  /**
   * This method returns whether the map data visiting is done or not.
   * 
   * @return true if the map data visiting is done
   */
  protected boolean isVisited()
  {
    return this.visited;
  }

  /**
   * This method sets whether the map data visiting is done or not.
   * 
   * @param visited
   *        true if the map data visiting is done
   */
  private void setVisited(boolean visited)
  {
    this.visited = visited;
  }

  /**
   * This method returns whether the visitor has reached the main DEFINE DATA statement or not.
   * 
   * @return true if the main DD statement is being processed
   */
  protected boolean isInMainDDStatement()
  {
    return this.inMainDDStatement;
  }

  /**
   * This method sets whether the map data visitor is in the main DEFINE DATA statement or not.
   * 
   * @param inMainDDStatement
   *        true if the MapDataVisitor is in the main DEFINE DATA statement
   */
  private void setInMainDDStatement(boolean inMainDDStatement)
  {
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("... set in main DEFINE DATA statement: %s", Boolean.toString(inMainDDStatement)); //$NON-NLS-1$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
    this.inMainDDStatement = inMainDDStatement;
  }

  /**
   * This method initializes the map data visitor.
   * 
   * @param naturalASTNode
   *        the AST node to process
   * @return
   *         the result of the initialization of the super class.
   */
  @Override
  protected boolean init(INaturalASTRootNode naturalASTNode)
  {
    MapParserTrace.write("...initialization of data visitor"); //$NON-NLS-1$
    // Resetting these fields lets one visitor instance be reused across parses.
    setDataSection(null);
    setVisited(false);
    setInMainDDStatement(false);
    MapParserTrace.write("...finished initialization of data visitor"); //$NON-NLS-1$
    return super.init(naturalASTNode);
  }

  /**
   * This method processes the {@see INaturalASTStatementRulevarNode}.
   * 
   * @param naturalASTNode
   *        the AST node to process
   * @return
   *         false cause there is no need to process deeper in the AST.
   */
  @Override
  public boolean visit(INaturalASTStatementRulevarNode naturalASTNode)
  {
    MapParserTrace.writeASTNode("...visiting statement RULEVAR node: %s", naturalASTNode); //$NON-NLS-1$
    // A RULEVAR statement also marks the visit done, so a DEFINE DATA statement visited after it
    // is ignored.
    setVisited(true);
    return false;
  }

  /**
   * This method processes the data section and all its subelements.
   * 
   * @param naturalASTNode
   *        the AST node to process
   */
  private void processDataSection(INaturalASTNode naturalASTNode)
  {
    IMapDataSection section = dataSection;
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("...start processing of data section: %s", dataSection != null ? dataSection.toSource() : ""); //$NON-NLS-1$ //$NON-NLS-2$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
    // With no target section the children are not visited at all, so no definitions are collected.
    if (section != null)
    {
      doDefineDataPreProcessing();
      naturalASTNode.acceptChildren(this);
      doDefineDataPostProcessing(naturalASTNode);
      if (naturalASTNode.isError())
      {
        // Errors in a section are CRITICAL unless the visitor runs stand alone, where they are
        // only ERROR.
        section.setErrorStatus(isStandalone() ? EErrorStatus.ERROR : EErrorStatus.CRITICAL);
      }
    }
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("...finished processing data section: %s", dataSection != null ? dataSection.toSource() : ""); //$NON-NLS-1$ //$NON-NLS-2$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
  }

  /**
   * This method processes the {@see INaturalASTLocalNode}.
   * 
   * @param naturalASTNode
   *        the AST node to process
   * @return
   *         false, all includes are processed automatically by {@see acceptChildren}.
   */
  public boolean visit(INaturalASTLocalNode naturalASTNode)
  {
    MapParserTrace.writeASTNode("...visiting LOCAL node: %s", naturalASTNode); //$NON-NLS-1$
    // LOCAL data is only taken from the main DEFINE DATA statement. PARAMETER, GLOBAL and
    // INDEPENDENT nodes are processed wherever they are visited.
    if (isInMainDDStatement())
    {
      IMap map = getMap();
      // Without a map the section set earlier stays current and is processed instead.
      if (map != null)
      {
        setDataSection(map.findDataSection(MapDataSection.DataType.LOCAL_DATA));
      }
      processDataSection(naturalASTNode);
    }
    MapParserTrace.write("...visiting LOCAL node finished"); //$NON-NLS-1$
    return false;
  }

  /**
   * This method processes the {@see INaturalASTParameterNode}.
   * 
   * @param naturalASTNode
   *        the AST node to process
   * @return
   *         false, all includes are processed automatically by {@see acceptChildren}.
   */
  public boolean visit(INaturalASTParameterNode naturalASTNode)
  {
    MapParserTrace.writeASTNode("...visiting PARAMETER node: %s", naturalASTNode); //$NON-NLS-1$
    IMap map = getMap();
    if (map != null)
    {
      setDataSection(map.findDataSection(MapDataSection.DataType.PARAMETER_DATA));
    }
    processDataSection(naturalASTNode);
    MapParserTrace.write("...visiting PARAMETER node finished"); //$NON-NLS-1$
    return false;
  }

  /**
   * This method processes the {@see INaturalASTGlobalNode}.
   * 
   * @param naturalASTNode
   *        the AST node to process
   * @return
   *         false, all includes are processed automatically by {@see acceptChildren}.
   */
  public boolean visit(INaturalASTGlobalNode naturalASTNode)
  {
    MapParserTrace.writeASTNode("...visiting GLOBAL node: %s", naturalASTNode); //$NON-NLS-1$
    IMap map = getMap();
    if (map != null)
    {
      setDataSection(map.findDataSection(MapDataSection.DataType.PARAMETER_DATA));
    }
    processDataSection(naturalASTNode);
    MapParserTrace.write("...visiting GLOBAL node finished"); //$NON-NLS-1$
    return false;
  }

  /**
   * This method processes the {@see INaturalASTIndependentNode}.
   * 
   * @param naturalASTNode
   *        the AST node to process
   * @return
   *         false, all includes are processed automatically by {@see acceptChildren}.
   */
  public boolean visit(INaturalASTIndependentNode naturalASTNode)
  {
    MapParserTrace.writeASTNode("...visiting INDEPENDENT node: %s", naturalASTNode); //$NON-NLS-1$
    IMap map = getMap();
    if (map != null)
    {
      setDataSection(map.findDataSection(MapDataSection.DataType.PARAMETER_DATA));
    }
    processDataSection(naturalASTNode);
    MapParserTrace.write("...visiting INDEPENDENT node finished"); //$NON-NLS-1$
    return false;
  }

  /**
   * This method processes the {@see INaturalASTStatementNode}.
   * <p>
   * Only the first DEFINE DATA statement is processed.
   * 
   * @param naturalASTNode
   *        the AST node to process
   * @return
   *         false, the children are already processed here.
   */
  @Override
  public boolean visit(INaturalASTStatementNode naturalASTNode)
  {
    // process only the DEFINE DATA statement
    if (naturalASTNode.getStatement() == EStatement.DEFINE_DATA && !isVisited())
    {
      MapParserTrace.writeASTNode("...visiting statement node: %s", naturalASTNode); //$NON-NLS-1$
      // The flag must be set before visiting children. LOCAL nodes and generic nodes only process
      // or descend while it is true.
      setInMainDDStatement(true);
      // Records which thread handled the main DEFINE DATA statement.
      threadID = Thread.currentThread().getId();
      naturalASTNode.acceptChildren(this);
      // In stand alone mode a CRITICAL status set during section processing is never downgraded.
      // Otherwise the section gets ERROR or NOERROR from the statement node.
      if (dataSection != null && isStandalone())
      {
        if (dataSection.getErrorStatus() != EErrorStatus.CRITICAL)
        {
          dataSection.setErrorStatus(naturalASTNode.isError() ? EErrorStatus.ERROR : EErrorStatus.NOERROR);
        }
      }
      else if (naturalASTNode.isError())
      {
        // Outside stand alone mode an erroneous DEFINE DATA marks the whole map CRITICAL and is
        // logged.
        getMap().setErrorStatus(EErrorStatus.CRITICAL);
        MapEditorLog.logMessage(IStatus.ERROR, String.format(Messages.MapDataVisitor_ErrantDataDefinitions, getMap()));
      }
      // Marking the visit done makes every later DEFINE DATA statement be skipped.
      setVisited(true);
      setInMainDDStatement(false);
      MapParserTrace.write("...visiting statement node finished"); //$NON-NLS-1$
    }
    return false;
  }

  /**
   * This method processes the {@see INaturalASTNode}.
   * <p>
   * Every tree element not covered yet are processed here.
   * 
   * @param naturalASTNode
   *        the AST node to process
   * @return
   *         true if processing is still in the main DEFINE DATA statement.
   */
  public boolean visit(INaturalASTNode naturalASTNode)
  {
    MapParserTrace.writeASTNode("...visiting node: %s", naturalASTNode); //$NON-NLS-1$
    // Generic nodes are descended into only while inside the main DEFINE DATA statement.
    return isInMainDDStatement();
  }

  /**
   * This method processes the {@see INaturalASTSymbolFieldNode}.
   * 
   * @param naturalASTNode
   *        the AST node to add as data definition
   * @return
   *         the result of the method of the super class.
   */
  @Override
  public boolean visit(INaturalASTSymbolFieldNode naturalASTNode)
  {
    MapParserTrace.writeASTNode("...visiting symbol field node: %s", naturalASTNode); //$NON-NLS-1$
    addDataDefinition(naturalASTNode);
    return super.visit(naturalASTNode);
  }

  /**
   * This method returns the init definition string for the 'KAPRI' or 'BOX' field.
   * 
   * @param naturalASTNode
   *        the RHS of the DEFINE DATA statement
   * @return
   *         the init definition string
   */
  private String getInitDefinition(INaturalASTSymbolFieldNode naturalASTNode)
  {
    // Concatenates the images of the token children, skipping ")", and of the simple constant
    // operands, then appends ">". The result is never empty: with no matching children it is ">".
    StringBuffer sb = new StringBuffer();
    String s = null;
    INaturalASTReferenceNode refNode;
    ITokenForEditor token;
    IConstValue constValue;
    INaturalASTTokenNode tokenNode;

    for (INode childNode : naturalASTNode.getChildren())
    {
      if (childNode instanceof INaturalASTTokenNode)
      {
        tokenNode = (INaturalASTTokenNode) childNode;
        token = tokenNode.getToken();
        s = token.getImage();
        if (s.equals(CLOSING_BRACKET))
        {
          continue;
        }
        sb.append(s);
      }
      else if (childNode instanceof INaturalASTOperandNode)
      {
        refNode = ((INaturalASTOperandNode) childNode).getReference();
        // Operands that are not simple constants add nothing to the INIT string.
        if (refNode instanceof INaturalASTSimpleConstantReferenceNode)
        {
          constValue = ((INaturalASTSimpleConstantReferenceNode) refNode).getConstValue();
          s = constValue.getToken().getImage();
          sb.append(s);
        }
      }
    }
    sb.append(INIT_END);
    return sb.toString();
  }

  /**
   * This method processes the {@see INaturalASTSymbolDDMFieldNode}.
   * 
   * @param naturalASTNode
   *        the AST node to add as data definition
   * @return
   *         the result of the method of the super class.
   */
  @Override
  public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode)
  {
    MapParserTrace.writeASTNode("...visiting DDM field node: %s", naturalASTNode); //$NON-NLS-1$
    addDataDefinition(naturalASTNode);
    return super.visit(naturalASTNode);
  }

  /**
   * This method adds a new data definition to the data section or updates an existing one.
   * 
   * @param node
   *        the AST node to add as data definition
   * @return
   *         the new or updated data definition
   */
  @SuppressWarnings("unchecked")
  protected MapData addDataDefinition(INaturalASTSymbolFieldNode node)
  {
    // No current section means no LOCAL or PARAMETER context, so the field is not recorded.
    if (dataSection == null)
    {
      return null;
    }

    // The tag may be absent, so it is checked for null before the unboxing cast; a missing tag
    // counts as false.
    boolean isImportFromDataArea = (model.getTag("IMPORT_VIEW_FIELD_FROM_DEFINE_DATA") != null && (Boolean) model.getTag("IMPORT_VIEW_FIELD_FROM_DEFINE_DATA")); //$NON-NLS-1$ //$NON-NLS-2$
    boolean isViewDefinition = node instanceof INaturalASTSymbolDDMFieldNode;

    MapData data = createElement(MapData.class);
    if (data == null)
    {
      return null;
    }

    DataItem item;
    if (!isViewDefinition)
    {
      item = createElement(DataItem.class);
    }
    else
    {
      item = createElement(PredictDataItem.class);
    }
    // If no item can be created, the empty data element is returned without being added to the
    // section.
    if (item == null)
    {
      return data;
    }

    IMapModel model = getModel();
    data.setModel(model);
    item.setModel(model);

    IMap map = getMap();

    // EDITED marks definitions that came from parsing. Pre-processing only marks these for
    // deletion, so definitions without it survive a re-parse.
    data.setTag("EDITED", true); //$NON-NLS-1$
    try
    {
      // View fields imported from a data area are typed as plain data variables, not view
      // variables.
      item.setItemType(isViewDefinition && !isImportFromDataArea ? DataItem.ItemType.ITEM_VIEW_VARIABLE : DataItem.ItemType.ITEM_DATA_VARIABLE);
      item.setName(buildFieldName(node));
      item.setFormat(node.getFormat());
      // Only NUMERIC and PACKED formats carry a precision (digits after the decimal point); all
      // other formats keep the item's default.
      switch (item.getFormat())
      {
        case NUMERIC:
        case PACKED:
          item.setPrecisionImmediate(node.getLengthAfterDC());
        break;
      }
      item.setLength((int) node.getLength());
      if (node.isArray())
      {
        // Array dimensions are numbered from 1, matching the index expected by the bound setters.
        int dim = 1;
        item.getArrayDef().setDimensions(node.getArrayDimensionDefinition().getDimension());
        for (IDimension arrayDef : node.getArrayDimensionDefinition().getDimensionList())
        {
          item.getArrayDef().setLowerBoundsImmediate(arrayDef.getLowerBound(), dim);
          if (!isViewDefinition)
          {
            item.getArrayDef().setUpperBoundsImmediate(arrayDef.getUpperBound(), dim);
          }
          else
          {
            // A view field with a fixed upper bound keeps it. A dynamic one becomes 99 for a group
            // (periodic group) and 191 for anything else (multiple-value field).
            if (!arrayDef.isUpperBoundDynamic())
            {
              item.getArrayDef().setUpperBoundsImmediate(arrayDef.getUpperBound(), dim);
            }
            else
            {
              if (node.isGroup())
              {
                item.getArrayDef().setUpperBoundsImmediate(DEFAULT_OCC_PE, dim);
              }
              else
              {
                item.getArrayDef().setUpperBoundsImmediate(DEFAULT_OCC_MU, dim);
              }
            }
          }
          dim++;
        }
      }
      // An INIT string is only captured for array fields named BOX or KAPRI. The name is the
      // upper-cased built name, so a BOX inside a group ("GRP.BOX") does not match.
      if (node.hasChildren() && node.isArray())
      {
        if (item.getName().equals(BOX_FIELD_NAME) || item.getName().equals(KAPRI_FIELD_NAME))
        {
          item.setInit(getInitDefinition(node));
        }
      }
      if (isViewDefinition)
      {
        PredictDataItem predictDataItem = (PredictDataItem) item;
        predictDataItem.setDdmName(getDDMName(node));
      }
    }
    catch (MapModelInvalidInputException e)
    {
      MapEditorLog.logException(e);
    }

    data.setData(item);

    // The lookup uses the built, upper-cased name, so "Grp.Fld" and "GRP.FLD" are the same
    // definition.
    IMapData foundData = dataSection.findDataByName(item.getName());
    
    try
    {
      // check for existing definitions in the other data section, then among the fields of the map
      boolean nameExists = false;
      // The cross-check against the other data section and the map fields only runs in stand alone
      // mode, and only when the name is new in this section.
      if (isStandalone() && foundData == null)
      {
        // The other section is PARAMETER_DATA when the current one is LOCAL_DATA, and LOCAL_DATA
        // in every other case.
        IMapDataSection otherSection = map.findDataSection(dataSection.getType() == MapDataSection.DataType.LOCAL_DATA ? MapDataSection.DataType.PARAMETER_DATA : MapDataSection.DataType.LOCAL_DATA);
        IMapData foundOtherData = otherSection.findDataByName(item.getName());
        nameExists = foundOtherData != null;
        if (!nameExists)
        {
          nameExists = getMap().findDataField(item.getName()) != null;
        }
        if (nameExists)
        {
          String name = item.getName();
          // Only fields that are not output-only ('O') count as duplicates, so the flag is
          // recomputed from those fields alone.
          nameExists = false;
          // only fields which are not output-only count as duplicates
          for (IDataField field : map.findDataFields(name))
          {
            if (field.getAttributes().getIoCharacteristics() != 'O')
            {
              nameExists = true;
              break;
            }
          }
        }
        // A duplicate is still accepted when the map field only differs in length, precision or
        // array bounds and so can be adapted.
        boolean adaptField = adaptExistingFieldDefinition(data) != null;
        // Leaving here means the definition is returned but never added to the section, and its
        // error status is not set.
        if (nameExists && !adaptField && !ignoreDuplicates)
        {
          // log the error message and end processing
          String message = String.format(Messages.MapDataVisitor_FieldOrDataDefinitionAlreadyPresent, item.getName());
          MapEditorLog.logMessage(IStatus.ERROR, message);
          return data;
        }
      }
      // duplicates are not checked or they are not found, so there is still either a original definition and then a redefinition or just a new definition
      if (!nameExists)
      {
        if (foundData != null)
        {
          // An identical definition is kept. Clearing DELETE stops post-processing from removing
          // it, and the name is reset to the built spelling.
          if (foundData.isEqual((data)))
          {
            ((MapData) foundData).removeTag("DELETE"); //$NON-NLS-1$
            ((MapData) foundData).getData().setName(item.getName());
          }
          else
          {
            try
            {
              // A differing definition is replaced by the new one. The name is recorded here and
              // again after this block.
              foundData.remove();
              dataSection.add(data);
              List<String> dataDefinitions = map.getParsedDefineDataNames();
              String name = data.getData().getName();
              dataDefinitions.add(name);
            }
            catch (MapModelInvalidOperationException e)
            {
              // removing the duplicate definition is denied by the model, try to update this one
              ((MapData) foundData).removeTag("DELETE"); //$NON-NLS-1$
              foundData.setData(item);
              List<String> dataDefinitions = map.getParsedDefineDataNames();
              String name = data.getData().getName();
              dataDefinitions.add(name);
            }
          }
        }
        else
        {
          dataSection.add(data);
        }
        // Every non-duplicate outcome records the name, including the case where the existing
        // definition was kept.
        List<String> dataDefinitions = map.getParsedDefineDataNames();
        String name = data.getData().getName();
        dataDefinitions.add(name);
      }
    }
    catch (MapModelInvalidInputException e)
    {
      MapEditorLog.logException(e);
    }    
    // The error status mirrors the parser's verdict on this single field node.
    data.setErrorStatus(node.isError() ? EErrorStatus.ERROR : EErrorStatus.NOERROR);
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("...data definition added: %s", data.toSource()); //$NON-NLS-1$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }    
    return data;
  }
  
  /**
   * This method returns the first non output-only field of the map with the name of the given data definition,
   * if its format, length, precision or array bounds differ from the data definition.
   * 
   * @param data
   *        the data definition
   * @return
   *         the field to adapt or null
   */
  protected IDataField adaptExistingFieldDefinition(MapData data)
  {
    IDataField adaptField = null;
    IDataField foundField = null;
    // The map is taken from the root of the data definition's model, not from the visitor.
    IMap map = (IMap) data.getModel().getRoot();
    String name = data.getData().getName();
    for (IDataField field : map.findDataFields(name))
    {
      // Only the first field that is not output-only is compared.
      if (field.getAttributes().getIoCharacteristics() != 'O')
      {
        foundField = field;
        break;
      }
    }
    if (foundField != null)
    {
      boolean sameFormat = foundField.getFormat().equals(data.getData().getFormat());
      boolean sameLength = foundField.getLength() == data.getData().getLength();
      boolean samePrecision = foundField.getPrecision() == data.getData().getPrecision();
      IFieldArrayDefinition arrayDefinition = data.getData().getArrayDef();
      boolean sameDimensions = foundField.getDimensions() == arrayDefinition.getDimensions();
      // Same format and dimension count but a different length or precision means the field can be
      // adapted.
      if (sameFormat && (!sameLength || !samePrecision) && sameDimensions)
      {
        adaptField = foundField;
      }
      // Otherwise, with the same dimension count, the bounds of each dimension 1..n are compared,
      // and the first difference selects the field.
      if (adaptField == null && sameDimensions)
      {
        int dimensions = arrayDefinition.getDimensions();
        IFieldArrayManager manager = foundField.getArrayManager();
        for (int index = 1; index < dimensions + 1; index++)
        {
          try
          {
            if (arrayDefinition.getLowerBounds(index) != manager.getLowerBounds(index) || arrayDefinition.getUpperBounds(index) != manager.getUpperBounds(index))
            {
              adaptField = foundField;
              break;
            }
          }
          catch (MapModelInvalidInputException e)
          {
            // Indices stay within the declared dimensions. Without assertions enabled the
            // exception is silently ignored.
            assert (false);
          }
        }
      }
    }
    return adaptField;
  }

  /**
   * This method returns the origin DDM name of the data field if possible.
   * 
   * @param node
   *        the node to get the origin DDM name
   * @return
   *         the origin DDM name of the Field
   */
  private String getDDMName(INaturalASTSymbolFieldNode node)
  {
    String ddmName = null;
    if (node instanceof INaturalASTSymbolDDMFieldNode)
    {
      // Walks up the parents to the nearest view node. The result is null when the node has no
      // view ancestor.
      INode parent = node.getParent();
      do
      {
        if (parent instanceof INaturalASTSymbolViewNode)
        {
          INaturalASTSymbolViewNode ddm = (INaturalASTSymbolViewNode) parent;
          ddmName = ddm.getDdmSymbol();
          break;
        }
        parent = parent.getParent();
      }
      while (parent != null);
    }
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("...get DDM name: %s", ddmName); //$NON-NLS-1$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
    return ddmName;
  }

  /**
   * This method marks all data definitions in the data section to delete.
   * <p>
   * Fresh data definitions collected during parsing will replace the old ones later.
   */
  private void doDefineDataPreProcessing()
  {
    if (dataSection != null)
    {
      if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
      {
        String out = "...do DEFINE DATA preprocessing"; //$NON-NLS-1$
        NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
      }
      boolean isImportingFromLayoutEditor = (model.getTag("IMPORTING_FROM_LAYOUT_EDITOR") != null && (Boolean) model.getTag("IMPORTING_FROM_LAYOUT_EDITOR")); //$NON-NLS-1$ //$NON-NLS-2$
      // When importing from the layout editor nothing is marked, so existing definitions are all
      // kept. The modified flag is remembered so post-processing can restore it.
      if (isImportingFromLayoutEditor)
      {
        saveModified(dataSection.isModified());
        return;
      }
      // This is the mark step of a mark-and-sweep. addDataDefinition clears DELETE on every
      // definition that is found again, and post-processing removes the rest.
      for (IMapData data : dataSection.getDatas())
      {
        if (((MapData) data).getTag("EDITED") != null) //$NON-NLS-1$
        {
          ((MapData) data).setTag("DELETE", true); //$NON-NLS-1$
        }
      }
    }
  }

  /**
   * This method removes all data definitions in the data section and its subelements marked to delete.
   * 
   * @param node
   *        the AST node to the top of tree to pass for deferred selection visitor
   */
  @SuppressWarnings("unchecked")
  private void doDefineDataPostProcessing(INaturalASTNode node)
  {
    if (dataSection != null)
    {
      MapParserTrace.write("...do DEFINE DATA postprocessing"); //$NON-NLS-1$
      // The loop runs backwards because entries are removed during the loop; indices below i stay
      // valid.
      for (int i = dataSection.getDatas().size() - 1; i >= 0; i--)
      {
        MapData data = (MapData) dataSection.getDatas().get(i);
        if (data.getTag("DELETE") != null) //$NON-NLS-1$
        {
          try
          {
            data.removeTag("DELETE"); //$NON-NLS-1$
            dataSection.remove(data);
          }
          catch (MapModelInvalidOperationException e)
          {
            // If removal is denied, dropping EDITED keeps the entry from being marked for deletion
            // again on the next parse.
            data.removeTag("EDITED"); //$NON-NLS-1$
            MapEditorLog.logException(e);
          }
        }
      }
      if (isStandalone())
      {
        // In stand alone mode the AST is stored on the section. A pending deferred selection
        // visitor is taken off the section and run once against it.
        dataSection.setTag("AST", node); //$NON-NLS-1$
        Object tag = dataSection.removeTag("DEFERRED_SELECTION"); //$NON-NLS-1$
        if (tag instanceof INaturalASTVisitor)
        {
          node.accept((INaturalASTVisitor) tag);
        }
      }
      boolean isImportingFromLayoutEditor = (model.getTag("IMPORTING_FROM_LAYOUT_EDITOR") != null && (Boolean) model.getTag("IMPORTING_FROM_LAYOUT_EDITOR")); //$NON-NLS-1$ //$NON-NLS-2$
      // The saved modified flag is restored only for the LOCAL_DATA section.
      if (isImportingFromLayoutEditor && dataSection.getType().equals(MapDataSection.DataType.LOCAL_DATA))
      {
        restoreModified();
      }
      if (dataSection.getType().equals(MapDataSection.DataType.LOCAL_DATA))
      {
        // A map counts as a Kapri map when its local BOX definition carries an INIT string. That
        // string is only set for array BOX/KAPRI fields.
        IMapData found = dataSection.findDataByName(BOX_FIELD_NAME); 
        if (found != null)
        {
          DataItem item = (DataItem) found.getData();
          IMap map = (IMap) found.getModel().getRoot();
          boolean isKapriMap = !item.getInit().isEmpty();
          map.setKapri(isKapriMap);
        }
      }
    }
  }

  /**
   * This method returns whether the map data visitor runs in stand alone mode (true) or not.
   * 
   * @return the stand alone mode of the map data visitor
   */
  public boolean isStandalone()
  {
    return standalone;
  }

  /**
   * This method builds a field name with the group name as prefix;
   * <p>
   * e.g. GROUP_1.ALPHANUMERIC
   * 
   * @param node
   *        the data definition node to build the name of
   */
  static String buildFieldName(INaturalASTSymbolFieldNode node)
  {
    // Only the level-1 parent is used as prefix. Example: field "amount" on level 3 under level-1
    // group "order" gives "ORDER.AMOUNT", and intermediate groups are left out.
    String fieldName = node.getSymbol();
    String groupName = ""; //$NON-NLS-1$
    String name = fieldName;
    if (node.getLevelNumber() > 1)
    {
      groupName = node.getParentOnLevel1().getSymbol();
    }
    if (groupName.length() > 0)
    {
      name = String.format("%s.%s", groupName, fieldName); //$NON-NLS-1$
    }
    if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
    {
      String out = String.format("...build field name: %s", name.toUpperCase()); //$NON-NLS-1$
      NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
    }
    // Level-1 fields get no prefix and are only upper-cased, e.g. "total" gives "TOTAL".
    return name.toUpperCase();
  }

  private boolean isSaveModified()
  {
    return saveModified;
  }

  private void restoreModified()
  {
    // Holds the section's modified flag from before a layout editor import, so parsing the import
    // does not change it.
    boolean saveModified = isSaveModified();
    if (dataSection != null)
    {
      dataSection.setModified(saveModified);
    }
  }

  private void saveModified(boolean saveModified)
  {
    this.saveModified = saveModified;
  }
  
}
