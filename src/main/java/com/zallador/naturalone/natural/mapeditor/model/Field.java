package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Abstract base class for all map fields.
 * 
 * @see DataField
 */
public abstract class Field extends HierarchyObject implements
        IArrayElementFactory<IFieldElement>, IMapPositionable, IField {

    private static final long serialVersionUID = 1L;

    /**
     * The default field width.
     */
    static final int DEFAULT_WIDTH = 10;

    /**
     * The default field height.
     */
    static final int DEFAULT_HEIGHT = 1;

    /**
     * The minimum dimension size.
     */
    static final int MIN_DIM = 0;

    /**
     * The maximum dimension size.
     */
    static final int MAX_DIM = 3;

    /**
     * The row (1 origin) in the map for the top left corner of the field.
     */
    private int row;

    /**
     * The column (1 origin) in the map for the top left corner of the field.
     */
    private int col;

    /**
     * The field's width. In array terms, this value represents the row width.
     */
    private int width;

    /**
     * The field's height. In array terms, this value represents the cell
     * height.
     */
    private int height;

    /**
     * Optional array manager behavior for array support. No array management
     * means a dimensions value of 0, which is the default field value.
     */
    private FieldArrayManager arrayManager;

    /**
     * Creates a new field using the default size.
     * 
     * @see #DEFAULT_WIDTH
     * @see #DEFAULT_HEIGHT
     */
    public Field() {
        this(0, 0);
    }

    /**
     * Creates a new field using the specified width and the default height.
     * 
     * @param width
     *            the width of the new field
     * @see #DEFAULT_WIDTH
     * @see #DEFAULT_HEIGHT
     */
    public Field(final int width) {
        this(width, 0);
    }

    /**
     * Creates a new field using the specified width and height
     * 
     * @param width
     *            the width of the new field
     * @param height
     *            the height of the new field
     * @see #DEFAULT_WIDTH
     * @see #DEFAULT_HEIGHT
     */
    public Field(final int width, final int height) {
        super();
        // Non-positive sizes fall back to the defaults, so Field() and Field(0, 0) both give a 10
        // by 1 field. Row and column stay 0, outside the 1-based valid range, until they are set.
        this.width = width > 0 ? width : DEFAULT_WIDTH;
        this.height = height > 0 ? height : DEFAULT_HEIGHT;
    }

    /**
     * Deserialize a field
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Read this object using the default facility
        in.defaultReadObject();
        // Restore the array manager's parent link
        if (arrayManager != null) {
            // defaultReadObject restores the manager reference; this call re-links the manager to
            // this field.
            arrayManager.setParentImmediate(this);
        }
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IField#
     * getMap()
     */
    public Map getMap() {
        // Null when the field is not inside a map; callers then fall back to 250 rows and 249
        // columns.
        return find(Map.class);
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.
     * IMapPositionable#getRow()
     */
    public int getRow() {
        return row;
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.
     * IMapPositionable#setRow(int)
     */
    public void setRow(final int row) throws MapModelInvalidInputException {
        int oldRow = this.row;
        // An unchanged value fires no events. Validation throws instead of returning false, so an
        // invalid row leaves the field and its listeners untouched.
        if (row != oldRow) {
            // Validate and change the property
            if (validateRow(row)) {
                firePrePropertyChange("ROW", oldRow, row);
                this.row = row;
                firePropertyChange("ROW", oldRow, row);
                firePostPropertyChange("ROW", oldRow, row);
            }
        }
    }

    /**
     * Sets the row property (package internal).
     * 
     * @param row
     *            the field row.
     */
    void setRowImmediate(final int row) {
        // Skips validation and fires all three events even when the row is unchanged.
        int oldRow = this.row;
        firePrePropertyChange("ROW", oldRow, row);
        this.row = row;
        firePropertyChange("ROW", oldRow, row);
        firePostPropertyChange("ROW", oldRow, row);
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.
     * IMapPositionable#validateRow(int)
     */
    public boolean validateRow(final int row)
            throws MapModelInvalidInputException {
        /*
         * If the map is missing, a maximum of 250 rows is allowed.
         */
        IMap map = getMap();
        // With standard keys, the row limit is two below the page size: page size 24 allows rows 1
        // to 22. Without standard keys, all 24 rows are allowed, and without a map, 250.
        int maxRow = map != null ? !map.getProfile().isStandardKeys() ? map
                .getPageSize() : map.getPageSize() - 2 : MapProfile.MAX_PAGESIZE;
        if (row < 1 || row > maxRow) {
            throw new MapModelInvalidInputException(
                    Messages.Field_InvalidRow);
        }
        // Assert height + row <= maxRow + 1
        if (row + getElementHeight() > maxRow + 1) {
            throw new MapModelInvalidInputException(
                    Messages.Field_MaxRowExceeded);
        }
        return true;
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.
     * IMapPositionable#getCol()
     */
    public int getCol() {
        return col;
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.
     * IMapPositionable#setCol(int)
     */
    public void setCol(final int col) throws MapModelInvalidInputException {
        int oldCol = this.col;
        if (col != oldCol) {
            // Validate and change the property
            if (validateCol(col)) {
                firePrePropertyChange("COLUMN", oldCol, col);
                this.col = col;
                firePropertyChange("COLUMN", oldCol, col);
                firePostPropertyChange("COLUMN", oldCol, col);
            }
        }
    }

    /**
     * Sets the col property (package internal).
     * 
     * @param col
     *            the field column.
     */
    void setColImmediate(final int col) {
        int oldCol = this.col;
        firePrePropertyChange("COLUMN", oldCol, col);
        this.col = col;
        firePropertyChange("COLUMN", oldCol, col);
        firePostPropertyChange("COLUMN", oldCol, col);
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.
     * IMapPositionable#validateCol(int)
     */
    public boolean validateCol(final int col)
            throws MapModelInvalidInputException {
        int maxCol = getMap() != null ? getMap().getLineSize() : MapProfile.MAX_LINESIZE;
        if (col < 1 || col > maxCol) {
            throw new MapModelInvalidInputException(
                    Messages.Field_InvalidColumn);
        }
        // Assert col + width <= maxCol + 1
        if (col + getElementWidth() > maxCol + 1) {
            throw new MapModelInvalidInputException(
                    Messages.Field_MaxColumnExceeded);
        }
        return true;
    }

    /*
     * (non-javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IField#
     * getElementWidth()
     */
    public int getElementWidth() {
        IFieldArrayManager manager = getArrayManager();
        // An array field reports the array manager's width instead of its own scalar width.
        return manager != null ? manager.getWidth() : getWidth();
    }

    /**
     * Sets the element width, which is equivalent to the row width in two
     * dimensional arrays and row length in one dimensional array.
     * 
     * @param width
     *            the element width
     * @throws MapModelInvalidInputException
     *             when the width value fails validation
     */
    protected void setElementWidth(final int width)
            throws MapModelInvalidInputException {
        FieldArrayManager manager = (FieldArrayManager) getArrayManager();
        if (manager != null) {
            // Array fields route the change to the manager; scalar fields go through setWidth and
            // its validation.
            manager.setWidth(width);
        } else {
            setWidth(width);
        }
    }

    /*
     * (non-javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IField#
     * validateElementWidth(int)
     */
    public boolean validateElementWidth(final int width)
            throws MapModelInvalidInputException {
        FieldArrayManager manager = (FieldArrayManager) getArrayManager();
        if (manager != null) {
            return manager.validateElementWidth(width);
        }
        // Scalar fields are checked here only against the line size, or 249 without a map.
        int maxwidth = getMap() != null ? getMap().getLineSize() : MapProfile.MAX_LINESIZE;
        if (width > maxwidth) {
            throw new MapModelInvalidInputException(
                    Messages.Field_InvalidFieldWidth);
        }
        return true;
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IMapSizeable
     * #getWidth()
     */
    public int getWidth() {
        return width;
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IMapSizeable
     * #setWidth(int)
     */
    public void setWidth(final int width)
            throws MapModelInvalidInputException {
        int oldWidth = this.width;
        if (width != oldWidth) {
            // Validate and change the property
            if (validateWidth(width)) {
                firePrePropertyChange("WIDTH", oldWidth, width);
                this.width = width;
                firePropertyChange("WIDTH", oldWidth, width);
                // Check if col adjust required
                int maxCol = getMap() != null ? getMap().getLineSize() : MapProfile.MAX_LINESIZE;
                // After the width changes, the column is pulled left so the field still ends
                // within the line: line size 80, column 75 and new width 10 give column 71. Any
                // COLUMN events occur between this WIDTH fire event and its post event.
                if (getCol() + width > maxCol + 1) {
                    setCol(maxCol - width + 1);
                }
                firePostPropertyChange("WIDTH", oldWidth, width);
            }
        }
    }

    /**
     * Sets the width property (package internal).
     * 
     * @param width
     *            the field width.
     */
    void setWidthImmediate(final int width) {
        // Unlike setRowImmediate, no events fire when the width is unchanged. Neither validation
        // nor column adjustment is done.
        int oldWidth = this.width;
        if (width != oldWidth) {
            firePrePropertyChange("WIDTH", oldWidth, width);
            this.width = width;
            firePropertyChange("WIDTH", oldWidth, width);
            firePostPropertyChange("WIDTH", oldWidth, width);
        }
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.
     * IMapSizeable#validateWidth(int)
     */
    public boolean validateWidth(final int width)
            throws MapModelInvalidInputException {
        // Bounds come from getMinWidth and getMaxWidth, which differ for array fields.
        if (width < getMinWidth() || width > getMaxWidth()) {
            throw new MapModelInvalidInputException(
                    Messages.Field_InvalidWidth);
        }
        return true;
    }

    /*
     * (non-javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IField#
     * getElementHeight()
     */
    public int getElementHeight() {
        IFieldArrayManager manager = getArrayManager();
        return manager != null ? manager.getHeight() : getHeight();
    }

    /**
     * Sets the element height, which becomes equivalent to the array height to
     * adjust one or multiple-dimension arrays.
     * 
     * @param height
     *            the new element height
     * @throws MapModelInvalidInputException
     *             when the height value fails validation
     */
    protected void setElementHeight(final int height)
            throws MapModelInvalidInputException {
        FieldArrayManager manager = (FieldArrayManager) getArrayManager();
        if (manager != null) {
            manager.setHeight(height);
        } else {
            setHeight(height);
        }
    }

    /*
     * (non-javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IField#
     * validateElementHeight(int)
     */
    public boolean validateElementHeight(final int height)
            throws MapModelInvalidInputException {
        IFieldArrayManager manager = getArrayManager();
        if (manager != null) {
            return manager.validateHeight(height);
        }
        return validateHeight(height);
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IMapSizeable
     * #getHeight()
     */
    public int getHeight() {
        return height;
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IMapSizeable
     * #setHeight(int)
     */
    public void setHeight(final int height)
            throws MapModelInvalidInputException {
        int oldHeight = this.height;
        if (height != oldHeight) {
            // Validate and change the property
            if (validateHeight(height)) {
                firePrePropertyChange("HEIGHT", oldHeight, height);
                this.height = height;
                firePropertyChange("HEIGHT", oldHeight, height);
                // Check if row adjust required
                IMap map = getMap();
                int maxRow = map != null ? !map.getProfile().isStandardKeys() ? map
                        .getPageSize() : map.getPageSize() - 2 : MapProfile.MAX_PAGESIZE;
                // The row is pulled up so the field still ends within the row limit of
                // validateRow: page size 24 without standard keys, row 20 and new height 6 give
                // row 19. Any ROW events occur between this HEIGHT fire event and its post event.
                if (getRow() + height > maxRow + 1) {
                    setRow(maxRow - height + 1);
                }
                firePostPropertyChange("HEIGHT", oldHeight, height);
            }
        }
    }

    /**
     * Sets the height property (package internal).
     * 
     * @param height
     *            the field height.
     */
    void setHeightImmediate(final int height) {
        int oldHeight = this.height;
        if (height != oldHeight) {
            // Same as setWidthImmediate: no events when unchanged, no validation and no row
            // adjustment.
            firePrePropertyChange("HEIGHT", oldHeight, height);
            this.height = height;
            firePropertyChange("HEIGHT", oldHeight, height);
            firePostPropertyChange("HEIGHT", oldHeight, height);
        }
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.
     * IMapSizeable#validateHeight(int)
     */
    public boolean validateHeight(final int height)
            throws MapModelInvalidInputException {
        if (height < getMinHeight() || height > getMaxHeight()) {
            throw new MapModelInvalidInputException(
                    Messages.Field_InvalidHeight);
        }
        // DataField types other than UNDEFINED and USER_DEFINED keep their height: any value other
        // than the current one is rejected, even inside the min and max bounds.
        if (this instanceof DataField) {
            DataField dataField = (DataField) this;
            DataField.DataFieldType type = dataField.getType();
            if (!type.equals(DataField.DataFieldType.UNDEFINED)
                    && !type.equals(DataField.DataFieldType.USER_DEFINED)) {
                // Only user-defined and undefined types allow to change
                // height.
                int oldHeight = this.height;
                if (oldHeight != height) {
                    throw new MapModelInvalidInputException(
                            Messages.Field_InvalidHeight);
                }
            }
        }
        return true;
    }

    /**
     * Gets the minimum width for this field independent of dimensions.
     * 
     * @return the minimum width for this field independent of dimensions
     * @see #getMinWidth()
     */
    protected int getMinScalarWidth() {
        return 1;
    }

    /**
     * Gets the maximum width for this field independent of dimensions.
     * 
     * @return the maximum width for this field independent of dimensions
     * @see #getMaxWidth()
     */
    protected int getMaxScalarWidth() {
        return getMap() != null ? getMap().getLineSize() : MapProfile.MAX_LINESIZE;
    }

    /**
     * Gets the minimum height for this field, independent of dimension.
     * 
     * @return the minimum height for this field independent of dimensions
     * @see #getMinHeight()
     */
    protected int getMinScalarHeight() {
        return 1;
    }

    /**
     * Gets the maximum height for this field independent of dimension.
     * 
     * @return the maximum height for this field independent of dimensions
     * @see #getMaxHeight()
     */
    protected int getMaxScalarHeight() {
        // Scalar fields are one row high unless a subclass overrides this, so validateHeight
        // rejects any other scalar height.
        return 1;
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IMapSizeable
     * #getMinWidth()
     */
    public int getMinWidth() {
        IFieldArrayManager array = getArrayManager();
        if (array != null) {
            // An array with elements cannot become narrower than the manager's width; an empty
            // array allows 0.
            return array.getElements().size() > 0 ? array.getWidth() : 0;
        }
        return getMinScalarWidth();
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IMapSizeable
     * #getMinHeight()
     */
    public int getMinHeight() {
        IFieldArrayManager array = getArrayManager();
        if (array != null) {
            // Same rule for height: the manager's height once elements exist, 0 otherwise.
            return array.getElements().size() > 0 ? array.getHeight() : 0;
        }
        return getMinScalarHeight();
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IMapSizeable
     * #getMaxWidth()
     */
    public int getMaxWidth() {
        if (getArrayManager() == null) {
            return getMaxScalarWidth();
        }
        // Arrays are always limited to the line size
        return getMap() != null ? getMap().getLineSize() : MapProfile.MAX_LINESIZE;
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IMapSizeable
     * #getMaxHeight()
     */
    public int getMaxHeight() {
        if (getArrayManager() == null) {
            return getMaxScalarHeight();
        }
        // Arrays are always limited to the page size
        return getMap() != null ? getMap().getPageSize() : MapProfile.MAX_PAGESIZE;
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IField#
     * isGUIField()
     */
    public abstract boolean isGUIField();

    /**
     * Creates a field array manager with the specified number of dimensions.
     * This method is invoked by the <code>setDimensions</code> method.
     * <p>
     * Subclasses may override this method in order to provide a field-dependent
     * array manager.
     * </p>
     * 
     * @param dimensions
     *            the field array dimensionality
     * @return a new field array manager with the specified number of dimensions
     */
    FieldArrayManager createArrayManager(final int dimensions) {
        // The new manager starts from the field's current scalar width and height.
        return new FieldArrayManager(dimensions, getWidth(), getHeight());
    }

    /*
     * (non Javadoc)
     * 
     * @see com.zallador.naturalone.natural.mapeditor.model.IArrayElementFactory
     * #createElement()
     */
    public IFieldElement createElement() {
        return new FieldElement();
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IArraySupport
     * #getDimensions()
     */
    public int getDimensions() {
        FieldArrayManager arrayManager = (FieldArrayManager) getArrayManager();
        return arrayManager != null ? arrayManager.getDimensions() : 0;
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IArraySupport
     * #setDimensions(int)
     */
    public void setDimensions(final int dimensions)
            throws MapModelInvalidInputException {
        int oldDimensions = getDimensions();
        // Dimensions are derived from the manager and are 0 when there is none; setting 0 removes
        // the manager.
        if (oldDimensions != dimensions) {
            // Validate and change array dimensions
            if (validateDimensions(dimensions)) {
                // Create an array manager based on the new number of dimensions
                FieldArrayManager manager = dimensions > 0 ? createArrayManager(dimensions)
                        : null;
                // Dimensions property change
                firePrePropertyChange("DIMENSION", oldDimensions,
                        dimensions);
                // Set the array manager as a child of this field
                setArrayManager(manager);
                // By now setArrayManager has swapped the manager and fired its own CHILD events,
                // so getDimensions already reports the new value and the CHILD events sit between
                // the DIMENSION pre and fire events.
                firePropertyChange("DIMENSION", oldDimensions,
                        dimensions);
                firePostPropertyChange("DIMENSION", oldDimensions,
                        dimensions);
            }
        }
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IArraySupport
     * #validateDimensions(int)
     */
    public boolean validateDimensions(final int dimensions)
            throws MapModelInvalidInputException {
        // Fields that are not IArraySupport accept only 0; array-capable fields accept MIN_DIM to
        // MAX_DIM, that is 0 to 3.
        if (!(this instanceof IArraySupport)) {
            // Only array fields may contain dimension values greater than 0
            if (dimensions != 0) {
                throw new MapModelInvalidInputException(
                        Messages.Field_InvalidDimensions);
            }
        } else if (dimensions < MIN_DIM || dimensions > MAX_DIM) {
            // A valid range is [0-3]
            throw new MapModelInvalidInputException(
                    Messages.Field_InvalidDimensions);
        }
        return true;
    }

    /*
     * (non Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.mapeditor.model.internal.IArraySupport
     * #getArrayManager()
     */
    public IFieldArrayManager getArrayManager() {
        return arrayManager;
    }

    /**
     * Sets an array manager as a child of this field. Once an array manager is
     * not more needed, the method can be invoked, passing a <code>null</code>
     * argument to remove it.
     * 
     * @param arrayManager
     *            a field array manager or <code>null</code>, if no array
     *            support exists
     */
    void setArrayManager(final FieldArrayManager arrayManager) {
        // The same reference, including null replacing null, is a no-op that fires no events.
        if (arrayManager == this.arrayManager) {
            return;
        }
        // Keep the previous array manager
        IFieldArrayManager oldManager = this.arrayManager;
        // Fires the pre-change event
        firePrePropertyChange("CHILD", oldManager, arrayManager);
        // Set new array manager reference
        this.arrayManager = arrayManager;
        // Fires the change event
        firePropertyChange("CHILD", oldManager, arrayManager);

        // Detach the old array manager from this field
        if (oldManager != null) {
            // Parent links change only after the CHILD fire event, so its listeners see the new
            // reference while the managers' parent links are still the old ones. Exceptions from
            // setParent are swallowed, so the post event always fires.
            try {
                oldManager.setParent(null);
            } catch (MapModelInvalidInputException e) {
                // Ignored
            }
        }
        // Attach the new array manager
        if (arrayManager != null) {
            try {
                arrayManager.setParent(this);
            } catch (MapModelInvalidInputException e) {
                // Ignored
            }
        }
        // Fires the post-change event
        firePostPropertyChange("CHILD", oldManager, arrayManager);
    }

    /**
     * Returns true, if this hierarchy object holds children, that is, if the
     * superclass reports children or an array manager is set.
     * 
     * @return true, if this object has children.
     */
    @Override
    public boolean hasChildren() {
        // Must follow the hierarchy in case some subclass
        // registers direct children
        return super.hasChildren() || getArrayManager() != null;
    }

    /**
     * Gets the field's children.
     * <ul>
     * <li>In case of a plain field, the method returns all registered child
     * elements from the superclass (if any).</li>
     * <li>In case of an array field, the method returns all registered child
     * elements from the superclass (if any), along with the array manager.</li>
     * </ul>
     * 
     * @return the field children as a list.
     */
    @Override
    public List<IHierarchyObject> getChildren() {
        List<IHierarchyObject> children = super.getChildren();
        // The manager, when present, is appended after the superclass children.
        if (getArrayManager() != null) {
            // The array manager is registered as a child if it's already
            // in effect
            children.add(getArrayManager());
        }
        return children;
    }

    /**
     * Answers true, if this hierarchy object can perform self removal from it's
     * parent, false otherwise.
     * <p>
     * This implementation returns <code>true</code> by default.
     * 
     * @return true, if this object can be removed, false otherwise.
     */
    @Override
    public boolean canRemove() {
        // Field removal is always allowed
        return true;
    }
}
