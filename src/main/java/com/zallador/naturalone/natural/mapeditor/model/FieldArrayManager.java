package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.FieldArrayDefinition.ArrayLayout;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;

/**
 * Specifies the dimension and layout of an array of field elements.
 *
 */
public class FieldArrayManager extends ArrayManager<IFieldElement> implements IFieldArrayManager
{
	/**
	 * Width and height are per element; the extent of the whole array is derived by calcArrayWidth
	 * and calcArrayHeight.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Width for a single element (used for calculation of array layout).
	 */
	private int width;

	/**
	 * Height for a single element (used for calculation of array layout).
	 */
	private int height;

	/*
	 * /**Array definition line : format.
	 */
	public static final String ARRAY_DEFINITION_FORMAT = "/**A%01d%05d%05d%05d%05d%05d%05d%1d%1d%1d%03d%03d%03d%03d%03d%03dH%c";

	/*
	 * /* Array definition line : old prefix.
	 */
	public static final String ARRAY_DEFINITION_PREFIX_OLD = "/* A";

	/*
	 * /**Array definition line : prefix.
	 */
	public static final String ARRAY_DEFINITION_PREFIX = "/**A";

	/*
	 * /**Array definition line : limit for bounds definitions.
	 */
	public static final int ARRAY_DEFINITION_BOUNDS_LIMIT = 99999;

	/*
	 * /*$Array definition line : format.
	 */
	public static final String ARRAY_DEFINITION_FORMAT_LONG = "/*$A%01d%011d%011d%011d%011d%011d%011d%1d%1d%1d%03d%03d%03d%03d%03d%03dH%c";

	/*
	 * /*$Array definition line : prefix.
	 */
	public static final String ARRAY_DEFINITION_PREFIX_LONG = "/*$A";

	/**
	 * Creates an empty array manager.
	 */
	FieldArrayManager()
	{
		super();
	}

	/**
	 * Creates an initialized array manager.
	 *
	 * @param dimensions
	 *            The array dimension.
	 * @param width
	 *            The width of a single element.
	 * @param height
	 *            The height of a single element.
	 */
	FieldArrayManager(int dimensions, int width, int height)
	{
		super(dimensions);
		try
		{
			// No parent is set yet, so the width and height checks skip the field tests; the
			// assertion marks that branch as unreachable. The width starts at 0, so passing 0
			// leaves the elements untouched.
			this.setWidth(width);
			this.setHeight(height);
		}
		catch (MapModelInvalidInputException e)
		{
			assert (false);
		}
	}

	/**
	 * Reads and attaches the listeners.
	 *
	 * @param in
	 *            The stream to read from.
	 * @throws IOException
	 *             The read operation failed.
	 * @throws ClassNotFoundException
	 *             The class is not available.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Read the field.
		in.defaultReadObject();

		// After default deserialization the manager re-registers on every element, so element
		// moves and resizes keep updating the parent field.
		for (IFieldElement element : this.getElements())
		{
			element.addPostPropertyChangeListener(this);
		}
	}

	/**
	 * Attaches the listener to the parent.
	 *
	 * @param parent
	 *            The instance where to notify changes (parent, previous parent may be null).
	 */
	@Override
    public void setParent(IHierarchyObject parent) throws MapModelInvalidInputException
	{
		// The previous parent is kept so the listener can be moved and the size handed back on
		// detach.
		HierarchyObject oldParent = (HierarchyObject) this.getParent();
		if (parent != oldParent)
		{
			// parent differs from oldParent and is null, so oldParent is non-null here.
			if (parent == null)
			{
				oldParent.removePostPropertyChangeListener(this);

				// Fix values.
				IField field = (IField) oldParent;
				// The field takes over the element size so it keeps its dimensions once it has no
				// array.
				field.setWidth(this.getWidth());
				field.setHeight(this.getHeight());
			}
			else
			{
				IField field = (IField) parent;
				// On attach the manager adopts the field's size before the bounds are recomputed;
				// a changed size rebuilds the elements.
				this.setWidth(field.getWidth());
				this.setHeight(field.getHeight());
				this.recomputeHorizontalBounds();
				this.recomputeVerticalBounds();

				parent.addPostPropertyChangeListener(this);
			}
		}
		// super.setParent runs last, so getParent() still returns the previous parent during the
		// steps above.
		super.setParent(parent);
	}

	/**
	 * Checks that the parent is a field.
	 *
	 * @param parent
	 *            The instance to check.
	 * @return The result of the inherited check.
	 */
	@Override
    public boolean validateParent(IHierarchyObject parent) throws MapModelInvalidInputException
	{
		// A null parent passes; only non-field parents are rejected before the inherited checks.
		if ((parent != null) && !(parent instanceof IField))
		{
			throw new MapModelInvalidInputException(Messages.FieldArrayManager_InvalidParentType);
		}
		return super.validateParent(parent);
	}

	/**
	 * Sets a new parent.
	 *
	 * @param parent
	 *            The parent.
	 */
	@Override
	void setParentImmediate(IHierarchyObject parent)
	{
		// The listener moves from the previous parent to the new one, so a detached field no
		// longer drives this manager.
		if (this.getParent() != null)
		{
			this.getParent().removePostPropertyChangeListener(this);
		}
		super.setParentImmediate(parent);
		if (this.getParent() != null)
		{
			this.getParent().addPostPropertyChangeListener(this);
		}
	}

	/**
	 * Generates automatic parameter.
	 *
	 * @param oldName
	 *            The old name; null if no old name exists.
	 * @param newName
	 *            The new name.
	 */
	@Override
	void generateAutomaticParameter(String oldName, String newName) throws MapModelInvalidInputException
	{
		// Nothing happens without a parent field or a map.
		IField parent = (IField) this.getParent();
		if (parent != null)
		{
			Map map = (Map) parent.getMap();
			if (map != null)
			{
				map.generateAutomaticParameter(oldName, newName, parent);
			}
		}
	}

	/**
	 * Creates an element based on what <code>getElementDef()</code> returns and based on the given indices.
	 *
	 * @param index
	 *            The position indices in array coordinates.
	 * @return The created element.
	 */
	@Override
	FieldElement createElement(int[] index)
	{
		// The element is positioned right after creation; a null from the factory is passed
		// through.
		FieldElement element = (FieldElement) super.createElement(index);
		if (element != null)
		{
			try
			{
				this.adaptElement(element, index);
			}
			catch (MapModelInvalidInputException e)
			{
				// A positioning failure becomes an InternalError.
				throw new InternalError(Messages.ArrayManager_ElementFactoryCannotReturnNull);
			}
		}
		return element;
	}

	/**
	 * Calculate the factor for the heights for each dimension, i.e. the spacing between the script field elements.
	 *
	 * @param height
	 *            The height of the single elements.
	 * @return The factor for each dimension.
	 * @throws MapModelInvalidInputException
	 */
	public int[] calculateRowSpacingFactors(int height) throws MapModelInvalidInputException
    {
		// Always three entries, one per possible dimension, independent of getDimensions(). Only
		// the vertical and vertically grouped dimensions get a non-zero factor.
		int dimensions = FieldArrayDefinition.MAX_DIM;
		int rowSpacingFactor[] = new int[dimensions];
		FieldArrayDefinition arrayDef = this.getArrayDef();
		int dy = height;
		int j = -1;

		for (int i = 0; i < dimensions; i++)
		{
			switch (this.getArrayDef().getLayout(i + 1))
			{
				case VERTICAL:
					j = i;
					break;
				case VERTICAL_GROUPED:
					// The grouped step k is one element plus the gap; the whole group spans k *
					// occurrences - gap and becomes the base of the vertical step. Example: height
					// 1, gap 1, 3 occurrences gives k = 2 and a group span of 2*3-1 = 5.
					int gap = arrayDef.getGroupSpacing();
					int k = height + gap;
					dy = (k * arrayDef.getOccurrences(i + 1) - gap);
					rowSpacingFactor[i] = k;
					break;
				default:
			}
		}
		// Line spacing is added last. With grouping the vertical step is group span plus line
		// spacing (5 + 1 = 6 in the example); without grouping it is height plus line spacing.
		dy += arrayDef.getLineSpacing();

		// Without a VERTICAL dimension every entry except a grouped one stays 0.
		if (j >= 0)
		{
			rowSpacingFactor[j] = dy;
		}
		return rowSpacingFactor;
	}

	/**
	 * Calculate the factor for the heights for each dimension, i.e. the spacing between the script field elements.
	 *
	 * @return The factor for each dimension.
	 */
	public int[] calculateRowSpacingFactors()
	{
		int dimensions = FieldArrayDefinition.MAX_DIM;
		int rowSpacingFactor[] = new int[dimensions];
		Arrays.fill(rowSpacingFactor, 0);
		try
		{
			// The layout lookup is not expected to fail; if it does, the zero-filled array is
			// returned.
			rowSpacingFactor = this.calculateRowSpacingFactors(this.getHeight());
		}
		catch (MapModelInvalidInputException e)
		{
			assert (false) : Messages.FieldArrayManager_ErrorRowSpacing;
		}
		return rowSpacingFactor;

	}

	/**
	 * Calculate the factor for the widthes for each dimension, i.e. the spacing between the script field elements.
	 *
	 * @param width
	 *            The width of the single elements.
	 * @return The factor for each dimension.
	 * @throws MapModelInvalidInputException
	 */
	public int[] calculateColSpacingFactors(int width) throws MapModelInvalidInputException
    {
		int dimensions = FieldArrayDefinition.MAX_DIM;
		int colSpacingFactor[] = new int[dimensions];
		FieldArrayDefinition arrayDef = this.getArrayDef();
		int dx = width;
		int j = -1;

		for (int i = 0; i < dimensions; i++)
		{
			switch (this.getArrayDef().getLayout(i + 1))
			{
				case HORIZONTAL:
					j = i;
					break;
				case HORIZONTAL_GROUPED:
					int gap = arrayDef.getGroupSpacing();
					// Horizontal counterpart: width 8, gap 2, 4 occurrences gives k = 10 and a
					// group span of 10*4-2 = 38.
					int k = width + gap;
					dx = (k * arrayDef.getOccurrences(i + 1) - gap);
					colSpacingFactor[i] = k;
					break;
				default:
			}
		}
		// Column spacing is added last, as line spacing is for rows.
		dx += arrayDef.getColumnSpacing();

		if (j >= 0)
		{
			colSpacingFactor[j] = dx;
		}
		return colSpacingFactor;
	}

