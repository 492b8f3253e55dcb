package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages all aspects of the array, such as dimensions, occurrences
 * and lower/upper bounds.
 * 
 * Immediate setters change the value without validation.
 * 
 * @see FieldArrayManager
 * @see FieldArrayDefinition
 * @see ArrayElement
 */
public class ArrayManager<E extends IArrayElement> extends HierarchyObject implements IArrayManager<E>{
    private static final long serialVersionUID = 1L;

    /**
     * Definition details for the array.
     */
    private FieldArrayDefinition arrayDef = new FieldArrayDefinition();

    /**
     * Array elements for this object.
     */
    private List<E> elements = new ArrayList<E>();

    /**
     * A factory for new ArrayElements.
     */
    private IArrayElementFactory<E> factory;

    /**
     * Default constructor.
     */
    ArrayManager() {
        // A new manager starts with one dimension.
        this(1);
    }

    /**
     * Constructor that sets the dimension of the array.
     * 
     * @param dimensions dimension of the array
     */
    ArrayManager(int dimensions) {
        try {
            // No factory is set here, so no elements exist until setParent supplies a parent that
            // is an element factory.
            setDimensions(dimensions);
            getArrayDef().setParent(this);
        }
        catch (MapModelInvalidInputException e) {
            assert false;
        }
    }
    
    /**
     * Reattach parent and children elements of this object to comply with the
     * model during the deserialization process.
     * 
     * @see HierarchyObject#setParent(IHierarchyObject)
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Children are reattached with setParentImmediate instead of add, so the restored list is
        // not appended to again and this class fires no CHILD events.
        in.defaultReadObject();
        if (elements != null) {
            for (E e : elements) {
                ((HierarchyObject) e).setParentImmediate(this);
            }
        }
    }

    /**
     * Set model parent and create factory.
     * 
     * @param parent Natural model object parent of this object
     */
    @Override
    public void setParent(IHierarchyObject parent) throws MapModelInvalidInputException {
        IHierarchyObject oldParent = getParent();
        super.setParent(parent);
        // The factory is replaced only when the parent object actually changes. A parent that is
        // not an IArrayElementFactory clears the factory, and setFactory then drops all elements.
        if (parent != oldParent) {
            setFactory((parent instanceof IArrayElementFactory) ? (IArrayElementFactory<E>) parent : null);
        }
    }
    
    /**
     * Create new array element based on factory and array index.
     * 
     * @param index array index of element
     * @return newly created element
     * @see ArrayManager#setFactory(IArrayElementFactory)
     */
    E createElement(int[] index) {
        // This returns null when no factory is set. createElements calls it only after checking
        // that a factory exists.
        E element = null;
        if (getFactory() != null) {
            element = getFactory().createElement();
            if (element == null) {
                throw new InternalError(Messages.ArrayManager_ElementFactoryCannotReturnNull);
            }
            // setIndex stores a clone, so callers may reuse and increment the same index array for
            // the next element.
            element.setIndex(index);
        }

        return element;
    }

    /**
     * Add new array element to list.
     * 
     * @param element to add
     * @return <code>true</code> if operation was successful
     */
    @Override
    public boolean add(E element) throws MapModelInvalidInputException {
        // The pre event fires before the parent and list change, and the other two fire after.
        // There is no duplicate check, so adding the same element twice stores it twice.
        firePrePropertyChange("CHILD", null, element); //$NON-NLS-1$
        element.setParent(this);
        elements.add(element);
        firePropertyChange("CHILD", null, element); //$NON-NLS-1$
        firePostPropertyChange("CHILD", null, element); //$NON-NLS-1$
        return true;
    }

    /**
     * Determine if this object can add a given child to its list.
     * 
     * @param obj object to add
     * @return <code>true</code> if permitted
     */
    @Override
    public boolean canAdd(IHierarchyObject obj) {
        return obj instanceof IArrayElement;
    }

    /**
     * Add the given object to the child list without detecting duplicates.
     * 
     * @param child child object to add
     * @return <code>true</code> if permitted
     * @throws MapModelException 
     * @see ArrayManager#add(IArrayElement)
     */
    @Override
    public boolean addChild(IHierarchyObject child) throws MapModelException {
        if (child instanceof IArrayElement) {
            return add((E)(IArrayElement) child);
        }
        return super.addChild(child);
    }
    
