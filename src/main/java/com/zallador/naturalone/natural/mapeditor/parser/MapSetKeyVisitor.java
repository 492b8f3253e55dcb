/*
 * Builds map-model GUI elements (bitmaps, menus and push buttons) from SET KEY statements of
 * parsed Natural source, and adds each one to the root map under its function key. A SET KEY
 * statement that carries no GUI element can only disable an element that is already registered for
 * that key. Once a RULEVAR node has been visited, a private flag makes every later SET KEY node be
 * skipped, so the order in which nodes are visited decides what gets built. Each create method
 * reads the statement's single key and copies its key, enabled state, position and label into the
 * new element. createArray and createDataField then derive an array field definition from the
 * label item. Model exceptions are logged rather than thrown, and both visit methods return false
 * so child nodes are not visited.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.Bitmap;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.DataItem;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.Menu;
import com.zallador.naturalone.natural.mapeditor.model.MenuItem;
import com.zallador.naturalone.natural.mapeditor.model.PushButton;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementSetKeyNode;
import com.zallador.naturalone.natural.parser.internal.IDimensionReference;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserBitmapDesc;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserGUIElementDesc;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserGUIPositionDesc;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserMenuDesc;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserMenuItemDesc;
import com.zallador.naturalone.natural.parser.userdef.key.internal.ENaturalKey;
import com.zallador.naturalone.natural.parser.userdef.key.internal.INaturalKey;

/**
 * AST visitor to create GUI elements at set key statements.
 */