	/**
	 * Calculate the factor for the widthes for each dimension, i.e. the spacing between the script field elements.
	 *
	 * @return The factor for each dimension.
	 */
	public int[] calculateColSpacingFactors()
	{
		int dimensions = FieldArrayDefinition.MAX_DIM;
		int colSpacingFactor[] = new int[dimensions];
		Arrays.fill(colSpacingFactor, 1);
		try
		{
			// If the lookup fails, the one-filled array is returned.
			colSpacingFactor = this.calculateColSpacingFactors(this.getWidth());
		}
		catch (MapModelInvalidInputException e)
		{
			assert (false) : Messages.FieldArrayManager_ErrorColumnSpacing;
		}
		return colSpacingFactor;

	}

	/**
	 * Listens for change events. It reacts on height and width changes in order to resize the parent field. It also updates the field position and size.
	 *
	 * @param evt
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String property = evt.getPropertyName();

		// Element events keep the field box around the elements, field events move or re-lay the
		// elements, and the manager's own CHILD events track additions and removals.
		if (evt.getSource() instanceof FieldElement)
		{
			if ("COLUMN".equals(property))
			{
				this.handleColumnChange(evt);
			}
			else if ("ROW".equals(property))
			{
				this.handleRowChange(evt);
			}
			else if ("WIDTH".equals(property))
			{
				this.handleWidthChange(evt);
			}
			else if ("HEIGHT".equals(property))
			{
				this.handleHeightChange(evt);
			}
		}

		else if (evt.getSource() == this.getParent())
		{
			if ("COLUMN".equals(property))
			{
				this.handleParentColumnChange(evt);
			}
			else if ("ROW".equals(property))
			{
				this.handleParentRowChange(evt);
			}
			else if ("WIDTH".equals(property))
			{
				this.handleParentWidthChange(evt);
			}
			else if ("HEIGHT".equals(property))
			{
				this.handleParentHeightChange(evt);
			}
		}
		else if (evt.getSource() == this)
		{
			if ("CHILD".equals(property))
			{
				this.handleChildChange(evt);
			}
		}

		// The inherited handling runs for every event, after the specific reaction.
		super.propertyChange(evt);
	}

	/**
	 * Handles field width change.
	 *
	 * @param evt
	 *            The field width change.
	 */
	private void handleParentWidthChange(PropertyChangeEvent evt)
	{
		IField field = (IField) this.getParent();
		if (field != null)
		{
			try
			{
				// A field resize re-lays the array for the new width and the current height by
				// building a replacement manager (see layout).
				this.layout((Integer) evt.getNewValue(), field.getHeight());
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorFieldElementWidth;
			}
			catch (MapModelInvalidOperationException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorFieldElementWidth;
			}
		}
	}

	/**
	 * Handles field height change.
	 *
	 * @param evt
	 *            The field height change.
	 */
	private void handleParentHeightChange(PropertyChangeEvent evt)
	{
		IField field = (IField) this.getParent();
		if (field != null)
		{
			try
			{
				this.layout(field.getWidth(), (Integer) evt.getNewValue());
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorFieldElementHeight;
			}
			catch (MapModelInvalidOperationException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorFieldElementHeight;
			}
		}
	}

	/**
	 * Handles field column change.
	 *
	 * @param evt
	 *            The field column change.
	 */
	void handleParentColumnChange(PropertyChangeEvent evt)
	{
		// Example: the field moves from column 10 to 14, so delta is 4 and an element at 12 moves
		// to 16.
		int oldCol = (Integer) evt.getOldValue();
		int newCol = (Integer) evt.getNewValue();
		int delta = newCol - oldCol;

		for (IFieldElement element : this.getElements())
		{
			// The element listener is removed so the element's own COLUMN event does not reach
			// handleColumnChange and resize the field mid-move; finally restores it even when
			// setCol fails.
			element.removePostPropertyChangeListener(this);
			try
			{
				element.setCol(element.getCol() + delta);
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorColumnPosition;
			}
			finally
			{
				element.addPostPropertyChangeListener(this);
			}
		}
	}

	/**
	 * Handles field row change.
	 *
	 * @param evt
	 *            The field row change.
	 */
	void handleParentRowChange(PropertyChangeEvent evt)
	{
		int oldRow = (Integer) evt.getOldValue();
		int newRow = (Integer) evt.getNewValue();
		int delta = newRow - oldRow;

		for (IFieldElement element : this.getElements())
		{
			// Same detach and restore as for column moves.
			element.removePostPropertyChangeListener(this);
			try
			{
				element.setRow(element.getRow() + delta);
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorRowChange;
			}
			finally
			{
				element.addPostPropertyChangeListener(this);
			}
		}
	}

	/**
	 * Listen for added or removed children. Update the field dimension.
	 *
	 * @param evt
	 *            The child change.
	 */
	void handleChildChange(PropertyChangeEvent evt)
	{
		// A replacement event, with old and new both elements, runs deletion before creation.
		if (evt.getOldValue() instanceof FieldElement)
		{
			this.handleChildDeletion((FieldElement) evt.getOldValue());
		}
		if (evt.getNewValue() instanceof FieldElement)
		{
			this.handleChildCreation((FieldElement) evt.getNewValue());
		}
	}