    /**
     * Remove element from array.
     * 
     * @param element element to remove
     * @return <code>true</code> if operation was successful
     */
    @Override
    public boolean remove(E element) {
        // An element not in the list returns false without firing any event.
        int i = elements.indexOf(element);
        if (i < 0) {
            return false;
        }
        firePrePropertyChange("CHILD", element, null); //$NON-NLS-1$
        elements.remove(i);
        firePropertyChange("CHILD", element, null); //$NON-NLS-1$
        firePostPropertyChange("CHILD", element, null); //$NON-NLS-1$
        return true;
    }

    /**
     * Remove element from child list.
     * 
     * @param child child object to remove
     * @return <code>true</code> if child was removed from list
     * @throws MapModelInvalidOperationException
     */
    @Override
    public boolean removeChild(IHierarchyObject child) throws MapModelInvalidOperationException {
        if (child instanceof IArrayElement) {
            return remove((E)(IArrayElement) child);
        }
        return super.removeChild(child);
    }

    /**
     * Sets the number of elements in the array to zero.
     */
    @Override
    public boolean removeAllElements() {
        // Each element is removed from the end of the list, one at a time, with its own CHILD
        // events.
        while (getElements().size() > 0) {
            remove(getElements().get(getElements().size() - 1));
        }
        return true;
    }

    /**
     * Create elements for this manager.
     * 
     * @param dimension array dimension
     */
    void createElements(int dimension) throws MapModelInvalidInputException {
        // The elements form a flat row-major list in which the last dimension varies fastest.
        int dimensions = getDimensions();
        int[] index = new int[dimensions];
        int[] indexFactorDim = new int[dimensions];
        int factor = 1;
        int numberOfElements = 1;
        // This read happens before the factory check, so an invalid dimension throws even when no
        // factory is set.
        int occurrences = getOccurrences(dimension);

        // Do we have an element factory
        if (getFactory() != null) {
            // For a wrapped array the element count also multiplies in the occurrences of the
            // dimension after the last one in use.
            int dims = isWrapped() ? dimensions + 1 : dimensions;

            for (int i = 1; i <= dims; i++) {
                numberOfElements *= getOccurrences(i);
            }
            // This computes the stride of each dimension in the flat list. For example,
            // occurrences 2, 3 and 4 give strides 12, 4 and 1.
            for (int i = dimensions; i > 0; i--) {
                factor = (i == dimensions) ? 1 : factor * getOccurrences(i + 1);
                indexFactorDim[i - 1] = factor;
            }
            // areElementsReusable always returns false, so the full rebuild below is the branch
            // that runs.
            if (areElementsReusable(dimension)) {
                int oldOccurrences = 0;

                for (E elem : getElements()) {
                    oldOccurrences = Math.max(oldOccurrences, elem.getIndex()[dimension - 1] + 1);
                }
                if (occurrences < oldOccurrences) {
                    int startIndex = indexFactorDim[dimension - 1] * occurrences;

                    for (int i = oldOccurrences - 1; i >= startIndex; i--) {
                        E element = getElement(i);
                        remove(element);
                    }
                }
                else {
                    int startIndex = indexFactorDim[dimension - 1] * oldOccurrences;

                    for (int i = startIndex; i < numberOfElements; i++) {

                        for (int k = 0; k < dimensions; k++) {
                            index[k] = (k == 0) ? i / indexFactorDim[k] : i % getOccurrences(k + 1);
                        }
                        add(createElement(index));
                    }
                }
            }
            else {
                // Since elements can't be reused, we need to start from
                // scratch.
                // Throw away all old elements
                removeAllElements();
                // Build a new list array of elements
                for (int i = 0; i < numberOfElements; i++) {
                    // The index advances like an odometer. With occurrences 2 and 3 it runs {0,0},
                    // {0,1}, {0,2}, {1,0}, and so on. The first dimension is never reset, so any
                    // extra elements of a wrapped array keep counting it upward.
                    add(createElement(index));
                    // Increment index
                    for (int k = index.length - 1; k >= 0; k--) {
                        index[k]++;
                        // Check if an increment is 'overflowing' into the next
                        // dimension
                        if (index[k] < getOccurrences(k + 1) || k <= 0) {
                            break;
                        }
                        index[k] = 0;
                    }
                }
            }
        }
    }

