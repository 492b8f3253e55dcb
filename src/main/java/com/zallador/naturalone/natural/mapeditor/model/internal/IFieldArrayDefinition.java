package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.FieldArrayDefinition;

/**
 * This interface must be implemented by objects containing array properties.
 * <p>
 * Currently only extracted DataField properties to be stored in the type file.
 * </p>
 * <p>
 * Used by {@link IField} and {@link IDataField}.
 * </p>
 */
public interface IFieldArrayDefinition
{
    /**
     * Dimensions for field arrays.
     * <p>
     * Up to 2-dimensional field arrays accepted, higher values will be ignored.
     * </p>
     * 
     * @return Number of dimensions:
     *         <ul>
     *         <li>0 = no array (default)</li> <li>1 = one-dimensional (contiguous array)</li> <li>2 = two-dimensional(row group of contiguuos arrays)</li> <li>3
     *         = at least three dimensions</li>
     *         </ul>
     */
    int getDimensions();

    /**
     * Set field array dimensions.
     * 
     * @param dimension
     *            Number of dimensions:
     *            <ul>
     *            <li>0 = no array (default)</li> <li>1 = one-dimensional (contiguous array)</li> <li>2 = two-dimensional(row group of contiguuos arrays)</li> <li>3
     *            = at least three dimensions</li>
     *            </ul>
     */
    void setDimensions(int dimension) throws MapModelInvalidInputException;

    /**
     * Validate field array dimensions.
     * 
     * @param dimension
     *            Field array dimension: up to 2-dimension field arrays.
     */
    boolean validateDimension(int dimension) throws MapModelInvalidInputException;

    /**
     * Get lower bound (1st field index) for array elements.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to return the lower index bound for: 0 - 1st dimension | 1 - 2nd dimension (although not yet supported by Natural).
     * @return Integer lower bound for array elements of the given dimension.
     */
    int getLowerBounds(int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * Set lower bound (1st index of field array).
     * 
     * @param pos
     *            Defines the dimension to set the lower bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @param lowerBound
     *            Integer value for lower bound.
     */
    void setLowerBounds(int pos, int lowerBound) throws MapModelInvalidInputException;

    /**
     * Set lower bound (1st index of field array) immediate. Does not issue {@link Event.Model.Change} events.
     * 
     * @param pos
     *            Defines the dimension to set the lower bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @param lowerBound
     *            Integer value for lower bound.
     */
    void setLowerBoundsImmediate(int pos, int lowerBound);

    /**
     * Validate lower bound for field array.
     * 
     * @param dimension
     *            Defines the dimension to check the bounds for: 0 - 1st dimension | 1 - 2nd dimension
     * @param lowerBounds
     *            Lower bound to check.
     * @return TRUE - lower bounds are valid.
     */
    boolean validateLowerBounds(int dimension, int lowerBounds) throws MapModelInvalidInputException;

    /**
     * Get upper bound (last field index) for array elements.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to return the upper index bound for: 0 - 1st dimension | 1 - 2nd dimension
     */
    int getUpperBounds(int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * Set upper bound (last index of field array).
     * <p>
     * This method generates a Model.Change event to trigger main array wrapping.
     * </p>
     * 
     * @param pos
     *            Defines the dimension to set the upper bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @param upperBound
     *            Integer value for upper bound.
     */
    void setUpperBounds(int pos, int upperBound) throws MapModelInvalidInputException;

    /**
     * Set upper bound (last index of field array) immediate. Does not issue {@link Event.Model.Change} events.
     * 
     * @param pos
     *            Defines the dimension to set the upper bound for: 0 - 1st dimension | 1 - 2nd dimension
     * @param upperBound
     *            Integer value for upper bound.
     */
    void setUpperBoundsImmediate(int pos, int upperBound);

    /**
     * Validate upper bound for array elements.
     * 
     * @param dimension
     *            Defines the dimension to check the bounds for: 0 - 1st dimension | 1 - 2nd dimension
     * @param upperBounds
     *            Upper bound to check.
     * @return TRUE - upper bounds are valid.
     */
    boolean validateUpperBounds(int dimension, int upperBounds) throws MapModelInvalidInputException;

    /**
     * Get number of occurrences.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to return the occurrences for: 0 - 1st dimension | 1 - 2nd dimension
     */
    int getOccurrences(int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * Set number of occurrences.
     * <p>
     * This method generates a Model.Change event to trigger main array wrapping.
     * </p>
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to set the occurrences for: 0 - 1st dimension | 1 - 2nd dimension
     * @param occurrence
     *            Integer value occurrences.
     */
    void setOccurrences(int arrayDimensionIndex, int occurrence) throws MapModelInvalidInputException;

    /**
     * Set occurrences for array elements immediate. Does not issue {@link Event.Model.Change} events.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to set the occurrences for: 0 - 1st dimension | 1 - 2nd dimension
     * @param occurrence
     *            Integer number of occurrences to check.
     */
    void setOccurrencesImmediate(int arrayDimensionIndex, int occurrence);

    /**
     * Validate number of occurrences for array elements.
     * 
     * @param arrayDimensionIndex
     *            Defines the dimension to validate the occurrences for: 0 - 1st dimension | 1 - 2nd dimension
     * @param occurrence
     *            Number of occurrences. Integer
     * @return TRUE - occurrences are valid.
     */
    boolean validateOccurrences(int arrayDimensionIndex, int occurrence) throws MapModelInvalidInputException;

    /**
     * For NATMAP 8+ scenarios.
     * 
     * @param arrayDimensionIndex
     *            Identifies the dimension to return the start value for.
     */
    String getStartValue(int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * For NATMAP 8+ scenarios.
     * 
     * @param startValue
     *            Value to be set as starting value for the array dimension.
     * @param arrayDimensionIndex
     *            Identifies the dimension where to set the start value.
     */
    void setStartValue(String startValue, int arrayDimensionIndex) throws MapModelInvalidInputException;

    /**
     * For NATMAP 8+ scenarios.
     * 
     * @param startValue
     *            String to be validated as start value for the dimension.
     * @param arrayDimensionIndex
     *            Identifies the dimension.
     */
    boolean validateStartValue(String startValue, int arrayDimensionIndex) throws MapModelInvalidInputException;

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
     * Layout and order for a given dimension
     * 
     */
    FieldArrayDefinition.ArrayLayout getLayout(int dimension) throws MapModelInvalidInputException;

    /**
     * Layout and order for a given dimension
     * 
     */
    void setLayout(FieldArrayDefinition.ArrayLayout layout, int dimension) throws MapModelInvalidInputException;

    /**
     * Validate layout and order for a given dimension
     * 
     * @return TRUE - layout is valid
     */
    boolean validateLayout(FieldArrayDefinition.ArrayLayout layout, int dimension) throws MapModelInvalidInputException;

    /**
     * Compare this array definition with another one.
     * 
     * @param arrayDefinition
     *            Object to compare.
     * @return TRUE - array definitions are equal.
     */
    boolean isEqual(IFieldArrayDefinition arrayDefinition);

    /**
     * Is the array wrapped?
     * <p>
     * Arrays with an AT parameter are not wrapped.
     * </p>
     */
    boolean isWrapped();

    /**
     * Set wrapping for this array.
     */
    void setWrapped(boolean isWrapped);
}