	/**
	 * Listen for added children. Update the field dimension.
	 *
	 * @param fieldElement
	 *            The added element.
	 */
	void handleChildCreation(FieldElement fieldElement)
	{
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// All element should be in the visible field box.
			int col = fieldElement.getCol();
			int row = fieldElement.getRow();
			int width = this.getWidth();
			int height = this.getHeight();
			int fieldCol = field.getCol();
			int fieldRow = field.getRow();
			int endCol = col + width;
			int endRow = row + height;

			// The first element always resizes the field. Later ones resize it only when they
			// stick out of the box; the comparisons are strict, so touching the edge is not
			// enough.
			boolean init = this.getElements().size() == 1;

			// Changed horizontal position/width in comparison to the field?
			if (init || col < fieldCol || endCol > fieldCol + field.getWidth())
			{
				this.recomputeHorizontalBounds();

			}
			if (init || row < fieldRow || endRow > fieldRow + field.getHeight())
			{
				this.recomputeVerticalBounds();
			}
		}
		// The manager listens to the element whether or not a field is attached.
		fieldElement.addPostPropertyChangeListener(this);
	}

	/**
	 * Listen for removed children. Update the field dimension.
	 *
	 * @param fieldElement
	 *            The removed element.
	 */
	void handleChildDeletion(FieldElement fieldElement)
	{
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// Get coordinates and dimension.
			int col = fieldElement.getCol();
			int row = fieldElement.getRow();
			int width = this.getWidth();
			int height = this.getHeight();

			int fieldCol = field.getCol();
			int fieldRow = field.getRow();
			int endCol = col + width;
			int endRow = row + height;

			// Changed horizontal position/width in comparison to the field?
			if ((col <= fieldCol) || (endCol >= fieldCol + field.getWidth()))
			{
				// The comparisons are non-strict: an element on the left or top edge, or reaching
				// the right or bottom edge, may have defined the box, so the box is rebuilt from
				// the remaining elements.
				this.recomputeHorizontalBounds();
			}
			if ((row <= fieldRow) || (endRow >= fieldRow + field.getHeight()))
			{
				this.recomputeVerticalBounds();
			}
		}
		// The listener is dropped even without a parent field.
		fieldElement.removePostPropertyChangeListener(this);
	}

	/**
	 * Handles element column change.
	 *
	 * @param evt
	 *            The element column change.
	 */
	void handleColumnChange(PropertyChangeEvent evt)
	{
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// Get old and new values.
			int oldCol = (Integer) evt.getOldValue();
			int newCol = (Integer) evt.getNewValue();
			int width = this.getWidth();

			// All element are in the box of the field begins left to the field
			// element; in the case of descending arrays to the last element.
			int fieldCol = field.getCol();
			int boxEndCol = fieldCol + this.getWidth();
			int oldEndCol = oldCol + width;
			int newEndCol = newCol + width;

			if ((oldCol <= fieldCol) || (oldEndCol >= boxEndCol) || (newCol < fieldCol) || (newEndCol > boxEndCol))
			{
				this.recomputeHorizontalBounds();
			}
		}
	}

	/**
	 * Handles element row change.
	 *
	 * @param evt
	 *            The element row change.
	 */
	void handleRowChange(PropertyChangeEvent evt)
	{
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// Get old and new values
			int oldRow = (Integer) evt.getOldValue();
			int newRow = (Integer) evt.getNewValue();
			int height = this.getWidth();

			// All element are in the box of the field begins left to the field
			// element; in the case of descending arrays to the last element.
			int fieldRow = field.getRow();
			int boxEndRow = fieldRow + this.getHeight();
			int oldEndRow = oldRow + height;
			int newEndRow = newRow + height;

			if ((oldRow <= fieldRow) || (oldEndRow >= boxEndRow) || (newRow < fieldRow) || (newEndRow > boxEndRow))
			{
				this.recomputeVerticalBounds();
			}
		}
	}

	/**
	 * Handles element width change.
	 *
	 * @param evt
	 *            The changed property.
	 */
	void handleWidthChange(PropertyChangeEvent evt)
	{
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// Avoid recalculation during a property change of the field.
			field.removePostPropertyChangeListener(this);

			// Get old and new values.
			int oldWidth = (Integer) evt.getOldValue();
			int newWidth = (Integer) evt.getNewValue();
			FieldElement fieldElement = (FieldElement) evt.getSource();

			// All element should be in the visible field box begins left to the field element;
			// in the case of descending arrays to the last element.
			int fieldCol = field.getCol();
			int boxEndCol = fieldCol + this.getWidth();
			int col = fieldElement.getCol();
			int oldEndCol = col + oldWidth;
			int newEndCol = col + newWidth;

			// Changed width in comparison to the field?
			if ((oldEndCol < boxEndCol) && (newEndCol <= boxEndCol))
			{
				// The early return must restore the field listener removed above; otherwise field
				// changes would stop reaching this manager.
				field.addPostPropertyChangeListener(this);
				return;
			}

			try
			{
				// Update field width.
				field.setWidth(this.getElementsMaxCol() - field.getCol());
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorFieldElementWidth;
			}

			// The listener is restored on both paths, also after an assertion-only failure.
			field.addPostPropertyChangeListener(this);
		}
	}

	/**
	 * Handles element height change.
	 *
	 * @param evt
	 *            The changed property.
	 */
	void handleHeightChange(PropertyChangeEvent evt)
	{
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// Avoid recalculation during a property change of the field.
			field.removePostPropertyChangeListener(this);

			// Get old and new values.
			int oldHeight = (Integer) evt.getOldValue();
			int newHeight = (Integer) evt.getNewValue();
			FieldElement fieldElement = (FieldElement) evt.getSource();

			// All element should be in the visible field box begins left above to the field element;
			// in the case of descending arrays to the last element.
			int fieldRow = field.getRow();
			int boxEndRow = fieldRow + this.getHeight();
			int row = fieldElement.getRow();
			int oldEndRow = row + oldHeight;
			int newEndRow = row + newHeight;

			// Changed height in comparison to the field?
			if ((oldEndRow < boxEndRow) && (newEndRow <= boxEndRow))
			{
				field.addPostPropertyChangeListener(this);
				return;
			}

			try
			{
				// Update field height.
				field.setHeight(this.getElementsMaxRow() - field.getRow());
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorArrayHeight;
			}

			// Restored on both paths, as for width.
			field.addPostPropertyChangeListener(this);
		}
	}

	/**
	 * Fix the dimension of the parent field in terms of the horizontal bounds.
	 */
	private void recomputeHorizontalBounds()
	{
		// The field listener is off while the field is updated, so field events do not come back
		// as parent changes and shift the elements. Example: elements at columns 10 and 30 with
		// width 5 give column 10 and width 35-10 = 25. With no elements the column stays and the
		// width becomes 0.
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// Avoid recalculation during a property change of the field.
			field.removePostPropertyChangeListener(this);

			// Calculate the new values based on the column bounds.
			int minCol = this.getElementsMinCol();

			// Run only if the algorithm was started (= if at least one element
			// exists).
			if (minCol > 0)
			{
				// Update field col.
				field.setColImmediate(minCol);
			}

			// Update field width.
			field.setWidthImmediate(this.getElementsMaxCol() - minCol);

			field.addPostPropertyChangeListener(this);
		}
	}

	/**
	 * Fix the dimension of the parent field in terms of the vertical bounds.
	 */
	private void recomputeVerticalBounds()
	{
		// Vertical counterpart: elements at rows 3 and 7 with height 1 give row 3 and height 8-3 =
		// 5.
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// Avoid recalculation during a property change of the field.
			field.removePostPropertyChangeListener(this);

			// Calculate the new values based on the row bounds.
			int minRow = this.getElementsMinRow();

			// Run only if the algorithm was started (= if at least one element
			// exists).
			if (minRow > 0)
			{
				// Update field row.
				field.setRowImmediate(minRow);
			}

			// Update field height.
			field.setHeightImmediate(this.getElementsMaxRow() - minRow);

			field.addPostPropertyChangeListener(this);
		}
	}

	/**
	 * Removes all existing fields elements from the parent.
	 *
	 * @return True if successful; false if an error occurred.
	 */
	@Override
	public boolean removeAllElements()
	{
		Field field = (Field) this.getParent();
		if (field != null)
		{
			// Remove listener from parent.
			field.removePostPropertyChangeListener(this);

			// The position is saved first because each deletion rebuilds the box from the
			// remaining elements and can move the field; it is written back afterwards.
			int row = field.getRow();
			int col = field.getCol();
			if (super.removeAllElements())
			{
				try
				{
					// The field listener is still off, so these moves do not return as parent row
					// or column events.
					field.setRow(row);
					field.setCol(col);
				}
				catch (MapModelInvalidInputException e)
				{
					assert (false);
				}

				return true;
			}
			else
			{
				// Set listener for parent. On error the array should be listen
				// to field.
				field.addPostPropertyChangeListener(this);
				return false;
			}
		}
		else
		{
			// Without a field nothing is removed and true is returned.
			return true;
		}
	}

	/**
	 * Determines the array width, i.e. the maximal value <code>getElementsMaxCol()-getElementsMinCol()</code> for a given element width
	 * <code>getWidth()</code>.
	 *
	 * @param width
	 *            The width of an single element.
	 * @return The array width.
	 * @throws MapModelInvalidInputException
	 */
    protected int calcArrayWidth(int width) throws MapModelInvalidInputException
	{
		// Array width = largest step * (occurrences of that dimension - 1) + one element width.
		// Example: width 10, column spacing 2, 4 horizontal occurrences, no grouping: step 12, so
		// 12*3+10 = 46. Only the first getDimensions() factors are compared, ties keep the lower
		// dimension, and with all factors 0 the result is the element width.
		int factor = 0;
		int index = 0;
		int count = 0;
		int dimensions = this.getDimensions();
		int colSpacingFactor[] = this.calculateColSpacingFactors(width);

		for (int k = 0; k < dimensions; k++)
		{
			if (colSpacingFactor[k] > factor)
			{
				// Keep the dimension with the largest spacing factor.
				factor = colSpacingFactor[k];
				index = k;
			}
		}
		count = this.getArrayDef().getOccurrences(index + 1);

		return (factor * (count - 1)) + width;
	}

	/**
	 * Determines the array height, i.e. the maximal value <code>getElementsMaxRow()-getElementsMinRow()</code> for a given element height
	 * <code>getHeight()</code>.
	 *
	 * @param height
	 *            The height of an single element.
	 * @return The array height.
	 */
    protected int calcArrayHeight(int height) throws MapModelInvalidInputException
	{
		// Example: height 1, line spacing 1, 5 rows: step 2, so 2*4+1 = 9.
		int factor = 0;
		int index = 0;
		int count = 0;
		int dimensions = this.getDimensions();
		int rowSpacingFactor[] = this.calculateRowSpacingFactors(height);

		for (int k = 0; k < dimensions; k++)
		{
			if (rowSpacingFactor[k] > factor)
			{
				// Keep the dimension with the largest spacing factor.
				factor = rowSpacingFactor[k];
				index = k;
			}
		}
		count = this.getArrayDef().getOccurrences(index + 1);

		return (factor * (count - 1)) + height;
	}

	/**
	 * Returns the width of a single element.
	 *
	 * @return The width.
	 */
	@Override
    public int getWidth()
	{
		return this.width;
	}

	/**
	 * Sets a new width for a single element.
	 *
	 * @param width
	 *            The width (should be >0).
	 */
	void setWidth(int width) throws MapModelInvalidInputException
	{
		// An unchanged width returns at once without validation; a changed width either passes
		// validateWidth or throws.
		int oldWidth = this.width;
		if ((width != oldWidth) && this.validateWidth(width))
		{
			this.firePrePropertyChange("WIDTH", oldWidth, width);
			this.width = width;
			this.firePropertyChange("WIDTH", oldWidth, width);

			// Elements are regenerated between the property event and the post event, so post
			// listeners see them at the new size.
			this.removeAllElements();
			this.createAllElements();

			this.firePostPropertyChange("WIDTH", oldWidth, width);
		}
	}

	/**
	 * Checks if the width exceeds the field boundaries for the given width a single element.
	 *
	 * @param width
	 *            The width (should be &gt;0).
	 * @return If the width is OK.
	 * @throws MapModelInvalidInputException
	 *             The width is too small or too large to fit any script field.
	 */
	@Override
    public boolean validateWidth(int width) throws MapModelInvalidInputException
	{
		// Without a field parent every width is accepted.
		if (this.getParent() instanceof IField)
		{
			Field field = (Field) this.getParent();

			if ((width < field.getMinScalarWidth()) || (width > field.getMaxScalarWidth()))
			{
				throw new MapModelInvalidInputException(Messages.FieldArrayManager_InvalidWidth);
			}

			// Besides the per-element range, the whole array must fit the field's maximum width
			// (see calcArrayWidth).
			if (this.calcArrayWidth(width) > field.getMaxWidth())
			{
				throw new MapModelInvalidInputException(Messages.FieldArrayManager_ArrayTooLarge);
			}
		}
		return true;
	}

	/**
	 * Checks if the width exceeds the field boundaries for the given width a single element.
	 *
	 * @param width
	 *            The width (&gt;0).
	 * @return If the width is OK.
	 * @throws MapModelInvalidInputException
	 *             The width is too large to fit any script field.
	 */
	protected boolean validateElementWidth(int width) throws MapModelInvalidInputException
	{
		// From absolute width of a single script field element, the array
		// specifies
		// the relative width, i.e. the spacing between elements.
		if (this.getParent() instanceof IField)
		{
			// Unlike validateWidth, only the total array width is checked, not the per-element
			// range.
			IField field = (IField) this.getParent();
			if (this.calcArrayWidth(width) > field.getMaxWidth())
			{
				throw new MapModelInvalidInputException(Messages.FieldArrayManager_ArrayTooLarge);
			}
		}
		return true;
	}

	/**
	 * Returns the height for a single element.
	 *
	 * @return The height.
	 */
	@Override
    public int getHeight()
	{
		return this.height;
	}

	/**
	 * Sets a new height for a single element.
	 *
	 * @param height
	 *            The height (&gt;0).
	 */
	void setHeight(int height) throws MapModelInvalidInputException
	{
		int oldHeight = this.height;
		if ((height != oldHeight) && this.validateHeight(height))
		{
			this.firePrePropertyChange("HEIGHT", oldHeight, height);
			this.height = height;
			this.firePropertyChange("HEIGHT", oldHeight, height);

			// Same regeneration order as in setWidth.
			this.removeAllElements();
			this.createAllElements();

			this.firePostPropertyChange("HEIGHT", oldHeight, height);
		}
	}

	/**
	 * Checks if the height exceeds the field boundaries for the given height a single element.
	 *
	 * @param height
	 *            The height (&gt;0).
	 * @return If the height is OK.
	 */
	@Override
    public boolean validateHeight(int height) throws MapModelInvalidInputException
	{
		// From absolute height of a single script field element, the array
		// specifies
		// the relative height, i.e. the spacing between elements.
		if (this.getParent() instanceof IField)
		{
			Field field = (Field) this.getParent();

			if ((height < field.getMinScalarHeight()) || (height > field.getMaxScalarHeight()))
			{
				throw new MapModelInvalidInputException(Messages.FieldArrayManager_InvalidHeight);
			}

			// The array height goes through the field's own check; false there means rejection
			// without an exception.
			if (field.validateHeight(this.calcArrayHeight(height)) == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Determines the array layout (horizontal/vertical) of the first dimension that is not grouped.
	 *
	 * @return The array layout.
	 */
	@Override
    public ArrayLayout getLayout()
	{
		FieldArrayDefinition arrayDef = this.getArrayDef();
		// Grouped dimensions are skipped; HORIZONTAL is the fallback when no dimension has a plain
		// layout.
		for (int i = 1; i <= arrayDef.getDimensions(); i++)
		{
			try
			{
				ArrayLayout layout = arrayDef.getLayout(i);
				if ((layout == ArrayLayout.HORIZONTAL) || (layout == ArrayLayout.VERTICAL))
				{
					return layout;
				}
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorLayout;
				// On error return the initially horizontal layout.
			}
		}
		return ArrayLayout.HORIZONTAL;
	}

	/**
	 * Sets a new array layout, that is it changes the layout of the first dimension.
	 *
	 * @param layout
	 *            One of the enumeration values.
	 */
	@Override
    public void setLayout(ArrayLayout layout) throws MapModelInvalidInputException
	{
		ArrayLayout oldLayout = this.getLayout();
		int dimensions = this.getDimensions();
		if ((layout != oldLayout) && this.validateLayout(layout))
		{
			this.firePrePropertyChange("ARRAY_LAYOUT", oldLayout, layout);
			FieldArrayDefinition arrayDef = this.getArrayDef();
			// For 1D and 3D arrays only the first plain (non-grouped) dimension is toggled; i =
			// dimensions + 1 ends the loop after it.
			if (dimensions != 2)
			{
				for (int i = 1; i <= dimensions; i++)
				{
					switch (arrayDef.getLayout(i))
					{
						case VERTICAL:
							arrayDef.setLayout(ArrayLayout.HORIZONTAL, i);
							i = dimensions + 1;
							break;
						case HORIZONTAL:
							arrayDef.setLayout(ArrayLayout.VERTICAL, i);
							i = dimensions + 1;
							break;
						default:
					}
				}
			}
			else
			{
				// In 2D arrays dimension 3 holds the layout the two real dimensions leave unused.
				// Without grouping it is a grouped layout opposite in direction to dimension 1;
				// with grouping it is the plain layout opposite to the grouping direction.
				int groupedDimension = this.getGroupedDimension();
				switch (groupedDimension)
				{
					case 0:
						// Dimension 3 is rewritten at i == 1; dimension 2 is toggled on its own at
						// i == 2.
						for (int i = 1; i <= dimensions; i++)
						{
							switch (arrayDef.getLayout(i))
							{
								case VERTICAL:
									arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, i);
									if (i == 1)
									{
										arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL_GROUPED, 3);
									}
									break;
								case HORIZONTAL:
									arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, i);
									if (i == 1)
									{
										arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL_GROUPED, 3);
									}
									break;
								default:
							}
						}
						break;
					case 1:
					case 2:
						for (int i = 1; i <= dimensions; i++)
						{
							switch (arrayDef.getLayout(i))
							{
								case VERTICAL:
									arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, i);
									arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, 3);
									break;
								case VERTICAL_GROUPED:
									arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL_GROUPED, i);
									break;
								case HORIZONTAL:
									arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, i);
									arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, 3);
									break;
								case HORIZONTAL_GROUPED:
									arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL_GROUPED, i);
							}
						}
						break;
					default:
						// Do nothing
				}
			}

			// The layout is rewritten before the property event, and elements are rebuilt before
			// the post event.
			this.firePropertyChange("ARRAY_LAYOUT", oldLayout, layout);

			this.rebuildArrayElements();
			this.firePostPropertyChange("ARRAY_LAYOUT", oldLayout, layout);
		}
	}

	/**
	 * Sets a new array layout without validating it.
	 *
	 * @param layout
	 *            One of the enumeration values.
	 */
	public void setLayoutImmediate(ArrayLayout layout) throws MapModelInvalidInputException
	{
		// Same rewrite as setLayout but without validateLayout. validateLayout applies it to a
		// clone to measure the result.
		ArrayLayout oldLayout = this.getLayout();
		int dimensions = this.getDimensions();
		if (layout != oldLayout)
		{
			this.firePrePropertyChange("ARRAY_LAYOUT", oldLayout, layout);
			FieldArrayDefinition arrayDef = this.getArrayDef();
			int groupedDimension;
			if (dimensions != 2)
			{
				for (int i = 1; i <= dimensions; i++)
				{
					switch (arrayDef.getLayout(i))
					{
						case VERTICAL:
							arrayDef.setLayout(ArrayLayout.HORIZONTAL, i);
							i = dimensions + 1;
							break;
						case HORIZONTAL:
							arrayDef.setLayout(ArrayLayout.VERTICAL, i);
							i = dimensions + 1;
							break;
						default:
					}
				}
			}
			else
			{
				groupedDimension = this.getGroupedDimension();
				switch (groupedDimension)
				{
					case 0:
						for (int i = 1; i <= dimensions; i++)
						{
							switch (arrayDef.getLayout(i))
							{
								case VERTICAL:
									arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, i);
									if (i == 1)
									{
										arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL_GROUPED, 3);
									}
									break;
								case HORIZONTAL:
									arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, i);
									if (i == 1)
									{
										arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL_GROUPED, 3);
									}
									break;
								default:
							}
						}
						break;
					case 1:
					case 2:
						for (int i = 1; i <= dimensions; i++)
						{
							switch (arrayDef.getLayout(i))
							{
								case VERTICAL:
									arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, i);
									arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, 3);
									break;
								case VERTICAL_GROUPED:
									arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL_GROUPED, i);
									break;
								case HORIZONTAL:
									arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, i);
									arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, 3);
									break;
								case HORIZONTAL_GROUPED:
									arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL_GROUPED, i);
							}
						}
						break;
					default:
						// Do nothing
				}
			}

			this.firePropertyChange("ARRAY_LAYOUT", oldLayout, layout);

			this.rebuildArrayElements();
			this.firePostPropertyChange("ARRAY_LAYOUT", oldLayout, layout);
		}
	}

	/**
	 * Checks the array layout.
	 *
	 * @param layout
	 *            The layout.
	 * @return True if changeable.
	 * @throws MapModelInvalidInputException
	 *             The layout is invalid or the array gets too large.
	 */
	@Override
	public boolean validateLayout(ArrayLayout layout) throws MapModelInvalidInputException
	{
		// Check for wrong input.
		if ((layout != ArrayLayout.HORIZONTAL) && (layout != ArrayLayout.VERTICAL))
		{
			throw new MapModelInvalidInputException(Messages.FieldArrayManager_InvalidLayout);
		}

		// Check against the boundaries of the parent field.
		IField field = (IField) this.getParent();
		// A parent field with a map is required; both are dereferenced.
		IMap map = field.getMap();

		FieldArrayManager manager = (FieldArrayManager) this.clone();

		// Apply the layout to a copy to check the resulting bounds.
		manager.setLayoutImmediate(layout);

		// The max column includes the element width and is compared directly with the line size.
		// The max row is one past the last occupied row, hence the -1 before comparing with the
		// page size. Example: an element at row 24 with height 1 gives 25-1 = 24, accepted for
		// page size 24.
		if ((manager.getElementsMaxCol() > map.getLineSize()) || ((manager.getElementsMaxRow() - 1) > map.getPageSize()))
		{
			throw new MapModelInvalidInputException(Messages.FieldArrayManager_ArrayTooLarge);
		}
		return true;
	}

	/**
	 * Returns the grouped dimension, i.e. the dimension the wrapping is based on.
	 *
	 * @return The dimension.
	 */
	@Override
	public int getGroupedDimension()
	{
		FieldArrayDefinition arrayDef = this.getArrayDef();
		// 0: no group - this is legal for 2 dimensions
		for (int i = 1; i <= arrayDef.getDimensions(); i++)
		{
			try
			{
				ArrayLayout layout = arrayDef.getLayout(i);
				if ((layout == ArrayLayout.HORIZONTAL_GROUPED) || (layout == ArrayLayout.VERTICAL_GROUPED))
				{
					// The first grouped dimension wins; 0 when none is grouped.
					return i;
				}
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorGroupedDimension;
			}
		}
		return 0;
	}

	/**
	 * Sets a new grouped dimension, i.e. the dimension the wrapping is based on.
	 *
	 * @param dimension
	 *            The dimension (0 means no grouping == no wrapping).
	 */
	@Override
    public void setGroupedDimension(int dimension) throws MapModelInvalidInputException, MapModelInvalidOperationException
	{
		int oldDimension = this.getGroupedDimension();
		int dimensions = this.getDimensions();
		FieldArrayDefinition arrayDef = this.getArrayDef();
		if ((dimension != oldDimension) && this.validateGroupedDimension(dimension))
		{
			this.firePrePropertyChange("ARRAY_GROUPEDDIMENSION", oldDimension, dimension);

			// In 2D all three layout slots are rewritten, keeping the direction of dimension 1;
			// dimension 3 again takes the unused layout.
			if (dimensions == 2)
			{
				switch (arrayDef.getLayout(1))
				{
					case VERTICAL:
					case VERTICAL_GROUPED:
						switch (dimension)
						{
							case 0:
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, 1);
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, 2);
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL_GROUPED, 3);
								break;
							case 1:
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL_GROUPED, 1);
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, 2);
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, 3);
								break;
							case 2:
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, 1);
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL_GROUPED, 2);
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, 3);
						}
						break;
					case HORIZONTAL:
					case HORIZONTAL_GROUPED:
						switch (dimension)
						{
							case 0:
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, 1);
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, 2);
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL_GROUPED, 3);
								break;
							case 1:
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL_GROUPED, 1);
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, 2);
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, 3);
								break;
							case 2:
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL, 1);
								arrayDef.setLayoutImmediate(ArrayLayout.HORIZONTAL_GROUPED, 2);
								arrayDef.setLayoutImmediate(ArrayLayout.VERTICAL, 3);
						}
				}
			}
			else if (dimensions == 3)
			{
				// In 3D the chosen dimension takes the current grouped orientation.
				arrayDef.setLayout(this.getGroupedOrientation(), dimension);
			}

			this.firePropertyChange("ARRAY_GROUPEDDIMENSION", oldDimension, dimension);

			this.rebuildArrayElements();
			this.firePostPropertyChange("ARRAY_GROUPEDDIMENSION", oldDimension, dimension);
		}
	}

	/**
	 * Checks if the grouping dimension is allowed.
	 *
	 * @param dimension
	 *            The new dimension (0 means no grouping == no wrapping).
	 * @return True if allowed.
	 * @throws MapModelInvalidInputException
	 *             The dimension does not exist.
	 * @throws MapModelInvalidOperationException
	 *             Grouping supported for 2D and 3D arrays only.
	 * 
	 */
	@Override
	public boolean validateGroupedDimension(int dimension) throws MapModelInvalidInputException, MapModelInvalidOperationException
	{
		int dimensions = this.getDimensions();

		// Throws an exception if the dimension does not exist.
		this.getArrayDef().validateDimension(dimension);

		// 2D accepts 0 (no grouping) to 2. 3D rejects 0, so grouping cannot be switched off there.
		// 0 or 1 dimensions always fail.
		switch (dimensions)
		{
			case 0:
			case 1:
				// No grouping for 1D arrays.
				throw new MapModelInvalidOperationException(Messages.FieldArrayManager_GroupingOnlySupportedFor2D3D);
			case 2:
				if (dimension > 2)
				{
					throw new MapModelInvalidOperationException(Messages.FieldArrayManager_InvalidGroupingDimension);
				}
				break;
			case 3:
				if (dimension < 1)
				{
					throw new MapModelInvalidOperationException(Messages.FieldArrayManager_InvalidGroupingDimension);
				}
				break;
			default:
				break;
		}

		return true;

	}

	/**
	 * Returns the grouped orientation, i.e. if wrapping is based on a horizontal or vertical group.
	 *
	 * @return The orientation.
	 */
	@Override
	public ArrayLayout getGroupedOrientation()
	{
		FieldArrayDefinition arrayDef = this.getArrayDef();
		for (int i = 1; i <= arrayDef.getDimensions(); i++)
		{
			try
			{
				ArrayLayout layout = arrayDef.getLayout(i);
				if ((layout == ArrayLayout.HORIZONTAL_GROUPED) || (layout == ArrayLayout.VERTICAL_GROUPED))
				{
					return layout;
				}
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorGroupedOrientation;
			}
		}
		// VERTICAL_GROUPED is the default when no dimension is grouped, matching the parser's
		// default.
		return ArrayLayout.VERTICAL_GROUPED;
	}

	/**
	 * Sets a new grouped orientation.
	 *
	 * @param orientation
	 *            The new orientation.
	 */
	@Override
    public void setGroupedOrientation(ArrayLayout orientation) throws MapModelInvalidInputException, MapModelInvalidOperationException
	{
		this.setGroupedOrientation(orientation, true);

	}

	/**
	 * Sets a new grouped orientation with conditional array generation.
	 *
	 * @param orientation
	 *            The new orientation.
	 * @param generate
	 *            True if array shall be generated; false otherwise.
	 */
	void setGroupedOrientation(ArrayLayout orientation, boolean generate) throws MapModelInvalidInputException, MapModelInvalidOperationException
	{
		ArrayLayout oldOrientation = this.getGroupedOrientation();
		if ((orientation != oldOrientation) && this.validateGroupedOrientation(orientation))
		{
			this.firePrePropertyChange("ARRAY_GROUPEDORIENTATION", oldOrientation, orientation);
			FieldArrayDefinition arrayDef = this.getArrayDef();
			for (int i = 1; i <= arrayDef.getDimensions(); i++)
			{
				ArrayLayout layout = arrayDef.getLayout(i);
				if ((layout == ArrayLayout.HORIZONTAL_GROUPED) || (layout == ArrayLayout.VERTICAL_GROUPED))
				{
					// Only the first grouped dimension is changed.
					arrayDef.setLayout(orientation, i);
					break;
				}
			}

			this.firePropertyChange("ARRAY_GROUPEDORIENTATION", oldOrientation, orientation);

			if (generate)
			{
				// Rebuild all element. This should be the last action for the
				// array element.
				this.rebuildArrayElements();
			}

			this.firePostPropertyChange("ARRAY_GROUPEDORIENTATION", oldOrientation, orientation);
		}
	}

	/**
	 * Checks if the grouped orientation is supported. In particular this depends on the number of dimensions. For 1 dimension this is unsupported,
	 * for 2 the method <code>validateGroupedDimension()</code> takes over.
	 *
	 * @param orientation
	 *            The new orientation.
	 * @return True if allowed.
	 * @throws MapModelInvalidInputException
	 *             The orientation is invalid.
	 * @throws MapModelInvalidOperationException
	 *             The array has less than 3 dimensions.
	 */
	@Override
    public boolean validateGroupedOrientation(ArrayLayout orientation) throws MapModelInvalidInputException, MapModelInvalidOperationException
	{
		// Makes sense for 3D. For 2D take validateGroupedDimension().
		if (this.getDimensions() < 3)
		{
			// Applies to 3D only; 2D grouping is changed through setGroupedDimension.
			throw new MapModelInvalidOperationException(Messages.FieldArrayManager_GroupingOnlySupportedFor2D3D);
		}

		if ((orientation != ArrayLayout.HORIZONTAL_GROUPED) && (orientation != ArrayLayout.VERTICAL_GROUPED))
		{
			throw new MapModelInvalidInputException(Messages.FieldArrayManager_InvalidGroupingOrientation);
		}

		return true;
	}

	/**
	 * Returns the spacing between elements in un-wrapped vertical array layout, i.e. the number of lines between two neighbored elements.
	 *
	 * @return The spacing.
	 */
	@Override
    public int getLineSpacing()
	{
		return this.getArrayDef().getLineSpacing();
	}

	/**
	 * Sets a new spacing between lines for un-wrapped vertical array layout.
	 *
	 * @param lineSpacing
	 *            The new spacing.
	 */
	@Override
    public void setLineSpacing(int lineSpacing) throws MapModelInvalidInputException
	{
		int oldLineSpacing = this.getLineSpacing();
		if ((oldLineSpacing != lineSpacing) && this.validateLineSpacing(lineSpacing))
		{
			// Spacing changes keep the element count, so existing elements are moved
			// (adaptElements) rather than rebuilt.
			this.firePrePropertyChange("ARRAY_LINESPACING", oldLineSpacing, lineSpacing);
			this.getArrayDef().setLineSpacing(lineSpacing);
			this.firePropertyChange("ARRAY_LINESPACING", oldLineSpacing, lineSpacing);
			// Adapt existing elements.
			this.adaptElements();
			this.firePostPropertyChange("ARRAY_LINESPACING", oldLineSpacing, lineSpacing);
		}
	}

	/**
	 * Checks if the vertical line spacing is allowed.
	 *
	 * @param lineSpacing
	 *            The new spacing.
	 * @return True if allowed, false otherwise.
	 * @throws MapModelInvalidInputException
	 */
	@Override
    public boolean validateLineSpacing(int lineSpacing) throws MapModelInvalidInputException
	{
		return this.getArrayDef().validateLineSpacing(lineSpacing);
	}

	/**
	 * Returns the spacing between elements in un-wrapped horizontal array layout, i.e. the number of columns between two neighbored elements.
	 *
	 * @return The spacing.
	 */
	@Override
    public int getColumnSpacing()
	{
		return this.getArrayDef().getColumnSpacing();
	}

	/**
	 * Sets a new spacing between columns for un-wrapped horizontal array layout.
	 *
	 * @param columnSpacing
	 *            The spacing.
	 */
	@Override
    public void setColumnSpacing(int columnSpacing) throws MapModelInvalidInputException
	{
		int oldColumnSpacing = this.getColumnSpacing();
		if ((oldColumnSpacing != columnSpacing) && this.validateColumnSpacing(columnSpacing))
		{
			this.firePrePropertyChange("ARRAY_COLUMNSPACING", oldColumnSpacing, columnSpacing);
			this.getArrayDef().setColumnSpacing(columnSpacing);
			this.firePropertyChange("ARRAY_COLUMNSPACING", oldColumnSpacing, columnSpacing);
			// Adapt existing elements.
			this.adaptElements();
			this.firePostPropertyChange("ARRAY_COLUMNSPACING", oldColumnSpacing, columnSpacing);
		}
	}

	/**
	 * Checks if the horizontal line spacing is allowed.
	 *
	 * @param columnSpacing
	 *            The new spacing.
	 * @return True if allowed, false otherwise.
	 * @throws MapModelInvalidInputException
	 */
	@Override
    public boolean validateColumnSpacing(int columnSpacing) throws MapModelInvalidInputException
	{
		return this.getArrayDef().validateColumnSpacing(columnSpacing);
	}

	/**
	 * Returns the spacing between columns for wrapped horizontal array layout or between lines in wrapped vertical array layout.
	 *
	 * @return The spacing.
	 */
	@Override
    public int getGroupSpacing()
	{
		return this.getArrayDef().getGroupSpacing();
	}

	/**
	 * Sets a new spacing between groups for wrapped horizontal array layout or between line for wrapped vertical array layout.
	 *
	 * @param groupSpacing
	 *            The new spacing.
	 */
	@Override
    public void setGroupSpacing(int groupSpacing) throws MapModelInvalidInputException
	{
		int oldGroupSpacing = this.getGroupSpacing();
		if ((oldGroupSpacing != groupSpacing) && this.validateGroupSpacing(groupSpacing))
		{
			this.firePrePropertyChange("ARRAY_GROUPSPACING", oldGroupSpacing, groupSpacing);
			this.getArrayDef().setGroupSpacing(groupSpacing);
			this.firePropertyChange("ARRAY_GROUPSPACING", oldGroupSpacing, groupSpacing);
			// Adapt existing elements.
			this.adaptElements();
			this.firePostPropertyChange("ARRAY_GROUPSPACING", oldGroupSpacing, groupSpacing);
		}
	}

	/**
	 * Checks if the group line spacing is allowed.
	 *
	 * @param groupSpacing
	 *            The new spacing.
	 * @return True if allowed, false otherwise.
	 * @throws MapModelInvalidInputException
	 */
	@Override
    public boolean validateGroupSpacing(int groupSpacing) throws MapModelInvalidInputException
	{
		return this.getArrayDef().validateGroupSpacing(groupSpacing);
	}

	/**
	 * Determines the spacing for a given array dimensions depending on the layout.
	 *
	 * @param dimension
	 *            The dimension.
	 * @return The spacing.
	 */
	int getSpacing(int dimension) throws MapModelInvalidInputException
	{
		FieldArrayDefinition arrayDef = this.getArrayDef();
		int spacing = 0;

		// Both grouped layouts share the group spacing; an unmatched layout yields 0.
		switch (arrayDef.getLayout(dimension))
		{
			case VERTICAL:
				spacing = arrayDef.getLineSpacing();
				break;
			case VERTICAL_GROUPED:
			case HORIZONTAL_GROUPED:
				spacing = arrayDef.getGroupSpacing();
				break;
			case HORIZONTAL:
				spacing = arrayDef.getColumnSpacing();
				break;
			default:
				// Nothing to do.
		}
		return spacing;
	}

	/**
	 * Sets a new spacing for a given array dimensions depending on the layout.
	 *
	 * @param spacing
	 *            The spacing.
	 * @param dimension
	 *            The dimension.
	 */
	void setSpacing(int spacing, int dimension) throws MapModelInvalidInputException
	{
		FieldArrayDefinition arrayDef = this.getArrayDef();

		switch (arrayDef.getLayout(dimension))
		{
			case VERTICAL:
				arrayDef.setLineSpacing(spacing);
			break;
			case VERTICAL_GROUPED:
			case HORIZONTAL_GROUPED:
				arrayDef.setGroupSpacing(spacing);
			break;
			case HORIZONTAL:
				arrayDef.setColumnSpacing(spacing);
			break;
			default:
		}
	}

	/**
	 * Determines the lines minimum.
	 *
	 * @return The value.
	 */
	@Override
    public int getElementsMinRow()
	{
		int minRow = 0;
		for (IFieldElement element : this.getElements())
		{
			// 0 means "no value yet", so the first element seeds the minimum. With no elements 0
			// is returned, which recomputeVerticalBounds uses to leave the field row alone.
			minRow = minRow > 0 ? Math.min(minRow, element.getRow()) : element.getRow();
		}

		return minRow;
	}

	/**
	 * Determines the lines maximum.
	 *
	 * @return The value (provides the physical position, i.e. included the element height).
	 */
	@Override
    public int getElementsMaxRow()
	{
		int maxRow = 0;
		for (IFieldElement element : this.getElements())
		{
			maxRow = Math.max(maxRow, element.getRow());
		}

		// Example: the highest element at row 12 with height 1 gives 13; with no elements the
		// result is 0.
		return maxRow > 0 ? maxRow + this.getHeight() : 0;
	}

	/**
	 * Determines the position minimum.
	 *
	 * @return The value.
	 */
	@Override
    public int getElementsMinCol()
	{
		int minCol = 0;
		for (IFieldElement element : this.getElements())
		{
			minCol = minCol > 0 ? Math.min(minCol, element.getCol()) : element.getCol();
		}

		return minCol;
	}

	/**
	 * Determines the position maximum.
	 *
	 * @return The value (provides the physical position, i.e. included the element width).
	 */
	@Override
    public int getElementsMaxCol()
	{
		int maxCol = 0;
		for (IFieldElement element : this.getElements())
		{
			maxCol = Math.max(maxCol, element.getCol());
		}

		// Example: the rightmost element at column 40 with width 8 gives 48.
		return maxCol > 0 ? maxCol + this.getWidth() : 0;
	}

	/**
	 * Returns the array definition line to be used as a comment (beginning with <code>/**A</code> or <code>/*$A</code>).
	 *
	 * @return The comment.
	 */
	public String generateArrayDefinitionLine()
	{
		String adl = "";
		FieldArrayDefinition arrayDef = this.getArrayDef();
		String arrayDefinitionFormat = !this.isLongArrayDefintion() ? ARRAY_DEFINITION_FORMAT : ARRAY_DEFINITION_FORMAT_LONG;

		try
		{
			// Map the line, column and group positions to array dimensions.
			int[] dimmap = new int[3];
			// A 2D array whose second dimension is grouped in the same direction as the first is
			// written through sequence numbers rather than through the layout-to-position mapping.
			boolean isGrouped2DArray = arrayDef.getDimensions() == 2
			&& ((arrayDef.getLayout(1) == ArrayLayout.HORIZONTAL && arrayDef.getLayout(2) == ArrayLayout.HORIZONTAL_GROUPED) || (arrayDef.getLayout(1) == ArrayLayout.VERTICAL && arrayDef
			.getLayout(2) == ArrayLayout.VERTICAL_GROUPED));

			if (!isGrouped2DArray)
			{
				// dimmap[0], [1] and [2] receive the dimension laid out vertically, horizontally
				// and with any other (grouped) layout. These choose whose occurrences and spacing
				// fill the line, column and group fields. An entry stays 0 if no dimension has
				// that layout.
				for (int i = 1; i <= 3; i++)
				{
					switch (arrayDef.getLayout(i))
					{
						case VERTICAL:
							dimmap[0] = i;
						break;
						case HORIZONTAL:
							dimmap[1] = i;
						break;
						default:
							dimmap[2] = i;
					}
				}
			}
			else
			{
				for (int i = 1; i <= 3; i++)
				{
					dimmap[i - 1] = arrayDef.getSequenceNumber(i, isGrouped2DArray);
				}
			}

			// Generate the array definition line from basic parameters.
			adl = String.format(arrayDefinitionFormat, arrayDef.getDimensions(), Math.abs(arrayDef.getUpperBounds(1)), Math.abs(arrayDef
			.getUpperBounds(2)), Math.abs(arrayDef.getUpperBounds(3)), Math.abs(arrayDef.getLowerBounds(1)), Math.abs(arrayDef.getLowerBounds(2)), Math
			.abs(arrayDef.getLowerBounds(3)), arrayDef.getSequenceNumber(1, isGrouped2DArray), arrayDef.getSequenceNumber(2, isGrouped2DArray), arrayDef
			.getSequenceNumber(3, isGrouped2DArray), arrayDef.getOccurrences(dimmap[0]), arrayDef.getOccurrences(dimmap[1]), arrayDef
			.getOccurrences(dimmap[2]), this.getSpacing(dimmap[0]), this.getSpacing(dimmap[1]), this.getSpacing(dimmap[2]), this.getGroupedOrientation() == ArrayLayout.VERTICAL_GROUPED ? 'V' : 'H');
		}
		catch (MapModelInvalidInputException e)
		{
			assert (false) : Messages.FieldArrayManager_ErrorGenerationArrayDefinitionLine;
		}

		// Bounds were formatted as absolute values; negative ones are marked afterwards by
		// rewriting their last digit.
		if (this.arrayDefinitionHasNegativeBounds())
		{
			adl = this.patchGeneratedArrayDefinitionLine(adl);
		}
		return adl;
	}

	/**
	 * Parses the array definition line (beginning with <code>/**A</code>, <code>/* A</code> or <code>/*$A</code>) for the a new array manager. The
	 * method throws an exception if the array definition is invalid or if the layout is impossible to construct with the existing manager. This can
	 * leave the array manager in an inconsistent state.
	 *
	 * @param adl
	 *            The comment.
	 */
	public void parseArrayDefinitionLine(String adl) throws MapModelInvalidInputException
	{
		FieldArrayDefinition arrayDef = this.getArrayDef();
		int off = 5;
		int len = adl.startsWith(ARRAY_DEFINITION_PREFIX) || adl.startsWith(ARRAY_DEFINITION_PREFIX_OLD) ? 5 : 11; // short or long format
		int offOrientation = adl.startsWith(ARRAY_DEFINITION_PREFIX) ? 57 : adl.startsWith(ARRAY_DEFINITION_PREFIX_OLD) ? 51 : adl
		.startsWith(ARRAY_DEFINITION_PREFIX_LONG) ? 93 : -1;
		ArrayLayout orientation = ArrayLayout.VERTICAL_GROUPED;
		boolean oldAdl = adl.startsWith(ARRAY_DEFINITION_PREFIX_OLD);
		int maxDimOcc = oldAdl ? 2 : 3;
		int maxDimSpacing = oldAdl ? 2 : 3;

		// An unrecognised prefix leaves the manager untouched and raises nothing.
		if (offOrientation < 0)
		{
			return; // silent ignorance of an invalid array definition line
		}

		try
		{
			// Substitute undefined dimension by spacing with 1.
			adl = this.patchParsedArrayDefinitionLine(adl);

			// Set initialize dimensions.
			int dimensions = Integer.parseInt(adl.substring(4, 5).trim());
			// The dimension count is applied before anything else is read. A later failure
			// therefore leaves the new count and partly updated bounds in place, as the method
			// comment warns.
			this.setDimensions(dimensions);

			// If other parameters are missing, nothing will be modified.
			if (offOrientation < adl.length())
			{
				// Only 'V' selects vertical grouping; any other character gives horizontal
				// grouping. A line too short to reach the orientation keeps the VERTICAL_GROUPED
				// default.
				orientation = adl.charAt(offOrientation) == 'V' ? ArrayLayout.VERTICAL_GROUPED : ArrayLayout.HORIZONTAL_GROUPED; // default: V
			}
			if (dimensions == 3)
			{
				// Elements are not rebuilt here (generate is false) because bounds, occurrences
				// and spacings are still unread.
				this.setGroupedOrientation(orientation, false);
			}

			// Upper bounds
			for (int i = 1; i <= 3; i++)
			{
				int upperBounds;
				try
				{
					// Each bound is len characters wide: 5 in the short and old formats, 11 in the
					// long one. off advances by that width over the three upper and then the three
					// lower bounds.
					upperBounds = Integer.parseInt(adl.substring(off, off + len).trim());
				}
				catch (NumberFormatException e)
				{
					StringBuffer sb = new StringBuffer();
					sb.append(adl.substring(off, off + len).trim());
					char oldChar = sb.charAt(len - 1);
					char newChar = (char) (oldChar == '\u00fc' ? 0x30 : (oldChar - 0x49 + 0x30));
					sb.setCharAt(len - 1, newChar);
					upperBounds = -Integer.parseInt(sb.toString());
				}

				this.setUpperBoundsImmediate(upperBounds, i);
				off += len;
			}

			// Lower bounds
			for (int i = 1; i <= 3; i++)
			{
				int lowerBounds;
				try
				{
					lowerBounds = Integer.parseInt(adl.substring(off, off + len).trim());
				}
				catch (NumberFormatException e)
				{
					StringBuffer sb = new StringBuffer();
					sb.append(adl.substring(off, off + len).trim());
					char oldChar = sb.charAt(len - 1);
					// Same restoration as for the upper bounds.
					char newChar = (char) (oldChar == '\u00fc' ? 0x30 : (oldChar - 0x49 + 0x30));
					sb.setCharAt(len - 1, newChar);
					lowerBounds = -Integer.parseInt(sb.toString());
				}

				this.setLowerBoundsImmediate(lowerBounds, i);
				off += len;
			}

			// Sequence number
			len = 1;
			int[] sequenceNumber = new int[3];
			for (int i = 1; i <= 3; i++)
			{
				sequenceNumber[i - 1] = Integer.parseInt(adl.substring(off, off + len).trim());
				off += len;
			}
			// A 2D array counts as grouped when dimension 1 or 2 carries sequence number 0. The
			// flag changes how setSequenceNumber assigns layouts and how the occurrence and
			// spacing fields are mapped below.
			boolean isGrouped2DArray = (dimensions == 2) && ((sequenceNumber[0] == 0) || (sequenceNumber[1] == 0));
			for (int i = 1; i <= 3; i++)
			{
				arrayDef.setSequenceNumber(sequenceNumber[i - 1], i, isGrouped2DArray, orientation);
			}

			// Occurrences.
			len = 3;
			int[] dimmap = new int[3];

			// Define the mapping of dimensions.
			if (!isGrouped2DArray)
			{
				for (int i = 1; i <= 3; i++)
				{
					switch (arrayDef.getLayout(i))
					{
						case VERTICAL:
							dimmap[i - 1] = 1; // 1: lines
							break;
						case HORIZONTAL:
							dimmap[i - 1] = 2; // 2: columns
							break;
						default:
							dimmap[i - 1] = 3;
					}
				}
			}
			else
			{
				// For the grouped 2D array, the unused array dimension is 0.
				for (int i = 1; i <= 3; i++)
				{
					// For a grouped 2D array the sequence number itself selects the target
					// dimension; 0 and 3 both map to dimension 3.
					switch (sequenceNumber[i - 1])
					{
						case 1:
						case 2:
							dimmap[i - 1] = sequenceNumber[i - 1];
							break;
						default:
							dimmap[i - 1] = 3;
					}
				}
			}

			// The old format carries only two occurrence and two spacing fields, so the third one
			// keeps its previous value.
			for (int i = 1; i <= maxDimOcc; i++)
			{
				this.setOccurrencesImmediate(Integer.parseInt(adl.substring(off, off + len).trim()), dimmap[i - 1]);
				off += len;
			}

			// Spacings.
			for (int i = 1; i <= maxDimSpacing; i++)
			{
				int spacing = Integer.parseInt(adl.substring(off, off + len).trim());

				// A spacing of "000" for a horizontal dimension is read as "001".
				if ((arrayDef.getLayout(dimmap[i - 1]) == ArrayLayout.HORIZONTAL) && (spacing == 0))
				{
					spacing = 1;
				}
				// setSpacing stores to line, column or group spacing according to the target
				// dimension's layout. Two entries with the same layout write the same value, and
				// the later one wins.
				this.setSpacing(spacing, dimmap[i - 1]);
				off += len;
			}
		}
		catch (MapModelInvalidInputException e)
		{
			// The structure of the array has not allowed anymore: Leave in an inconsistent state.
			throw new MapModelInvalidInputException(Messages.FieldArrayManager_InvalidArrayDefinitionLine);
		}
		catch (MapModelInvalidOperationException e)
		{
			// During update of the grouped dimension and grouped orientation.
			throw new MapModelInvalidInputException(Messages.FieldArrayManager_InvalidArrayDefinitionLine);
		}
		catch (NumberFormatException e)
		{
			// A non-numeric field outside the bound retry, including a bad dimension digit,
			// surfaces as the same invalid-line exception.
			throw new MapModelInvalidInputException(Messages.FieldArrayManager_InvalidArrayDefinitionLine);
		}
	}

	/**
	 * Checks if the array requires the long array definition line format. Short format (/**A) is used for bounds -99999...99999, otherwise long
	 * format (/*$A) will be generated.
	 *
	 * @return <code>true</code> if bounds outside range -99999...99999, <code>false</code> otherwise.
	 */
	private boolean isLongArrayDefintion()
    {
		boolean longArrayDefinition = false;
		FieldArrayDefinition arrayDef = this.getArrayDef();
		int dimensions = this.getDimensions();

		for (int i = 1; i <= dimensions; i++)
		{
			try
			{
				if ((Math.abs(arrayDef.getLowerBounds(i)) > ARRAY_DEFINITION_BOUNDS_LIMIT) || (Math.abs(arrayDef.getUpperBounds(i)) > ARRAY_DEFINITION_BOUNDS_LIMIT))
				{
					longArrayDefinition = true;
					break;
				}
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorArrayDefinition;
			}
		}

		return longArrayDefinition;
	}

	/**
	 * Checks if any lower or upper bound of the array is lower than 0.
	 *
	 * @return True if negative bounds exist; false if not.
	 */
	private boolean arrayDefinitionHasNegativeBounds()
	{
		boolean negativeBounds = false;
		FieldArrayDefinition arrayDef = this.getArrayDef();
		int dimensions = this.getDimensions();

		for (int i = 1; i <= dimensions; i++)
		{
			try
			{
				if ((arrayDef.getLowerBounds(i) < 0) || (arrayDef.getUpperBounds(i) < 0))
				{
					negativeBounds = true;
					break;
				}
			}
			catch (MapModelInvalidInputException e)
			{
				assert (false) : Messages.FieldArrayManager_ErrorLowerBounds;
			}
		}
		return negativeBounds;
	}

	/**
	 * Substitutes undefined dimension by spacing with 1 space.
	 *
	 * @param adl
	 *            The array definition line.
	 * @return The patched array definition line.
	 */
	private String patchParsedArrayDefinitionLine(String adl)
	{
		// Note: after line spacing there may be the group orientation ('V' or 'H')
		// Line spacing is at offset 46 in the old format and at offset 52 otherwise
		int offset_line_spacing = adl.startsWith(ARRAY_DEFINITION_PREFIX_OLD) ? 46 : 52;

		// Column spacing is at offset 49 in the old format and at offset 55 otherwise
		int offset_column_spacing = adl.startsWith(ARRAY_DEFINITION_PREFIX_OLD) ? 49 : 55;

		// Skip the prefix
		int start_offset = 4;

		// Long lines are returned unchanged. Their fields are only trimmed while parsing, so
		// spaces inside them are not turned into '0'.
		if (adl.startsWith(ARRAY_DEFINITION_PREFIX_LONG))
		{
			return adl; // long array definition format /*$A doesn't need patching
		}

		StringBuffer patchLine = new StringBuffer();
		patchLine.append(adl);

		// patch spaces in array definition line with '0', patching dimension or spacings
		int len = patchLine.length();
		// Spaces from offset 4 up to, but not including, the last character become '0', so a blank
		// dimension or spacing field parses as zeros. The last character is kept because it can be
		// the orientation letter.
		for (int i = start_offset; i < (len - 1); i++)
		{
			if (patchLine.charAt(i) == ' ')
			{
				patchLine.setCharAt(i, '0');
			}
		}

		// if the line spacing is bogus, set it to 1
		if (!Character.isDigit(patchLine.charAt(offset_line_spacing)))
		{
			// Only the single character at each offset is checked and replaced; the other digits
			// of that field are left as they are.
			patchLine.setCharAt(offset_line_spacing, '1');
		}

		// if the column spacing is bogus, set it to 0
		if (!Character.isDigit(patchLine.charAt(offset_column_spacing)))
		{
			patchLine.setCharAt(offset_column_spacing, '0');

		}
		return patchLine.toString();
	}

	/**
	 * Marks negative bounds in the generated array definition line by replacing the last digit of each negative bound with a substitute
	 * character.
	 *
	 * @param adl
	 *            The array definition line.
	 * @return The patched array definition line.
	 */
	private String patchGeneratedArrayDefinitionLine(String adl)
	{
		int dimensions = this.getDimensions();
		FieldArrayDefinition arrayDef = this.getArrayDef();
		boolean[] lowerBoundsNegative = new boolean[3];
		boolean[] upperBoundsNegative = new boolean[3];
		int[] lowerBounds = new int[3];
		int[] upperBounds = new int[3];
		StringBuffer patchLine = new StringBuffer();
		// Short format: bounds start at offset 5 and are 5 wide, so the last digits of the upper
		// bounds sit at 9, 14, 19 and those of the lower bounds at 24, 29, 34. Long format, 11
		// wide: 15, 26, 37 and 48, 59, 70.
		int k = !this.isLongArrayDefintion() ? 9 : 15; // offset of the last digit of the first upper bound
		int off = !this.isLongArrayDefintion() ? 5 : 11;

		patchLine.append(adl);

		try
		{
			// Collect negative / positive bounds information
			for (int i = 1; i <= dimensions; i++)
			{
				lowerBounds[i - 1] = arrayDef.getLowerBounds(i);
				// Only dimensions up to getDimensions() are inspected. Flags for unused dimensions
				// stay false, so their fields are never altered.
				lowerBoundsNegative[i - 1] = lowerBounds[i - 1] < 0;
				if (lowerBoundsNegative[i - 1])
				{
					lowerBounds[i - 1] = -lowerBounds[i - 1]; // store positive value, later replace character
				}
				upperBounds[i - 1] = arrayDef.getUpperBounds(i);
				upperBoundsNegative[i - 1] = upperBounds[i - 1] < 0;
				if (upperBoundsNegative[i - 1])
				{
					upperBounds[i - 1] = -upperBounds[i - 1]; // store positive value, later replace character
				}
			}
		}
		catch (MapModelInvalidInputException e)
		{
			assert (false) : Messages.FieldArrayManager_ErrorPatchArrayDefinitionLine;
		}

		char ch;
		// patch upper bounds
		for (int i = 0; i < 3; i++)
		{
			if (upperBoundsNegative[i])
			{
				ch = patchLine.charAt(k);
				// '0' becomes U+00FC, and any other digit is shifted by the constant the parser
				// subtracts. The field then fails to parse, which is how the parser detects the
				// sign. Example: an upper bound of -12 is formatted as 00012 and its final '2' is
				// shifted; parsing restores "00012" and negates it to -12.
				ch = (char) (ch == '0' ? 0xFC : ch + 0x49 - 0x30);
				patchLine.setCharAt(k, ch);
			}
			k += off;
		}

		// patch lower bounds
		for (int i = 0; i < 3; i++)
		{
			if (lowerBoundsNegative[i])
			{
				ch = patchLine.charAt(k);
				// Same marking for the lower bounds, continuing from the offset left by the
				// upper-bound loop.
				ch = (char) (ch == '0' ? 0xFC : ch + 0x49 - 0x30);
				patchLine.setCharAt(k, ch);
			}
			k += off;
		}

		return patchLine.toString();
	}

	/**
	 * Moves an existing element based on the new calculated factor.
	 *
	 * @param element
	 *            The element to move.
	 * @param index
	 *            The position in array coordinates.
	 */
	private void adaptElement(FieldElement element, int[] index) throws MapModelInvalidInputException
	{

		Field field = (Field) this.getParent();
		int dimensions = this.getDimensions();
		int[] index2 = null; 
		// Requires a parent field. The position is the field origin plus each index times that
		// dimension's step.
		int rowSpacingFactor[] = this.calculateRowSpacingFactors();
		int colSpacingFactor[] = this.calculateColSpacingFactors();
		int row = field.getRow();
		int col = field.getCol();

		if (this.isWrapped())
		{
			if (index2 == null)
			{
				index2 = new int[2];
			}
			// A wrapped array uses one linear index: index % occurrences(1) is the position within
			// a group and index / occurrences(1) the group number. Example: 5 occurrences, index 7
			// gives position 2 in group 1.
			index2[0] = index[0] % this.getOccurrences(1);
			index2[1] = index[0] / this.getOccurrences(1);

			for (int k = 0; k < 2; k++)
			{
				row += index2[k] * rowSpacingFactor[k];
				col += index2[k] * colSpacingFactor[k];
			}
		}
		else
		{
			for (int k = 0; k < dimensions; k++)
			{
				// Example: 2D, field at row 5 and column 10, row steps {0, 2}, column steps {12,
				// 0}. Index (1, 3) gives row 5+6 = 11 and column 10+12 = 22.
				row += index[k] * rowSpacingFactor[k];
				col += index[k] * colSpacingFactor[k];
			}
		}

		try
		{
			element.setRow(row);
			element.setCol(col);
		}
		catch (MapModelInvalidInputException e)
		{
			assert (false) : Messages.FieldArrayManager_ErrorMoveArrayElement;
		}
	}

	/**
	 * Moves all existing elements to the new position.
	 */
	private void adaptElements() throws MapModelInvalidInputException
	{
		for (IFieldElement element : this.getElements())
		{
			// Each element keeps its index; only its position is recomputed.
			this.adaptElement((FieldElement) element, element.getIndex());
		}
	}

	/**
	 * Determines the maximum number of elements in vertical direction.
	 *
	 * @param height
	 *            The height available for the array.
	 * @param dimension
	 *            The dimension.
	 * @return The number of elements.
	 * @throws MapModelInvalidInputException
	 */
	int getElementsCountVertical(int height, int dimension) throws MapModelInvalidInputException
    {
		// calculation is based on the factor of the array.
		int[] rowSpacingFactor = this.calculateRowSpacingFactors();
		int spacing = rowSpacingFactor[dimension];
		int usedHeight = height + spacing;
		int elementHeight = 1 + spacing;
		// Example: height 10 and step 2 give (10+2)/(1+2) = 4.
		int numberOfElements = usedHeight / elementHeight;

		return numberOfElements;
	}

	/**
	 * Determines the maximum number of elements in horizontal direction.
	 *
	 * @param width
	 *            The width available for the array.
	 * @param dimension
	 *            The dimension.
	 * @return The number of elements.
	 * @throws MapModelInvalidInputException
	 */
	int getElementsCountHorizontal(int width, int dimension) throws MapModelInvalidInputException
    {
		// calculation is based on the factor of the array.
		int colSpacingFactor = dimension > 0 ? this.calculateColSpacingFactors()[dimension - 1] : 0;
		// dimension is 1-based here; 0 uses spacing 0, giving width / element width. Example:
		// width 30, element width 5, step 6: (30+6)/(5+6) = 3.
		int spacing = colSpacingFactor;
		int usedWidth = width + spacing;
		int elementWidth = this.getWidth() + spacing;
		int numberOfElements = usedWidth / elementWidth;

		return numberOfElements;
	}

	/**
	 * Lays out the array for the available size by creating a new array manager for the parent field.
	 *
	 * @param width
	 *            The width available for the array.
	 * @param height
	 *            The height available for the array.
	 * @return The new array manager.
	 * @throws MapModelInvalidInputException
	 * @throws MapModelInvalidOperationException
	 */
	private IFieldArrayManager layout(int width, int height) throws MapModelInvalidInputException, MapModelInvalidOperationException
    {

		// Create a new manager for recalculating the spacing.
		FieldArrayManager manager = new FieldArrayManager(this.getDimensions(), this.getWidth(), this.getHeight());
		// The replacement starts from this manager's dimension count, element size, start values,
		// bounds, layout and spacings.
		for (int i = 1; i <= this.getDimensions(); i++)
		{
			manager.setStartValue(this.getStartValue(i), i);
			manager.setLowerBounds(this.getLowerBounds(i), i);
			manager.setUpperBounds(this.getUpperBounds(i), i);
		}
		manager.setLayout(this.getLayout());
		manager.setLineSpacing(this.getLineSpacing());
		manager.setColumnSpacing(this.getColumnSpacing());

		// Disable/enable wrapping depend on the size of the existing array.
		boolean wrapped = (this.getDimensions() == 1) && (width > this.getWidth()) && (height > this.getHeight());
		// Wrapping is enabled only for 1D arrays, and only when both the available width and
		// height exceed one element.
		manager.setWrapped(wrapped);

		// Is a special handling required by group layout?
		if (this.getDimensions() > 2)
		{
			// For 3-dimension arrays only.
			int groupedDim = this.getGroupedDimension();

			// For 3D arrays the grouping settings and the grouped dimension's occurrences are
			// copied, so only plain dimensions are resized below.
			manager.setGroupSpacing(this.getGroupSpacing());
			manager.setGroupedDimension(groupedDim);
			manager.setGroupedOrientation(this.getGroupedOrientation());
			manager.setOccurrencesImmediate(this.getOccurrences(groupedDim), groupedDim);
		}

		int colSpacingFactors[] = manager.calculateColSpacingFactors();
		int rowSpacingFactors[] = manager.calculateRowSpacingFactors();
		int vertOccurrences = 0; 
		int horzOccurrences = 0;	
		int dx = 0;
		int dy = 0;  
		FieldArrayDefinition arrayDef = manager.getArrayDef();

		// Grouping dimension/grouping orientation is already handled.
		for (int i = 1; i < 3; i++)
		{
			// Only dimensions 1 and 2 are resized; each gets (available + spacing) / step
			// elements. Example: height 10, element height 1, line spacing 1: step 2, so (10+1)/2
			// = 5 rows at offsets 0, 2, 4, 6, 8.
			switch (arrayDef.getLayout(i))
			{
				case VERTICAL:
					dy = rowSpacingFactors[i - 1];
					vertOccurrences = (height + manager.getLineSpacing()) / dy;
					manager.setOccurrencesImmediate(vertOccurrences, i);
					break;

				case HORIZONTAL:
					dx = colSpacingFactors[i - 1];
					horzOccurrences = (width + manager.getColumnSpacing()) / dx;
					manager.setOccurrencesImmediate(horzOccurrences, i);
					break;
				default:
			}
		}
		((Field) this.getParent()).setArrayManager(manager);

		// Adjust field size.
		this.recomputeHorizontalBounds();
		this.recomputeVerticalBounds();

		return manager;
	}

	/**
	 * Removes all existing elements and creates new ones based on the array definition.
	 *
	 * @throws MapModelInvalidInputException
	 */
	private void rebuildArrayElements() throws MapModelInvalidInputException
    {

		int numberOfElements = 1;
		int dimensions = this.getDimensions();
		int index[] = new int[dimensions];
		int indexFactorDim[] = new int[dimensions];
		int factor = 1;

		// Remove all elements.
		this.removeAllElements();

		// Array elements: 3 dimensions.
		for (int i = 1; i <= 3; i++)
		{
			// All three occurrences are multiplied regardless of getDimensions().
			numberOfElements *= this.getOccurrences(i);
		}

		// Define factors to calculate array coordinates from a linear index.
		for (int i = dimensions; i > 0; i--)
		{
			// Strides: the last dimension has stride 1, and each earlier one multiplies by the
			// next dimension's occurrences.
			factor = (i == dimensions) ? 1 : factor * this.getOccurrences(i + 1);
			indexFactorDim[i - 1] = factor;
		}

		// Create elements based on dimension.
		for (int i = 0; i < numberOfElements; i++)
		{
			// Determine array coordinates from a linear index.
			for (int k = 0; k < dimensions; k++)
			{
				// Example: 2D with occurrences 3 and 4 has strides {4, 1}; linear index 7 becomes
				// (7/4, 7%4) = (1, 3).
				index[k] = (k == 0) ? i / indexFactorDim[k] : (i / indexFactorDim[k]) % this.getOccurrences(k + 1);
			}

			// Create element at the specified position.
			FieldElement element = this.createElement(index);
			if (element != null)
			{
				// createElement may return null; such positions get no element.
				this.add(element);
			}
		}
	}
}