    /**
     * Create all elements.
     */
    void createAllElements() {
        // Every dimension is processed in turn, and each call rebuilds the whole list, so the last
        // call determines the final elements.
        int dimensions = getDimensions();

        try {
            for (int i = 1; i <= dimensions; i++) {
                createElements(i);
            }
        }
        catch (MapModelInvalidInputException e) {
            // A failure is reported only when assertions are enabled, and the list is then left as
            // the failing call left it.
            assert false;
        }
    }

    /**
     * Returns the array elements for this map.
     * 
     * @return array elements
     */
    @Override
    public List<E> getElements() {
        // This is the live list, not a copy. Changing it directly bypasses the CHILD events and
        // the parent links.
        return elements;
    }

    /**
     * Gets array definition details for this array.
     * 
     * @return array definition details.
     */
    FieldArrayDefinition getArrayDef() {
        return arrayDef;
    }

    /**
     * Convenience method to return the dimensions for this array.
     * 
     * @return dimensions for array
     */
    @Override
    public int getDimensions() {
        return getArrayDef().getDimensions();
    }

    /**
     * Gets the lower bounds for this array element.
     * 
     * @param dimension dimension of array
     * @return lower bounds
     */
    @Override
    public int getLowerBounds(int dimension) throws MapModelInvalidInputException {
        return getArrayDef().getLowerBounds(dimension);
    }

    /**
     * Gets the number of occurrences of this array element.
     * 
     * @param dimension dimension of array
     * @return number of occurrences
     */
    @Override
    public int getOccurrences(final int dimension) throws MapModelInvalidInputException {
        return getArrayDef().getOccurrences(dimension);
    }

    /**
     * Gets the start value set for this array element.
     * 
     * @param dimension dimension of array
     * @return start value
     */
    @Override
    public String getStartValue(final int dimension) throws MapModelInvalidInputException {
        return getArrayDef().getStartValue(dimension);
    }

    /**
     * Gets the upper bounds for this array element.
     * 
     * @param dimension dimension of array
     * @return upper bounds
     */
    @Override
    public int getUpperBounds(int dimension) throws MapModelInvalidInputException {
        return getArrayDef().getUpperBounds(dimension);
    }

    /**
     * Sets the dimension of the array.
     * 
     * @param dimension dimension of the array.
     * @throws MapModelInvalidInputException 
     */
    @Override
    public void setDimensions(int dimension) throws MapModelInvalidInputException {
        int oldDimension = getDimensions();
        if (oldDimension != dimension) {
            if (validateDimension(dimension)) {
                firePrePropertyChange("ARRAY_DIMENSION", oldDimension, dimension); //$NON-NLS-1$
                getArrayDef().setDimensions(dimension);
                firePropertyChange("ARRAY_DIMENSION", oldDimension, dimension); //$NON-NLS-1$
                firePostPropertyChange("ARRAY_DIMENSION", oldDimension, dimension); //$NON-NLS-1$
            }
        }
    }

    /**
     * Sets the lower bounds for this array element based on dimension.
     * 
     * @param lowerBounds lower bounds
     * @param dimension dimension of array
     */
    @Override
    public void setLowerBounds(int lowerBounds, int dimension) throws MapModelInvalidInputException {
        int oldLowerBounds = getLowerBounds(dimension);
        if (oldLowerBounds != lowerBounds) {
            if (validateLowerBounds(lowerBounds, dimension)) {
                firePrePropertyChange("ARRAY_LOWERBOUNDS", oldLowerBounds, lowerBounds); //$NON-NLS-1$
                getArrayDef().setLowerBounds(lowerBounds, dimension);
                firePropertyChange("ARRAY_LOWERBOUNDS", oldLowerBounds, lowerBounds); //$NON-NLS-1$
                firePostPropertyChange("ARRAY_LOWERBOUNDS", oldLowerBounds, lowerBounds); //$NON-NLS-1$
            }
        }
    }

