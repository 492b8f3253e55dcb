package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * This interface must be implemented by hierarchy objects.
 * <p>
 * Provides hierarchy methods.
 * </p>
 */
public interface IHierarchyObject extends IPropertyAwareObject
{
    /** @return Clone of the object. */
    @Override
    IPropertyAwareObject clone();

    /** @return Parent object. */
    IHierarchyObject getParent();

    /** Set parent object. */
    void setParent(IHierarchyObject parent) throws MapModelInvalidInputException;

    /**
     * @param parent
     *            Parent object.
     * @return TRUE - parent is valid.
     */
    boolean validateParent(IHierarchyObject parent) throws MapModelInvalidInputException;

    /**
     * @return TRUE - object has children.
     */
    boolean hasChildren();

    /** @return Child objects of this object. */
    List<IHierarchyObject> getChildren();

    /** Add child object. */
    boolean addChild(IHierarchyObject child) throws MapModelException;

    /** Can entity be added as child element? */
    boolean canAdd(IHierarchyObject child);

    /**
     * @return TRUE - if this object can be removed.
     */
    boolean canRemove();

    /**
     * Removes this object from its parent.
     * 
     * @return TRUE - if this object was removed.
     */
    boolean remove() throws MapModelInvalidOperationException;

    /**
     * Removes a child object of this object.
     * 
     * @param child
     *            Child object like TextObject | Menu | DataField.
     * @return TRUE - if the child was found and removed.
     */
    boolean removeChild(IHierarchyObject child) throws MapModelInvalidOperationException;

    /**
     * Flag that indicates that the object is used to track (GUI) mapping options (after applying for user).
     * <p>
     * Please note Model option Model.TrackLayoutObjects !!!
     * </p>
     */
    boolean isLayoutObject();

    /** Flag that indicates that the object is used to track (GUI) mapping options (after applying for user). */
    void setLayoutObject(boolean layoutObject);

    /**
     * Remove all layout objects.
     * <p>
     * Remove all layout objects and undoable/redoable actions.
     * </p>
     * 
     * @return TRUE if there were layout objects to be removed.
     */
    boolean removeLayoutObjects() throws MapModelInvalidOperationException;

    /**
     * TRUE - changes are tracked or "undoable".
     */
    boolean isTracking();

    /**
     * Set tracking for changes in the map model.
     * 
     * @param track
     *            Model.Change events are issued only for tracking items.
     */
    void setTracking(boolean track);

    /**
     * @return TRUE - the object or one of its child objects have been modified.
     */
    boolean isModified();

    /**
     * Set modification flag.
     * 
     * @param modified
     *            Set modified flag for this object.
     */
    void setModified(boolean modified);

    /**
     * Evaluates from all types of validation errors or warnings the most critical one of every children and returns that one.
     */
    EErrorStatus getChildErrorStatus();

    /**
     * Evaluates from all types of validation errors or warnings the most critical one and returns that one.
     * <p>
     * The value of the error status depends on several errors of different kind defined for this object:
     * <ul>
     * <li>All errors defined for the object itself, like errors resulting from invalid values for properties</li> <li>Errors for all its child objects, for
     * example data items of a data field or data fields of a map.</li>
     * </ul>
     */
    EErrorStatus getErrorStatus();

    /**
     * Set the higest detected error status of the object of all of its elements (childs).
     */
    void setErrorStatus(EErrorStatus errorStatus);

    /**
     * Find a user-defined tag.
     * 
     * @param tagName
     *            Tag name.
     * @return Tag value or NULL if not found.
     */
    Object findTag(String tagName);

    /**
     * Find a parent object.
     * 
     * @param parentClass
     *            Class of the parent object.
     * @return Parent object or NULL.
     */
    <E extends IHierarchyObject> E find(Class<E> parentClass);

    /**
     * @return Decimal separator character.
     */
    char getDecimalCharacter();

    /**
     * Input delimiter for LOG/VAL routines.
     */
    char getInputDelimiter();

    /**
     * @return Natural Parser for this object or NULL.
     */
    INaturalParserInternal getNaturalParser();

    /** Get map model of object. */
    @Override
    IMapModel getModel();

    /**
     * Add a listener to hierarchical changes of the object, like added or removed children.
     * 
     * @param listener
     *            Property change listener.
     */
    void addHierarchyListener(PropertyChangeListener listener);

    /**
     * Remove a hierarchical change listener from the object.
     * 
     * @param listener
     *            Property change listener.
     */
    void removeHierarchyListener(PropertyChangeListener listener);
}
