package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.FieldArrayDefinition;

/**
 * This IArrayManager derivate to handle up to 2-dimensional arrays of array field elements.
 */
public interface IFieldArrayManager extends IArrayManager<IFieldElement>
{
    /**
     * Set this array manager as parent of the map field, applies an clones the array elements even for NULL parent.
     * 
     * @param parent
     *            Map field parent.
     */
    @Override
    void setParent(IHierarchyObject parent) throws MapModelInvalidInputException;

    /**
     * Validate parent.
     * 
     * @return TRUE - parent is valid.
     */
    @Override
    boolean validateParent(IHierarchyObject parent) throws MapModelInvalidInputException;

    /**
     * Must be used to remove all field array objects. Calls setArraySize(0) and resets layout properties.
     * 
     * @return TRUE if array elements were removed.
     */
    @Override
    boolean removeAllElements();

    /**
     * Only relevant for STX main arrays and for multi-dimensional field arrays of 1.1 or 1.n format.
     * 
     * @return Width of the array table.
     */
    int getWidth();

    /**
     * The row width depends on several array properties:<br>
     * KSPA Main arrays above threshold (width = 191): width = Number-Of-Array-Elements + leftArrayMargin + rightArrayMargin + border (Width for windows + (optional
     * 3D indent = 2)) KSPA Main arrays below threshold (width = 191): width = Number-Of-Array-Elements + border (Width for windows + (optional 3D indent = 2)))
     * NATMAP Main arrays (length > 255): width = Number-Of-Array-Elements KSPA / NATMAP field arrays: width = element-width + numberOfColumns +
     * columnSpacing*(numberOfColumns-1) + numberOfGroups + groupSpacing*(numberOfGroups-1)
     * 
     * @param width
     *            Validate width of array.
     */
    boolean validateWidth(int width) throws MapModelInvalidInputException;

    /**
     * Only relevant for multi-dimensional field arrays of 1.1 or 1.n format.
     * <p>
     * For the map field arrays a single field (NL) with multiple columns but BX and SG attributes only translates into one element at runtime. The field
     * cannot be separated into its array elements.
     * </p>
     * 
     * @return height of the array table depending on the number of elements.
     */
    int getHeight();

    /**
     * Validate height of the array depending on the number of elements.
     * 
     * @param height
     *            Validate height of array.
     */
    boolean validateHeight(int height) throws MapModelInvalidInputException;

    /**
     * Only relevant for multi-dimensional field arrays of 1.1 or 1.n format.
     * <p>
     * For the map field arrays a single field (NL) with multiple columns but BX and SG attributes only translates into one element at runtime. The field
     * cannot be separated into its array elements.
     * </p>
     * 
     * @return Layout after two dimensions: 1.1 = vertical, elements in y direction after 1 line without spacing 1.n = vertical, elements in y direction after
     *         n lines 2.1 = horizomtal, elements in x direction after 1 column without spacing 2.n = horizontal elements in x direction after n columns
     */
    FieldArrayDefinition.ArrayLayout getLayout();

    /**
     * Set layout.
     * 
     * @param layout
     *            Layout of the array, see getLayout() form more details.
     */
    void setLayout(FieldArrayDefinition.ArrayLayout layout) throws MapModelInvalidInputException;

    /**
     * Validate array layout parameters. See getLayout() form more details.
     */
    boolean validateLayout(FieldArrayDefinition.ArrayLayout layout) throws MapModelInvalidInputException;

    /**
     * Get the grouped dimension.
     * 
     * @return Grouped dimension: 1 - 1st dimension | 2 - 2nd dimension
     */
    int getGroupedDimension();

    /**
     * Set 1 or 2 dimensions to be grouped.
     * 
     * @param groupedDimension
     *            1 or 2.
     */
    void setGroupedDimension(int groupedDimension) throws MapModelInvalidInputException, MapModelInvalidOperationException;

    /**
     * Validate input for grouped dimension.
     * 
     * @param groupedDimension
     *            1 - grouped dimension 1 2 - grouped dimension 2 3 - no grouped dimension
     */
    boolean validateGroupedDimension(int groupedDimension) throws MapModelInvalidInputException, MapModelInvalidOperationException;

    /**
     * Get the orientation of the grouped dimension. Returns lineOrientation if 2nd dimension is grouped or columnOrientation if the 1st dimension is grouped.
     * 
     * @return Orientation 1.n or 2.n.
     */
    FieldArrayDefinition.ArrayLayout getGroupedOrientation();

    /**
     * Set the orientation of the grouped dimension.
     * 
     * @param groupedOrientation
     *            Orientation.
     */
    void setGroupedOrientation(FieldArrayDefinition.ArrayLayout groupedOrientation) throws MapModelInvalidInputException, MapModelInvalidOperationException;

    /**
     * Validate input for grouped orientation.
     * 
     * @param groupedOrientation
     *            Grouped orientation to apply to a 2-dimensional array (2.n or 1.n).
     */
    boolean validateGroupedOrientation(FieldArrayDefinition.ArrayLayout groupedOrientation) throws MapModelInvalidInputException,
                    MapModelInvalidOperationException;

    /**
     * Line spacing for the newly inserted array elements
     */
    int getLineSpacing();

    /**
     * Line spacing for the newly inserted array elements
     */
    void setLineSpacing(int lineSpacing) throws MapModelInvalidInputException;

    /**
     * Line spacing for the newly inserted array elements
     */
    boolean validateLineSpacing(int lineSpacing) throws MapModelInvalidInputException;

    /**
     * Column spacing for the newly inserted array elements
     */
    int getColumnSpacing();

    /**
     * Column spacing for the newly inserted array elements
     */
    void setColumnSpacing(int columnSpacing) throws MapModelInvalidInputException;

    /**
     * Column spacing for the newly inserted array elements
     */
    boolean validateColumnSpacing(int columnSpacing) throws MapModelInvalidInputException;

    /**
     * Group spacing for the newly inserted array elements
     */
    int getGroupSpacing();

    /**
     * Group spacing for the newly inserted array elements
     */
    void setGroupSpacing(int groupSpacing) throws MapModelInvalidInputException;

    /**
     * Group spacing for the newly inserted array elements
     */
    boolean validateGroupSpacing(int groupSpacing) throws MapModelInvalidInputException;

    /**
     * @return Minimal row of an array element in the array managers field.
     */
    int getElementsMinRow();

    /**
     * @return Maximum row of an array element in the array managers field.
     */
    int getElementsMaxRow();

    /**
     * @return Minimal column of an array element in the array managers field.
     */
    int getElementsMinCol();

    /**
     * @return Maximum column of an array element in the array managers field.
     */
    int getElementsMaxCol();
}