    /**
     * Sets the lower bounds for this array element based on dimension without
     * validation.
     * 
     * @param lowerBounds lower bounds
     * @param dimension dimension of array
     */
    @Override
    public void setLowerBoundsImmediate(int lowerBounds, int dimension) {
        // This value of 1 is used only when the lookup fails with assertions disabled.
        int oldLowerBounds = 1;

        try {
            oldLowerBounds = getLowerBounds(dimension);
        }
        catch (MapModelInvalidInputException e) {
            assert false;
        }
        if (oldLowerBounds != lowerBounds) {
            firePrePropertyChange("ARRAY_LOWERBOUNDS", oldLowerBounds, lowerBounds); //$NON-NLS-1$
            getArrayDef().setLowerBoundsImmediate(lowerBounds, dimension);
            firePropertyChange("ARRAY_LOWERBOUNDS", oldLowerBounds, lowerBounds); //$NON-NLS-1$
            firePostPropertyChange("ARRAY_LOWERBOUNDS", oldLowerBounds, lowerBounds); //$NON-NLS-1$
        }
    }

    /**
     * Sets the number of occurrences of this array element.
     * 
     * @param occurrences number of occurrences
     * @param dimension dimension of array
     */
    @Override
    public void setOccurrences(int occurrences, int dimension) throws MapModelInvalidInputException {
        int oldOccurrences = getOccurrences(dimension);
        if (oldOccurrences != occurrences) {
            if (validateOccurrences(occurrences, dimension)) {
                firePrePropertyChange("ARRAY_OCCURRENCES", oldOccurrences, occurrences); //$NON-NLS-1$
                getArrayDef().setOccurrences(occurrences, dimension);
                firePropertyChange("ARRAY_OCCURRENCES", oldOccurrences, occurrences); //$NON-NLS-1$
                // The elements are rebuilt after the main event but before the post event, so post
                // listeners see the new element list.
                createElements(dimension);
                firePostPropertyChange("ARRAY_OCCURRENCES", oldOccurrences, occurrences); //$NON-NLS-1$
            }
        }
    }

    /**
     * Sets the number of occurrences of this array element without validation.
     * {@link ArrayElement Array elements} are created immediately.
     * 
     * @param occurrences number of occurrences
     * @param dimension dimension of array
     */
    public void setOccurrencesImmediate(int occurrences, int dimension) throws MapModelInvalidInputException {
        // Validation is skipped, so no size check against the map is made. Elements are still
        // rebuilt.
        int oldOccurrences = getOccurrences(dimension);

        if (oldOccurrences != occurrences) {
            firePrePropertyChange("ARRAY_OCCURRENCES", oldOccurrences, occurrences); //$NON-NLS-1$
            getArrayDef().setOccurrencesImmediate(occurrences, dimension);
            firePropertyChange("ARRAY_OCCURRENCES", oldOccurrences, occurrences); //$NON-NLS-1$
            createElements(dimension);
            firePostPropertyChange("ARRAY_OCCURRENCES", oldOccurrences, occurrences); //$NON-NLS-1$
        }
    }

    /**
     * Sets the start value of this array element. If the value is changed from
     * an integer to a non-integer constant (or from non-integer to integer) an
     * {@link Parameter} needs to be generated for the map.
     * 
     * @param startValue start value
     * @param dimension dimension of array
     */
    @Override
    public void setStartValue(String startValue, int dimension) throws MapModelInvalidInputException {
        String oldStartValue = getStartValue(dimension);
        int startIndex = 0, oldStartIndex = 0;
        boolean numericStartValue = false, oldNumericStartValue = false;

        // Numeric values are normalised through %d, so "007" and "7" compare equal and the stored
        // text is "7".
        try {
            // Check if existing value is a valid integer
            oldStartIndex = Integer.parseInt(oldStartValue);
            oldStartValue = String.format("%d", oldStartIndex); //$NON-NLS-1$
            oldNumericStartValue = true;
        }
        catch (NumberFormatException e) {
            // Do nothing as the value is not a number
        }
        try {
            // Check if new value is a valid integer
            startIndex = Integer.parseInt(startValue);
            startValue = String.format("%d", startIndex); //$NON-NLS-1$
            numericStartValue = true;
        }
        catch (NumberFormatException e) {
            // Do nothing as the value is not a number
        }
        // Nothing happens when the normalised old and new values are equal.
        if (!oldStartValue.equals(startValue)) {
            if (validateStartValue(startValue, dimension)) {
                firePrePropertyChange("ARRAY_STARTVALUE", oldStartValue, startValue); //$NON-NLS-1$
                getArrayDef().setStartValue(startValue, dimension);
                firePropertyChange("ARRAY_STARTVALUE", oldStartValue, startValue); //$NON-NLS-1$
                // A start value that is not numeric is treated as a parameter name, and an empty
                // string means no parameter to drop or create. For example, changing "X" to "5"
                // passes ("X", "").
                generateAutomaticParameter((!oldNumericStartValue) ? oldStartValue : "", //$NON-NLS-1$
                        (!numericStartValue) ? startValue : ""); //$NON-NLS-1$
                if (numericStartValue) {
                    // Fix upper and/or lower bounds
                    if (startIndex < 1) {
                        setLowerBounds(startIndex, dimension);
                    }
                    else if (startIndex + getOccurrences(dimension) - 1 > getUpperBounds(dimension)) {
                        setUpperBounds(startIndex + getOccurrences(dimension) - 1, dimension);
                    }
                }

                firePostPropertyChange("ARRAY_STARTVALUE", oldStartValue, startValue); //$NON-NLS-1$
            }
        }
    }