public class MapSetKeyVisitor
    extends MapUIVisitor
{
    public MapSetKeyVisitor(IMapModel model, MapCommentVisitor commentVisitor)
    {
	super(model, commentVisitor);
	MapParserTrace.write("Map set key visitor created");
    }

    /**
     * Only the RULEVAR visit sets this, and always to true, so no later SET KEY statement in this
     * visitor builds or disables anything.
     */
    private boolean inRuleVarStatement = false;

    /**
     * Determine if we are in a RULEVAR statement.
     */
    private boolean isInRuleVarStatement()
    {
	// The trace is written only when map-source parse debugging is on; the flag is returned
	// unchanged either way.
	if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
	{
	    String out = String.format("...in RULEVAR statement: %s", Boolean.toString(inRuleVarStatement));
	    NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
	}
	return inRuleVarStatement;
    }

    /**
     * Set whether we are in a RULEVAR statement.
     */
    private void setInRuleVarStatement(boolean inRuleVarStatement)
    {
	if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
	{
	    String out = String.format("...set RULEVAR statement: %s", Boolean.toString(inRuleVarStatement));
	    NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
	}
	this.inRuleVarStatement = inRuleVarStatement;
    }

    /**
     * The Set Key statement is used to set a GUI element to a key or
     * to disable a key.
     * 
     * <pre>
     * set_key_stmt:
     *   'SET' 'KEY' '(' key ('KEYNAME')? ')' key_sub_para... |
     *   'SET' 'KEY' '(' key ')' disable_key_para 
     * </pre>
     */
    public boolean visit(INaturalASTStatementSetKeyNode naturalASTNode)
    {
	MapParserTrace.writeASTNode("...visiting statement SET KEY node: %s", naturalASTNode);
	// Returning false here, as at the end, stops the visitor from descending into the statement's
	// children.
	if (isInRuleVarStatement()) return false;
	// The assertion is checked only when assertions are enabled; otherwise any keys after index 0
	// are silently ignored.
	assert (naturalASTNode.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;
	INaturalKey naturalKey = naturalASTNode.getKeys()[0];
	ENaturalKey key = naturalKey.getKey();
	Object obj = null;
	// The model root is cast to the concrete Map because add takes the key and an untyped element.
	Map map = (Map) getModel().getRoot();
	// GUI-element keys build and register a new element; any other key goes to setKeyState, which
	// only disables an existing one.
	if (naturalKey.isGUIElement())
	{
	    // Null comes back for element types other than bitmap, menu and push button, and then
	    // nothing is added.
	    obj = createGUIElement(naturalASTNode);
	    try
	    {
		if (obj != null)
		{
		    map.add(key, obj);
		    // This is reached only if add did not throw, so the GUI-controls flag is set just for
		    // elements that were actually registered.
		    setGuiControls(true);
		}
	    }
	    catch (MapModelInvalidInputException e)
	    { MapEditorLog.logException(e); }
	}
	else
	    setKeyState(naturalASTNode);
	return false;
    }
    
    @Override
    public boolean visit(INaturalASTStatementRulevarNode naturalASTNode)
    {
	MapParserTrace.writeASTNode("...visiting RULEVAR node: %s", naturalASTNode);
	// Marks the point from which SET KEY statements are ignored; the RULEVAR children are not
	// visited.
	setInRuleVarStatement(true);
	return false;
    }

    /**
     * Select the correct GUI element type and create it.
     * 
     * @param node statement SET KEY node
     */
    private Object createGUIElement(INaturalASTStatementSetKeyNode node)
    {
	Object obj = null;
	assert (node.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;
	INaturalKey naturalKey = node.getKeys()[0];
	// The switch dispatches on this type, and each create method relies on it when it casts the
	// descriptor to its own descriptor type.
	INaturalParserGUIElementDesc.EGUIElementType type = naturalKey.getGUIElementDesc().getType();
	switch (type)
	{
	case BITMAP:
	    obj = createBitmap(node);
	    break;
	case MENU:
	    obj = createMenu(node);
	    break;
	case PUSH_BUTTON:
	    obj = createPushButton(node);
	    break;
	default:
	    break;
	}
	if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
	{
	    String out = String.format("...GUI element created: %s", type.toString());
	    NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
	}
	return obj;
    }

    /**
     * Create a bitmap element.
     * 
     * @param node statement SET KEY node
     */
    private Object createBitmap(INaturalASTStatementSetKeyNode node)
    {
	Bitmap bitmap = createElement(Bitmap.class);
	assert (node.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;
	INaturalKey naturalKey = node.getKeys()[0];
	// The cast holds because this is reached only through the BITMAP case in createGUIElement.
	INaturalParserBitmapDesc desc = (INaturalParserBitmapDesc) naturalKey.getGUIElementDesc();

	// Position
	setPosition(node, bitmap);

	// The bitmap is scaled only if both WIDTH and HEIGHT options are used.
	bitmap.setScaled(getScaled(node));

	// Filename
	INaturalASTOperandNode fileNameNode = desc.getFileName();
	// Without a file-name operand the bitmap keeps no file-name item or file-name array.
	if (fileNameNode != null)
	{
	    IDataItem item = doCreateAndFillItem(fileNameNode, bitmap);
	    bitmap.setFileName(item);
	    // createArray returns null for a scalar operand, so the array is set only when the operand
	    // is an array reference.
	    DataField fileNameArray = createArray(item, fileNameNode);
	    if (fileNameArray != null) bitmap.setFileNameArray(fileNameArray);
	}
	
	// Button options
	IFunctionKey key = bitmap.getKey();
	key.setKey(naturalKey.getKey());
	// Enabled is the inverse of the parsed disabled flag; for example, a key parsed as disabled
	// gives an element whose key is not enabled.
	key.setEnabled(!naturalKey.isDisabled());
	if (naturalKey.hasName())
	{

	    // Label
	    INaturalASTOperandNode keyNode = naturalKey.getName();
	    // The key name operand becomes the element's label item, and that same item feeds the
	    // label-array derivation below.
	    IDataItem item = doCreateAndFillItem(keyNode, bitmap);
	    bitmap.setLabel(item);
	    
	    // Label array
	    DataField labelArray = createArray(item, keyNode);
	    if (labelArray != null) bitmap.setLabelArray(labelArray);
	}
	
	if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
	{
	    String out = String.format("...bitmap created:\n%s", bitmap.toSource());
	    NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
	}
	return bitmap;
    }
    
    /** GUI element: set position. */
    private void setPosition(INaturalASTStatementSetKeyNode node, IField field)
    {
	assert (node.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;
	INaturalKey naturalKey = node.getKeys()[0];
	INaturalParserGUIElementDesc desc = naturalKey.getGUIElementDesc();
	try
	{
	    // Every GUI descriptor reaching here is treated as a position descriptor; this method is
	    // called only for bitmaps and push buttons.
	    field.setRow(((INaturalParserGUIPositionDesc) desc).getLineNbr());
	    field.setCol(((INaturalParserGUIPositionDesc) desc).getColumnNbr());
	    // Note: Set width first, then set height
	    int width = ((INaturalParserGUIPositionDesc) desc).getWidthNbr();
	    // A width or height of zero or less means the option was not given, so the model keeps its
	    // own value.
	    if (width > 0) field.setWidth(width);
	    int height = ((INaturalParserGUIPositionDesc) desc).getHeightNbr();
	    if (height > 0) field.setHeight(height);
	}
	catch (MapModelInvalidInputException e)
	{ MapEditorLog.logException(e); }
    }   
    
    private boolean getScaled(INaturalASTStatementSetKeyNode node)
    {
	assert (node.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;
	INaturalKey naturalKey = node.getKeys()[0];
	INaturalParserGUIElementDesc desc = naturalKey.getGUIElementDesc();
	// width/height > 0 means user specified WIDTH/HEIGHT option
	int width = ((INaturalParserGUIPositionDesc) desc).getWidthNbr();
	int height = ((INaturalParserGUIPositionDesc) desc).getHeightNbr();
        // For example, WIDTH 40 with no HEIGHT gives 40 and 0, so the bitmap is not scaled; only
        // 40 and 20 would scale it.
        return (width > 0 && height > 0);
    }  

    /**
     * Create a menu element.
     * 
     * @param node statement SET KEY node
     */
    private Object createMenu(INaturalASTStatementSetKeyNode node)
    {
	// No position is set for a menu, unlike bitmaps and push buttons.
	Menu menu = createElement(Menu.class);
	assert (node.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;

	// Button options
	IFunctionKey key = menu.getKey();
	INaturalKey naturalKey = node.getKeys()[0];
	key.setKey(naturalKey.getKey());
	key.setEnabled(!naturalKey.isDisabled());
	
	// Without a key name, the menu gets no label item, no name, no menu items and no label array.
	if (naturalKey.hasName())
	{

	    // Label
	    INaturalASTOperandNode keyNode = naturalKey.getName();
	    IDataItem item = doCreateAndFillItem(keyNode, menu);
	    menu.setItem(item);

	    INaturalParserMenuDesc menuDesc = (INaturalParserMenuDesc) naturalKey.getGUIElementDesc();
	    INaturalASTOperandNode menuNameNode = menuDesc.getNameOperand();
	    // The menu name comes from the menu descriptor's own operand, separate from the key label
	    // set just above.
	    IDataItem menuName = doCreateAndFillItem(menuNameNode, menu);
	    menu.setName(menuName);
	    
	    // Menu items are used to build menu elements.
	    INaturalParserMenuItemDesc[] menuItemDescs = menuDesc.getMenuItems();
	    for (INaturalParserMenuItemDesc menuItemDesc : menuItemDescs)
	    {
		MenuItem menuItem = createElement(MenuItem.class);
		// Starts as a blank item; separators only change its type, sub-menus replace it with an
		// item filled from their operand, and other types keep it blank.
		IDataItem item2 = createElement(DataItem.class);
		INaturalParserMenuItemDesc.EMenuItemType menuType = menuItemDesc.getType();
		
		switch (menuType)
		{
		case MENU_SEPARATOR:
		    item2.setItemType(DataItem.ItemType.ITEM_SEPARATOR);
		    break;
		case SUB_MENU:
		    {
			INaturalASTOperandNode operand = menuItemDesc.getNameOperand();
			item2 = doCreateAndFillItem(operand, menuItem);
		    }
		    break;
		default:
		    break;
		}
		
		// Each menu item is added even if its type matched no case; an add failure is logged and
		// the loop goes on.
		menuItem.setItem(item2);
	
	        // Add the menu item to the menu
	        try
	        { menu.add(menuItem); }
	        catch (MapModelInvalidInputException e)
	        { MapEditorLog.logException(e); }
	}
	
	// Label array
	DataField labelArray = createArray(item, keyNode);
	// The label array is derived from the label item; it is null when the label is not an array
	// reference.
	if (labelArray != null) menu.setLabelArray(labelArray);
	}
	
	if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
	{
	    String out = String.format("...menu created:\n%s", menu.toSource());
	    NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
	}
	
	return menu;
    }
    
    /**
     * Create a push button element.
     * 
     * @param node statement SET KEY node
     */
    private Object createPushButton(INaturalASTStatementSetKeyNode node)
    {
	// Push buttons follow the same steps as bitmaps, minus the file name and scaling.
	PushButton pushButton = createElement(PushButton.class);
	
	// Position
	setPosition(node, pushButton);

	// Button options
	IFunctionKey key = pushButton.getKey();
	assert (node.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;
	INaturalKey naturalKey = node.getKeys()[0];
	key.setKey(naturalKey.getKey());
	key.setEnabled(!naturalKey.isDisabled());
	if (naturalKey.hasName())
	{

	    // Label
	    INaturalASTOperandNode keyNode = naturalKey.getName();
	    IDataItem item = doCreateAndFillItem(keyNode, pushButton);
	    pushButton.setItem(item);
	    
	    // Label array
	    DataField labelArray = createArray(item, keyNode);
	    if (labelArray != null) pushButton.setLabelArray(labelArray);
	}
	
	if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
	{
	    String out = String.format("...push button created:\n%s", pushButton.toSource());
	    NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
	}
	return pushButton;
    }  
    
    /**
     * Change the key status if the key was disabled.
     * 
     * @param node statement SET KEY node.
     */
    private void setKeyState(INaturalASTStatementSetKeyNode node)
    {
	assert (node.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;
	INaturalKey naturalKey = node.getKeys()[0];
	ENaturalKey key = naturalKey.getKey();


	// Only a disabled key changes anything; if the key has no registered element, or an element of
	// another type, nothing happens.
	if (naturalKey.isDisabled())
	{
	    Map map = (Map) getMap();
	    Object obj = map.getFunctionKey(key);
	    if (obj instanceof Bitmap)
	    {
		Bitmap bitmap = (Bitmap) obj;
		IFunctionKey fKey = bitmap.getKey();
		fKey.setEnabled(false);
	    }
	    else if (obj instanceof Menu)
	    {
		Menu menu = (Menu) obj;
		IFunctionKey fKey = menu.getKey();
		fKey.setEnabled(false);
	    }
	    else if (obj instanceof PushButton)
	    {
		PushButton pushButton = (PushButton) obj;
		IFunctionKey fKey = pushButton.getKey();
		fKey.setEnabled(false);
	    }
	}
    }
    
    /**
     * Create field array.
     * 
     * @param item created item
     * @param node natural AST operand node
     */
    private DataField createArray(IDataItem item, INaturalASTOperandNode node)
    {
	// Plain data field?
	if (item.getArrayDef().getDimensions() == 0) return null;

	// Array field
	INaturalASTIdentifierReferenceNode referenceNode = null;
	// Only an identifier reference can supply an array definition line and start values; any other
	// reference gives no array.
	if (node.getReference() instanceof INaturalASTIdentifierReferenceNode)
	    referenceNode = (INaturalASTIdentifierReferenceNode) node.getReference();
	else
	    return null;
	String adl = "";
	// Note: Set the array dimension, field length ...
	DataField field = createDataField(item);
	// The model is attached before the array definition line is parsed through the field's array
	// manager.
	field.setModel(getModel());
	try
	{
	    adl = getArrayDefinitionLine(referenceNode, true);
	    // Null aborts and returns null, while an empty line returns the field built by
	    // createDataField unchanged.
	    if (adl == null) return null;
	    if (adl.length() > 0)
	    {
		FieldArrayManager manager = (FieldArrayManager)field.getArrayManager();
		if (manager != null)
		{       
		    manager.parseArrayDefinitionLine(adl);
		    // Get start values     
		    int dimensions = field.getDimensions();
		    // Dimensions are numbered from 1, and a non-empty lower-bound string from the AST
		    // overrides the start value copied from the item.
		    for (int i = 1; i <= dimensions; i++)
		    {
			String startValue = getStartValue(referenceNode, i);
			if (startValue.length() > 0)
			    manager.setStartValue(startValue, i);
		    }
		}
	    }
	}
	catch (MapModelInvalidInputException e)
	{ MapEditorLog.logException(e); }
	return field;
    }
    
    /**
     * Get the field definition from the selected item part of the
     * GUI control structure CONTENT array.
     * 
     * @param item natural data item
     * @return map field definition, null means error
     */
    private DataField createDataField(IDataItem item)
    {
	boolean created = false;
	DataField field = createElement(DataField.class);
	IMap map = getMap();
	// The map line size caps the display width computed below.
	int ls = map.getLineSize();
	try
	{
	    // Note: Use 1/1 as temporary position. 
	    //If we set , for example, ((line + width) > ls) this
	    // would raise & log exceptions.
	    field.setRow(1);
	    field.setCol(1);
	    int length, width;
	    switch (item.getFormat())
	    {
	    case NUMERIC:
	    case PACKED:
		{
		    length = item.getLength();
		    // For example, length 5 with precision 2 gives width 5+2+1 = 8, and length 7 with
		    // precision 0 gives 7; the result is then capped at the line size.
		    width = (item.getPrecision() == 0)	? item.getLength()
			: item.getLength() + item.getPrecision() + 1;
		    width = (width <= ls) ? width : ls;
		}
		break;
	    default:
		{
		    length = item.getLength();
		    // For example, an alphanumeric item of length 100 on an 80-column map gets width 80.
		    width = (length <= ls) ? length : ls;
		}
	    }
	    // Width never exceeds length before the cap, so this branch runs only when the length is
	    // larger than the line size.
	    if (length > width)
	    {
		// The length clause is dependent on the format
		switch (item.getFormat())
		{
		    case NUMERIC:
		    case PACKED:
		    case BINARY:
			field.setNl(width);
			break;
		    case ALPHA:
			// In the length-100, line-size-80 example, this records 80 as the alphanumeric length
			// clause, while the full length 100 is still stored below.
			field.setAl(width);
			break;
		    case UNICODE:
			field.setDl(width);
			break;
		    case FLOAT:
			field.setFl(width);
			break;
		    default:
			// Formats without a length clause fall back to a plain width, and only a positive one
			// is applied.
			if (width > 0)
			    field.setWidth(width);
		}
	    }
	    else
		if (width > 0)
		    field.setWidth(width);
	    field.setName(item.getName());
	    field.setFormatImmediate(item.getFormat());
	    // The immediate setters store the item's values as they are, so the capped width set above
	    // is kept.
	    field.setLengthImmediate(length);
	    field.setPrecisionImmediate(item.getPrecision());
	    switch (item.getItemType())
	    {
	    case ITEM_VIEW_VARIABLE:
		// View variables become VIEW fields, and every other item type is treated as a data-area
		// field.
		field.setType(DataField.DataFieldType.VIEW);
		break;
	    default:
		field.setType(DataField.DataFieldType.DATA_AREA);
	    }
	    // Note: Use the immediate setters so the field is not resized
	    int dimensions = item.getArrayDef().getDimensions();
	    if (dimensions > 0)
	    {
		// The dimension count is set first so that the array manager has a slot for each bound
		// written below.
		field.setDimensions(dimensions);
		FieldArrayManager manager = (FieldArrayManager)field.getArrayManager();
		if (manager != null)
		    for (int i = 1; i <= dimensions; i++)
		    {
			manager.setLowerBoundsImmediate(item.getArrayDef()
			    .getLowerBounds(i), i);
			manager.setUpperBoundsImmediate(item.getArrayDef()
			    .getUpperBounds(i), i);
			String startValue = item.getArrayDef().getStartValue(i);
			// An empty start value is skipped, so the manager keeps its existing value for that
			// dimension.
			if (startValue.length() > 0)
			    manager.setStartValue(startValue, i);
		    }
	    }
	    created = true;
	}
	catch (MapModelInvalidInputException e)
	{ MapEditorLog.logException(e); }
	// Null is returned only when a model setter threw before the end of the try block.
	return (created ? field : null);
    }
    
    /**
     * Get the start value from the GUI control structure.
     * 
     *  @param node natural AST variable identifier reference node
     *  @param dimension first dimension is 1
     * 	@return start value
     */
    private String getStartValue(INaturalASTIdentifierReferenceNode node, int dimension)
    {
	IDimensionReference dimensionReference = 
	    node.getArrayDimension().getDimensionList().get(dimension - 1);
	return dimensionReference.getLowerBoundString();
    }

}
