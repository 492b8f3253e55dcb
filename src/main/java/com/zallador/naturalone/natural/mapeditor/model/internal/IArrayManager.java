package com.zallador.naturalone.natural.mapeditor.model.internal;

import java.util.List;

/**
 * The interface <code>IArrayManager</code> handles up to 2-dimensional arrays of array element objects.
 * <p>
 * Represents only an array of array-elements. Additionally encapsulates properties to manage these arrays.
 * </p>
 * 
 * @param <E>
 *            Array element type
 */
public interface IArrayManager<E extends IArrayElement> extends IHierarchyObject
{
    /** Set parent. */
    @Override
    void setParent(IHierarchyObject parent) throws MapModelInvalidInputException;

    /**
     * This method must be used to add array element objects. The indices for the array element have to be set before calling this method by using setIndex().
     * 
     * @param element
     *            Array element to add to the array.
     * @return TRUE if element can ba added and was added, FALSE otherwise.
     */
    boolean add(E element) throws MapModelInvalidInputException;

    /**
     * This method is used to remove array element objects. Currently only the last element of an array can be removed.
     * 
     * @param element
     *            Array element to be removed from the array. This element has to be the last one. The array manager may use the modification to
     *            "compress" the array.
     * @return TRUE if element was removed.
     */
    boolean remove(E element);

    /**
     * Remove all array elements.
     * 
     * @return TRUE if array elements were removed.
     */
    boolean removeAllElements();

    /**
     * @return List of all array elements of the array manager.
     */
    List<E> getElements();

    /**
     * Get the number of dimensions of the array.
     * 
     * @return Array dimensions: 1 = one-dimensional (contiguous array) | 2 = two-dimensional(row group of contiguuos arrays) | 3 = at least three dimensions
     */
    int getDimensions();

    /**
     * Get the lower index bound.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to return the lower index bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @return Lower index bound for the given dimension.
     */
    int getLowerBounds(int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * Get number of occurrences.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to return the occurrences for: 0 - 1st dimension | 1 - 2nd dimension
     * @return Number of occurrences for the given dimension.
     */
    int getOccurrences(int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * For NATMAP 8+ scenarios.
     * 
     * @param arrayDimensionIndex
     *            Identifies the dimension to return the start value for.
     * @return Start value for the given dimension.
     */
    String getStartValue(int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * Get the upper index bound.
     * 
     * @param arrayDimensionIndex
     *            Identifies the dimension to return the upper index bound for.
     * @return Upper index bound for the given dimension.
     */
    int getUpperBounds(int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * Set the number of array dimensions.
     * <p>
     * Up to 2-dimensional array manager accepted, higher values will be ignored.
     * </p>
     * 
     * @param dimension
     *            Number of dimensions: 0 = no array (default) | 1 = one-dimensional (contiguous array) | 2 = two-dimensional(row group of contiguuos arrays) |
     *            3 = at least three dimensions
     */
    void setDimensions(int dimension) throws MapModelInvalidInputException;

    /**
     * Set the number of occurrences.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to set the occurrences for. 0 - 1st dimension | 1 - 2nd dimension
     * @param occurrence
     *            Number of occurrences for the given dimension.
     */
    void setOccurrences(int arrayDimensionIndex, int occurrence) throws MapModelInvalidInputException;

    /**
     * Set start value for a given dimension. For NATMAP 8+ scenarios.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to set the start value for. 0 - 1st dimension | 1 - 2nd dimension
     * @param offset
     *            String start value for the given dimension in case of layout map A.
     */
    void setStartValue(String offset, int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * Set the lower bound for a given array dimension.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to set the lower bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @param lowerBound
     *            Lower bound for the given array dimension.
     */
    void setLowerBounds(int arrayDimensionIndex, int lowerBound) throws MapModelInvalidInputException;

    /**
     * Set the lower bound for a given array dimension. This method issues Model.Change events and wraps array elements/groups.
     * <p>
     * Use this method for user changes inside the editor.
     * </p>
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to set the lower bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @param lowerBounds
     *            Integer new lower bound for the given array dimension.
     */
    void setLowerBoundsImmediate(int arrayDimensionIndex, int lowerBounds);

    /**
     * Set the upper bound for a given array dimension. This method issues Model.Change events and wraps array elements/groups.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to set the lower bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @param upperBounds
     *            Integer new upper bound for the given array dimension.
     */
    void setUpperBoundsImmediate(int arrayDimensionIndex, int upperBounds);

    /**
     * Sets the upper bounds.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to set the lower bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @param upperBound
     *            Upper bound for the given array dimension.
     */
    void setUpperBounds(int arrayDimensionIndex, int upperBound) throws MapModelInvalidInputException;

    /**
     * Validate dimensions value.
     * 
     * @param value
     *            Number of dimensions: 0= no array (default) 1 = one-dimensional (contiguous array) 2 = two-dimensional(row group of contiguuos arrays) 3
     *            = at least three dimensions
     * @return TRUE - array dimensions value is valid.
     */
    boolean validateDimension(int value) throws MapModelInvalidInputException;

    /**
     * Validate number of occurrences for a given dimension.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to validate the occurrences for: 0 - 1st dimension | 1 - 2nd dimension
     * @param occurrence
     *            Number of occurrences for the given dimension.
     * @return TRUE - occurrence is valid.
     */
    boolean validateOccurrences(int arrayDimensionIndex, int occurrence) throws MapModelInvalidInputException;

    /**
     * Validate start value for a given dimension. For NATMAP 8+ scenarios.
     * 
     * @param startValue
     *            String start value for the given dimension in case of layout map A.
     * @param arrayDimensionIndex
     *            Defines the dimension to validate the start value for: 0 - 1st dimension | 1 - 2nd dimension
     * @return TRUE - start value is valid.
     */
    boolean validateStartValue(String startValue, int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * Check for valid upper array bound.
     * 
     * @param dimension
     *            Defines the dimension to check the bounds for: 0 - 1st dimension | 1 - 2nd dimension
     * @param upperBounds
     *            Integer upper bound to be set.
     * @return Flag indicating if the the upper bounds are valid.
     */
    boolean validateUpperBounds(int dimension, int upperBounds) throws MapModelInvalidInputException;

    /**
     * @return Array element at position index, notice that the index is relative within the map (max. 4 digits long) (NULL if no element at index)!
     */
    E getElement(int index);

    /**
     * @return List of child elements of the object.
     */
    @Override
    List<IHierarchyObject> getChildren();

    /**
     * Is this 1-dimensional array wrapped to a new line if field element does not fit into current line of map row? Applies to main arrays on wrapable maps
     * and field arrays.
     * <p>
     * Note: Field arrays within arrays are always wrapped!
     * </p>
     */
    boolean isWrapped();

    /** Set array wrapping. */
    void setWrapped(boolean wrapped);

    /**
     * Get the index of a field element at a given screen position.
     * 
     * @param position
     *            Internal map position of array field as indices of array dimensions (0/0, 1/0, 1/1 etc.).
     * @return Array index.
     */
    int getFieldElementIndex(int[] position);

    /**
     * Get the field element at a given screen position or an array element at its array index, NULL if not found.
     * 
     * @param position
     *            Internal map position of array field as indices of array dimensions (0/0, 1/0, 1/1 etc.) or an array index.
     * @return Field element or NULL.
     */
    E findElement(int[] position);
}