    /**
     * Generate {@link Parameter} for this map.
     * 
     * @param oldName name of parameter to delete. If empty leave as is.
     * @param newName name of parameter to create If empty leave as is.
     */
    void generateAutomaticParameter(String oldName, String newName) throws MapModelInvalidInputException {
        // intended for derived classes
    }
    
    /**
     * Sets the upper bounds for this array element based on dimension.
     * 
     * @param upperBounds upper bounds
     * @param dimension dimension of array
     */
    @Override
    public void setUpperBounds(int upperBounds, int dimension) throws MapModelInvalidInputException {
        int oldUpperBounds = getUpperBounds(dimension);
        if (oldUpperBounds != upperBounds) {
            if (validateUpperBounds(upperBounds, dimension)) {
                firePrePropertyChange("ARRAY_UPPERBOUNDS", oldUpperBounds, upperBounds); //$NON-NLS-1$
                getArrayDef().setUpperBounds(upperBounds, dimension);
                firePropertyChange("ARRAY_UPPERBOUNDS", oldUpperBounds, upperBounds); //$NON-NLS-1$
                firePostPropertyChange("ARRAY_UPPERBOUNDS", oldUpperBounds, upperBounds); //$NON-NLS-1$
            }
        }
    }

    /**
     * Sets the upper bounds for this array element based on dimension without
     * validation.
     * 
     * @param upperBounds upper bounds
     * @param dimension dimension of array
     */
    @Override
    public void setUpperBoundsImmediate(int upperBounds, int dimension) {
        // This value of 1 is used only when the lookup fails with assertions disabled.
        int oldUpperBounds = 1;

        try {
            oldUpperBounds = getUpperBounds(dimension);
        }
        catch (MapModelInvalidInputException e) {
            assert false;
        }
        if (oldUpperBounds != upperBounds) {
            firePrePropertyChange("ARRAY_UPPERBOUNDS", oldUpperBounds, upperBounds); //$NON-NLS-1$
            getArrayDef().setUpperBoundsImmediate(upperBounds, dimension);
            firePropertyChange("ARRAY_UPPERBOUNDS", oldUpperBounds, upperBounds); //$NON-NLS-1$
            firePostPropertyChange("ARRAY_UPPERBOUNDS", oldUpperBounds, upperBounds); //$NON-NLS-1$
        }
    }

    /**
     * Validates attempt to change dimension for the array.
     * 
     * @param dimension the dimension
     * @return <code>true</code> if dimension validates
     */
    @Override
    public boolean validateDimension(int dimension) throws MapModelInvalidInputException {
        return getArrayDef().validateDimension(dimension);
    }

    /**
     * Validates attempt to change lower bounds for the array.
     * 
     * @param lowerBounds new lower bounds
     * @param dimension dimension of array
     * @return <code>true</code> if value validates.
     * @throws MapModelInvalidInputException 
     */
    boolean validateLowerBounds(int lowerBounds, int dimension) throws MapModelInvalidInputException {
        return getArrayDef().validateLowerBounds(lowerBounds, dimension);
    }

