package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * This interface must be implemented by array elements.
 */
public interface IArrayElement extends IHierarchyObject
{
    /**
     * @return Array indices of the array element.
     */
    int[] getIndex();

    /**
     * Set the array indices for the array element.
     * <p>
     * This is an internal method used by the array manager and should not be used by outside callers. Use array manager methods to change indices for array
     * elements.
     * </p>
     * 
     * @param index
     *            Array indices of the array element in the form {dim1, dim2}.
     */
    void setIndex(int[] index);

    /**
     * Validate indices of the array element for the parent array manager.
     * 
     * @param index
     *            Array indices of the array element in the form {dim1, dim2}.
     * @return TRUE - index is valid.
     */
    boolean validateIndex(int[] index);
}
