package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.Field;
import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapFieldNameComparator;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;
import com.zallador.naturalone.natural.parser.internal.IDimensionReference;

import java.util.Collections;
import java.util.List;

/**
 * Traverse a map AST node tree and search for array fields in the map input statement. Position the
 * array elements and add the arrays to the map.
 * 
 */
public class MapArrayVisitor
	extends MapIOVisitor
{
	/**
	 * Shares the input visitor's array list. init sorts that list in place, and term adds every
	 * array in it to the map.
	 */
	private MapInputVisitor inputVisitor;

	/**
	 * Get the map's comparator that compares fields by name.
	 * 
	 * @return the comparator
	 */
	private MapFieldNameComparator getComparator()
	{
		// Casts the model root to IMap, so the root must already exist when this is called.
		IMap map = (IMap) getModel().getRoot();

		return map.getMapFieldNameComparator();
	}

	/**
	 * Creates an array visitor for the given Natural AST.
	 * 
	 * @param model the map model for building up a syntactical object model.
	 * @param commentVisitor the comment visitor initialized with the current AST.
	 * @param inputVisitor the input visitor initialized with the current AST.
	 */
	public MapArrayVisitor(IMapModel model, MapCommentVisitor commentVisitor,
	                       MapInputVisitor inputVisitor)
	{
		super(model, commentVisitor);
		this.inputVisitor = inputVisitor;
		MapParserTrace.write("Array visitor created");
	}

	/**
	 * Get the input visitor.
	 * 
	 * @return the input visitor
	 */
	public MapInputVisitor getInputVisitor()
	{
		return inputVisitor;
	}

	/**
	 * Initialize the visitor for the given Natural AST root node.
	 * 
	 * @param naturalASTNode the Natural AST root node
	 * @return true if the AST should be traversed, otherwise false
	 */
	@Override
	protected boolean init(INaturalASTRootNode naturalASTNode)
	{
		// Sorting has to happen before traversal. findArray uses a binary search over this list,
		// and that only works if the list is ordered by the same comparator.
		sortArraysByName();
		MapParserTrace.write("...initializing array visitor");
		return super.init(naturalASTNode);
	}

	/**
	 * Terminate the visitor for the given Natural AST root node.
	 * 
	 * @param naturalASTNode the Natural AST root node
	 */
	@Override
	protected void term(INaturalASTRootNode naturalASTNode)
	{
		// Arrays are added after traversal, so their elements already carry the row and column set
		// during the visits.
		IMap map = getMap();
		/** Add all arrays to map */
		for (Field array : getInputVisitor().getArrays())
		{
			// If adding fails and assertions are disabled, the array is skipped and the loop
			// continues with the next one.
			try
			{
				((Map) map).add(array, false);
				if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
				{
					String out =
						String.format("...terminating array visitor; array %s added to map", array.toSource());
					NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
				}
			}
			catch (MapModelInvalidInputException exception)
			{
				assert false;
			}
		}
		super.term(naturalASTNode);
	}

	/**
	 * Visit an <code>operand</code> element. Array references in the main IO statement are used to
	 * position the corresponding array elements.
	 * 
	 * @param operandNode the AST operand node to visit
	 * 
	 * @return always <code>false</code>, the children are skipped
	 */
	public boolean visit(INaturalASTOperandNode operandNode)
	{
		// Only operands inside the main IO statement position array elements. Array references
		// anywhere else are ignored.
		if (isInMainIOStatement())
		{
			INaturalASTReferenceNode referenceNode = operandNode.getReference();
			MapParserTrace.writeASTNode("... visiting operand node: %s", referenceNode);
			if ((referenceNode != null) && referenceNode.isArray())
			{
				positionArrayElement(referenceNode);
			}
		}
		// Returning false means references nested in this operand are never visited as operands
		// themselves.
		return false;
	}

	/**
	 * Visit a <code>session parameter</code> element.
	 * 
	 * @param naturalASTNode the AST parameter node to visit
	 * 
	 * @return always <code>false</code>, the children are skipped
	 */
	@Override
	public boolean visit(INaturalASTSessionParameterNode naturalASTNode)
	{
		// Skipping the children keeps operands inside session parameters away from array
		// positioning.
		return false;
	}

	/**
	 * Position the array element corresponding to the given node. The array is looked up by the node
	 * symbol and the field sequence number resolved from the VCB. If several arrays with the same name
	 * and sequence number exist, the first one with the same start values whose element for the node
	 * index is not yet positioned is taken.
	 * 
	 * @param node the array node to position
	 */
	private void positionArrayElement(INaturalASTReferenceNode node)
	{
		// 99 means the node has no VCB. findArray then takes the binary search hit without
		// filtering by sequence number.
		int fieldSequenceNumber = getFieldSequenceNumber(node);
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
		{
			String out =
				String.format("...positioning array element: %s; field sequence number: %d",
				              MapParserTrace.toSource(node), fieldSequenceNumber);
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
		}
		/** Find array with the name and sequence number given by the operand node */
		IField field = findArray(node, fieldSequenceNumber);
		if (field != null)
		{
			/** Get array manager for the array field */
			IFieldArrayManager manager = field.getArrayManager();
			if (manager != null)
			{
				/** Get array index from AST operand node */
				int[] arrayIndex = getArrayIndex(node);

				/** Find element with the given index. */
				int elementIndex = manager.getFieldElementIndex(arrayIndex);
				// A negative index means the manager has no element for this index, so nothing is
				// positioned.
				if (elementIndex >= 0)
				{
					FieldElement element = (FieldElement) manager.getElement(elementIndex);
					/** Fall back to looking up the element by its array index */
					if (element == null)
					{
						element = (FieldElement) manager.findElement(arrayIndex);
					}
					if (element != null)
					{
						try
						{
							/** Positioning only unpositioned elements */
							if (element.getTag("ARRAY_ELEMENT_POSITIONED") == null)
							{
								// The tag makes positioning first-wins: a later reference to the
								// same element keeps the first row and column. findArray also
								// reads this tag to pass over arrays whose element is already
								// placed.
								element.setRow(getRow());
								element.setCol(getCol());
								element.setTag("ARRAY_ELEMENT_POSITIONED", true);
							}
						}
						catch (MapModelInvalidInputException exception)
						{
							assert false;
						}
					}
					else
					{
						/** The element is expected to exist */
						assert false;
					}
					// element can only be null here when assertions are disabled.
					if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE && element != null)
					{
						String out =
							String.format("...positioning array element: %s", element.toSource());
						NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
					}

				}
			}
		}
	}

	/**
	 * Sort array fields by name (from input visitor).
	 */
	private void sortArraysByName()
	{
		List<Field> arrays = getInputVisitor().getArrays();
		MapFieldNameComparator comparator = getComparator();
		// Sorts in place, so the input visitor's own list changes order too.
		Collections.sort(arrays, comparator);
	}

	/**
	 * Find the array field for the given name and field sequence number. An array field may occur in
	 * an input statement several times, therefore the sequence number from the VCB is used to select
	 * the array.
	 * 
	 * @param node the operand node for lookup
	 * @param fieldSequenceNumber the field sequence number for lookup
	 * @return the found array field or <code>null</code>.
	 */
	private IField findArray(INaturalASTReferenceNode node, int fieldSequenceNumber)
	{
		IField field = null;
		String name = node.getSymbol();
		List<Field> arrays = getInputVisitor().getArrays();
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
		{
			String out =
				String.format("...finding array %s with field sequence number: %d", name,
				              fieldSequenceNumber);
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
		}
		/**
		 * Create a data field object with the given name. This object will be used as a key for lookup
		 * into the list of fields.
		 */
		DataField key = createElement(DataField.class);
		if (key == null)
		{
			return null;
		}
		try
		{
			key.setName(name);
		}
		catch (MapModelInvalidInputException exception)
		{
			assert false;
		}
		/** Comparator for fields by name */
		MapFieldNameComparator comparator = getComparator();
		// Among several arrays with the same name, binarySearch may return any of them. That is
		// why the loops below scan the whole list instead of the neighbours of this hit.
		int index = Collections.binarySearch(arrays, key, comparator);
		/**
		 * An element for the given name has been found. Find now an item with the same sequence number.
		 */
		if (index >= 0)
		{
			/**
			 * Henceforth the search key is not needed and will not be used.
			 */
			if (fieldSequenceNumber != 99)
			{
				// The hit is used only for its name. A hit that is not an IDataField leaves
				// arrayName null, and then no field is found.
				IField array = arrays.get(index);
				String arrayName = (array instanceof IDataField) ? ((IDataField) array).getName() : null;
				/** Count fields with the same name and sequence number */
				int sameUseCount = 0;
				if (arrayName != null)
				{
					for (IField testArray : arrays)
					{
						if (testArray instanceof IDataField)
						{
							IDataField testField = (IDataField) testArray;
							if (arrayName.equals(testField.getName()))
							{
								if (fieldSequenceNumber == testField.getUseCount())
								{
									sameUseCount++;
								}
							}
						}
					}
				}
				// Scans in sorted order and the first match wins. Example: two arrays named #A
				// with use count 2 give sameUseCount 2, so each one is checked for start values
				// and an already positioned element.
				for (IField testArray : arrays)
				{
					/** Get the name of the next field */
					String nextArrayName = (testArray instanceof IDataField) ? ((IDataField) testArray).getName() : null;
					if (arrayName != null && nextArrayName != null)
					{
						if (arrayName.equals(nextArrayName))
						{
							if (fieldSequenceNumber == ((IDataField) testArray).getUseCount())
							{
								// A single name and sequence number match is taken without
								// comparing start values.
								if (sameUseCount < 2)
								{
									/**
									 * This is the only field with given name and sequence number: take it
									 * and stop search.
									 */
									field = testArray;
									break;
								}
								/**
								 * Several fields with the same name and sequence number exist:
								 * <li>compare start values</li>
								 * <li>take the field whose element for the AST operand node index is not
								 * yet positioned.</li>
								 */
								if (hasSameStartValues(node, testArray))
								{
									/** Get array manager for the array field */
									IFieldArrayManager manager = testArray.getArrayManager();
									// With no manager, or no element for the index, the field
									// counts as unpositioned and is taken.
									if (manager != null)
									{
										/** Get array index from AST operand node */
										int[] arrayIndex = getArrayIndex(node);

										/** Find element with the given index. */
										int elementIndex = manager.getFieldElementIndex(arrayIndex);
										if (elementIndex >= 0)
										{
											FieldElement element =
												(FieldElement) manager.getElement(elementIndex);
											if ((element != null) &&
											    (element.getTag("ARRAY_ELEMENT_POSITIONED") != null))
											{
												/** Element already positioned: try the next field */
												continue;
											}
										}
									}
									/** An unpositioned field has been found. */
									field = testArray;
									break;
								}
							}
						}
					}

				}

			}
			else
			{
				// Sequence number 99: the binary search hit is taken whatever its use count.
				field = arrays.get(index);
			}
		}
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
		{
			if (field != null)
			{
				String out =
					String.format("... found array %s for node %s with sequence number: %d", field.toSource(),
					              MapParserTrace.toSource(node), fieldSequenceNumber);
				NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
			}
		}
		return field;
	}

	/**
	 * Compare start values of the given field with that in the given node.
	 * 
	 * @param node the AST node to compare
	 * @param field the field to compare
	 * @return <code>true</code> if start values are equals, otherwise <code>false</code>.
	 */
	private boolean hasSameStartValues(INaturalASTReferenceNode node, IField field)
	{
		// Defaults to true, so a field that is not an IDataField, or has no array manager, counts
		// as matching.
		boolean sameStartValues = true;
		if (field instanceof IDataField)
		{
			DataField dataField = (DataField) field;
			IFieldArrayManager manager = dataField.getArrayManager();
			if (manager != null)
			{
				// getStartValue takes dimensions starting at 1, while this array is indexed from
				// 0.
				String[] startValue = new String[manager.getDimensions()];
				for (int dimension = 1; dimension <= manager.getDimensions(); dimension++)
				{
					try
					{
						startValue[dimension - 1] = manager.getStartValue(dimension);
					}
					catch (MapModelInvalidInputException exception)
					{
						// On failure the entry stays null, and the comparison below then treats
						// this field as different.
						MapEditorLog.logException(exception);
					}
				}
				String[] nodeStartValue = getStartValues(node);
				/** Compare start values (string compare) */
				for (int i = 0; i < nodeStartValue.length; i++)
				{
					// This is a plain string comparison, so "1" and "01" count as different start
					// values.
					if (!nodeStartValue[i].equals(startValue[i]))
					{
						sameStartValues = false;
						break;
					}
					if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
					{
						String out =
							String.format("...compare start values for dimension %d: %s and %s", i + 1,
							              startValue[i], nodeStartValue[i]);
						NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
					}
				}
			}
		}
		return sameStartValues;
	}

	/**
	 * Get the array index from the given node.
	 * 
	 * @param node the node to get array index from
	 * @return a list of array index for a multidimensional array.
	 */
	public static int[] getArrayIndex(INaturalASTReferenceNode node)
	{
		// One entry per dimension. A dimension given by a reference, or by a non-constant second
		// operand, stays 0.
		int[] index = new int[node.getArrayDimension().getDimension()];
		MapParserTrace.writeASTNode("...getting array index for node: %s",
		                            node);
		for (int i = 0; i < index.length; i++)
		{
			/** @see IDimensionReference for details */
			IDimensionReference dimensionReference =
				node.getArrayDimension().getDimensionList().get(i);
			/** An array index may also be a reference or an addition expression. */
			if (dimensionReference.isLowerBoundAdditionExpression())
			{
				IDimensionReference.NaturalAdditionExpression expression =
					dimensionReference.getLowerBoundAdditionExpression();
				// For an addition expression the index is the second operand. With constant
				// operands 10 and 3, the index is 3 and the start value (see getStartValues) is
				// "10".
				INaturalASTOperandNode operand2 = expression.getExpressionOp2();
				INaturalASTReferenceNode refNode = operand2.getReference();
				if (refNode instanceof INaturalASTSimpleConstantReferenceNode)
				{
					// parseInt throws NumberFormatException if the constant symbol is not a plain
					// decimal integer.
					int value = Integer.parseInt(refNode.getSymbol());
					index[i] = value;
				}
			}
			else if (!dimensionReference.isLowerBoundReference())
			{
				// A constant lower bound is used directly as the index.
				index[i] = dimensionReference.getLowerBound();
			}
			if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
			{
				String out = String.format("...dimension %d: index: %d", i + 1, index[i]);
				NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
			}
		}
		return index;
	}

	/**
	 * Get start values of the current node, taken from the first operand of an addition expression.
	 * 
	 * @param node the node to get start value
	 * @return a list of start values for a multidimensional array.
	 */
	private String[] getStartValues(INaturalASTReferenceNode node)
	{
		String[] startValue = new String[node.getArrayDimension().getDimension()];
		MapParserTrace.writeASTNode("...getting array start value for node: %s",
		                            node);
		for (int i = 0; i < startValue.length; i++)
		{
			IDimensionReference dimensionReference =
				node.getArrayDimension().getDimensionList().get(i);
			// Defaulting to "" keeps every entry non-null, so hasSameStartValues can call equals
			// on it.
			startValue[i] = "";
			if (dimensionReference.isLowerBoundAdditionExpression())
			{
				IDimensionReference.NaturalAdditionExpression expression =
					dimensionReference.getLowerBoundAdditionExpression();
				INaturalASTOperandNode operand1 = expression.getExpressionOp1();
				INaturalASTReferenceNode refNode = operand1.getReference();
				if (refNode instanceof INaturalASTSimpleConstantReferenceNode)
				{
					startValue[i] = refNode.getSymbol();
				}
			}
			if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
			{
				String out = String.format("...dimension %d: start value %s", i + 1, startValue[i]);
				NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
			}
		}
		return startValue;
	}

	/**
	 * Get the sequence number of the field in the given AST node from its VCB.
	 * 
	 * @param node for field sequence number detecting
	 * @return the sequence number, or 99 if the node has no VCB.
	 */
	private int getFieldSequenceNumber(INaturalASTReferenceNode node)
	{
		// 99 is the "no VCB" sentinel. A real sequence number of 99 cannot be told apart from it,
		// and findArray treats both the same way.
		int fieldSequenceNumber = 99;
		String vcb = getVariableControlBlock(node);
		if (vcb != null)
		{
			String sequenceText =
				vcb.substring(3, 5);
			fieldSequenceNumber = Integer.parseInt(sequenceText);
		}
		return fieldSequenceNumber;
	}
}