    /**
     * Validates attempt to change number of occurrences for the array.
     * 
     * @param occurrences new number of occurrences
     * @param dimension dimension of array
     * @return <code>true</code> if value validates.
     * @throws MapModelInvalidInputException
     */
    @Override
    public boolean validateOccurrences(int occurrences, int dimension) throws MapModelInvalidInputException {
        // This requires the parent to be an IField and this object to be a FieldArrayManager, or a
        // cast throws. A size that does not fit the map throws instead of returning false.
        boolean valid = getArrayDef().validateOccurrences(occurrences, dimension);
        if (valid) {
            IField field = (IField) getParent();
            IMap map = field.getMap();
            // Check if array is larger than map.
            // Work with a clone to avoid creating extra array elements.
            FieldArrayManager clone = (FieldArrayManager) this.clone();
            // setOccurrencesImmediate skips validation, so trying the size on the clone does not
            // call back into validateOccurrences.
            clone.setOccurrencesImmediate(occurrences, dimension);
            if (clone.getElementsMaxCol() > map.getLineSize() || (clone.getElementsMaxRow() - 1) > map.getPageSize()) {
                throw new MapModelInvalidInputException(Messages.FieldArrayManager_ArrayTooLarge);
            }
        }

        return valid;
    }

    /**
     * Validates attempt to change start value for the array.
     * 
     * @param startValue new start value
     * @param dimension dimension of array
     * @return <code>true</code> if value validates.
     */
    @Override
    public boolean validateStartValue(String startValue, int dimension) throws MapModelInvalidInputException {
        return getArrayDef().validateStartValue(startValue, dimension);
    }

    /**
     * Validates attempt to change upper bounds for the array.
     * 
     * @param upperBounds new upper bounds
     * @param dimension dimension of array
     * @return <code>true</code> if value validates.
     */
    @Override
    public boolean validateUpperBounds(int upperBounds, int dimension) throws MapModelInvalidInputException {
        return getArrayDef().validateUpperBounds(upperBounds, dimension);
    }

    /**
     * Gets the factory used to create ArrayElements for this ArrayManager.
     * 
     * @return the factory
     * @see ArrayManager#setParent(IHierarchyObject)
     */
    IArrayElementFactory<E> getFactory() {
        return factory;
    }
    
    /**
     * Sets the factory used to create ArrayElements for this ArrayManager.
     * 
     * @param factory factory to create ArrayElements
     * @see ArrayManager#getElements()
     */
    void setFactory(IArrayElementFactory<E> factory) {
        // Setting the same factory again does nothing. A new factory discards the old elements and
        // builds a full set, and a null factory leaves the list empty.
        if (this.factory != factory) {
            removeAllElements();
            this.factory = factory;
            createAllElements();
        }
    }

    /**
     * Returns array element at given index
     * 
     * @param index location in list of array elements
     * @return array element at given index
     */
    @Override
    public E getElement(int index) {
        E element = null;
        int size = getElements().size();

        // An index at or past the end returns null instead of throwing.
        if (size > 0 && index < size) {
            element = getElements().get(index);
        }
        return element;
    }

    /**
     * Get a list of children for this object, including the array elements.
     * 
     * @return child list
     */
    @Override
    public List<IHierarchyObject> getChildren() {
        List<IHierarchyObject> children = super.getChildren();
        // The array elements come after the children supplied by the superclass.
        children.addAll(getElements());
        return children;
    }

    /**
     * Determine if the elements of a given dimension can be reused when updating the array.
     * The default is no.
     * 
     * @param dimension dimension
     * @return <code>true</code> if elements can be reused for the given dimension
     */
    private boolean areElementsReusable(int dimension) {
        return false;
    }

    /**
     * Gets the wrapped value for this array.
     * 
     * @return <code>true</code> if wrapped array
     */
    @Override
    public boolean isWrapped() {
        return getArrayDef().isWrapped();
    }

    /**
     * Sets the wrapped value for this array.
     * 
     * @param wrapped <code>true</code> if wrapped array
     */
    @Override
    public void setWrapped(boolean wrapped) {
        getArrayDef().setWrapped(wrapped);
    }

    /**
     * Gets the index of this array position based on the index of all elements
     * for this array
     * 
     * @param arrayIndex index of all elements
     * @return index of this array element
     */
    @Override
    public int getFieldElementIndex(int[] arrayIndex) {
        // This turns an index in declared coordinates into a flat element position. For example,
        // two dimensions with occurrences 3 and 4, lower bounds 1, no start values and index {2,3}
        // give strides {4,1} and (2-1)*4 + (3-1)*1 = 6.
        int elementIndex = 0, dimensions = getDimensions();
        int[] indexFactor = new int[dimensions];
        int factor = 1, startValue = 0, lowerBounds = 1;

        for (int i = dimensions; i > 0; i--) {
            try {
                // If an occurrence lookup fails, the factor keeps its previous value for this
                // dimension.
                factor = (i == dimensions) ? 1 : factor * getOccurrences(i + 1);
                indexFactor[i - 1] = factor;
            }
            catch (MapModelInvalidInputException e) {
                // ignored
            }
        }
        for (int i = 0; i < dimensions; i++) {
            try {
                lowerBounds = getLowerBounds(i + 1);
                if (getStartValue(i + 1).length() > 0) {
                    // Start value greater than 1 needs to be taken into account
                    // (Negative startvalues ignored for now)
                    try {
                        startValue = Integer.parseInt(getStartValue(i + 1));
                        // A positive numeric start value is replaced by the lower bound, so the
                        // two cancel and the term becomes arrayIndex[i] - lowerBounds +
                        // lowerBounds... minus lowerBounds, which is arrayIndex[i] times the
                        // stride.
                        startValue = (startValue > 0) ? lowerBounds : startValue;
                    }
                    catch (NumberFormatException e) {
                        startValue = 1; // Non numeric start value can't be taken
                                        // into account so default to 1
                    }
                }
                else {
                    startValue = 0; // If no start value, ignore it
                }
                // If a lookup fails for a dimension, that dimension adds nothing to the result.
                elementIndex += (arrayIndex[i] + startValue - lowerBounds) * indexFactor[i];
            }
            catch (MapModelInvalidInputException e) {
                // ignored
            }
        }

        return elementIndex;
    }

    /**
     * Find the element based on index.
     * 
     * @param arrayIndex the index of the element
     * @return <code>null</code> of not found.
     */
    @Override
    public E findElement(int[] arrayIndex) {
        // The arrayIndex is compared with the stored zero-based indexes on the used dimensions
        // only. Null elements are skipped, the first match wins, and null is returned when nothing
        // matches.
        E foundElem = null;
        int dimensions = getDimensions();
        int lookupDim = 0;

        for (E elem : getElements()) {
            if (elem == null) {
              continue;  
            }
            lookupDim = 0;
            int[] elemIndex = elem.getIndex();
            for (int i = 0; i < dimensions; i++) {
                // An element matches only when every dimension in use agrees.
                if (elemIndex[i] == arrayIndex[i]) {
                    ++lookupDim;
                }
            }
            if (lookupDim == dimensions) {
                foundElem = elem;
                break;
            }
        }

        return foundElem;
    }

    @Override
    public String toString() {
        StringBuffer fb = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < getDimensions(); i++) {
            try {
                fb.setLength(0);
                // Non-negative bounds are padded to five digits and negative ones to six
                // characters including the sign. For example, bounds 1 to 10 give "00001:00010",
                // and -5 to 3 give "-00005:00003".
                fb.append((getLowerBounds(i + 1) >= 0) ? "%05d:" : "%+06d:"); //$NON-NLS-1$ //$NON-NLS-2$
                fb.append((getUpperBounds(i + 1) >= 0) ? "%05d" : "%+06d"); //$NON-NLS-1$ //$NON-NLS-2$
                sb.append(String.format(fb.toString(), //
                        getLowerBounds(i + 1), getUpperBounds(i + 1)));
            }
            catch (MapModelInvalidInputException e) {
                assert false : Messages.DataField_BuildOfArrayIndexStringFailed;
            }
            // The dimensions are joined by commas, for example "00001:00010,00001:00005".
            if (i < getDimensions() - 1) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    @Override
    public boolean canRemove() {
        return false;
    }
}
