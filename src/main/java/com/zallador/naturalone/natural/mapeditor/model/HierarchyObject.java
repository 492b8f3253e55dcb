/*
 * Base node of the map model tree, holding a parent link, layout, modified and error flags, and
 * listener plumbing. Each setter fires pre, normal and post property events. Every object listens
 * to its own events, so propertyChange pushes the modified flag up or down the tree and recomputes
 * the parent's child error status. It also links or unlinks a child's subtree when a CHILD event
 * arrives. firePropertyChange also reposts each event to the hierarchy listeners of this object
 * and of every ancestor. Lookups such as getModel, findTag and getDecimalCharacter walk up the
 * parent chain, while child operations default to an empty leaf.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class HierarchyObject extends PropertyAwareObject implements IHierarchyObject
{
  private static final long serialVersionUID = 1L;

  /**
   * Format constants are resolved once through EFormat.getFormat by their letter code and shared
   * by all model objects.
   */
  public final static EFormat FORMAT_A         = EFormat.getFormat("A");
  public final static EFormat FORMAT_B         = EFormat.getFormat("B");
  public final static EFormat FORMAT_C         = EFormat.getFormat("C");
  public final static EFormat FORMAT_D         = EFormat.getFormat("D");
  public final static EFormat FORMAT_F         = EFormat.getFormat("F");
  public final static EFormat FORMAT_I         = EFormat.getFormat("I");
  public final static EFormat FORMAT_L         = EFormat.getFormat("L");
  public final static EFormat FORMAT_N         = EFormat.getFormat("N");
  public final static EFormat FORMAT_P         = EFormat.getFormat("P");
  public final static EFormat FORMAT_T         = EFormat.getFormat("T");
  public final static EFormat FORMAT_U         = EFormat.getFormat("U");

  /**
   * Transient, so a deserialized object has no parent until setParent or setParentImmediate
   * assigns one again.
   */
  private transient HierarchyObject parent;
  private boolean      layoutObject;
  /**
   * Java runs no field initializers when it deserializes these transient fields, which is why
   * readObject restores tracking and both error statuses itself.
   */
  private transient boolean modified;
  private transient boolean tracking = true;

  private transient EErrorStatus errorStatus      = EErrorStatus.NOERROR;
  private transient EErrorStatus childErrorStatus = EErrorStatus.NOERROR;

  /**
   * Receives changes fired by this object or by any of its descendants.
   */
  private transient PropertyChangeSupport hierarchyListeners = new PropertyChangeSupport(this);

  /**
   * Registers the object for its own events, so that propertyChange can react to every property it
   * fires.
   */
  HierarchyObject()
  {
    addPropertyChangeListener(this);
  }

  /**
   * Default deserialization leaves the transient state empty. This method registers the object as
   * its own listener again and creates a new listener support, so hierarchy listeners added before
   * serialization are gone. Tracking is reset to true and both statuses to NOERROR.
   */
  private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();

    addPropertyChangeListener(this);

    hierarchyListeners = new PropertyChangeSupport(this);

    tracking   = true;
    errorStatus = EErrorStatus.NOERROR;
    childErrorStatus = EErrorStatus.NOERROR;
  }

  public IHierarchyObject getParent()
  {
    return parent;
  }

  /**
   * Acts only when the parent really changes and validateParent accepts it; validateParent may
   * throw instead of returning false. The field is assigned before the main event, so
   * firePropertyChange already climbs through the new ancestors.
   */
  public void setParent(IHierarchyObject parent) throws MapModelInvalidInputException
  {
    HierarchyObject old = this.parent;
    if(parent != old && validateParent(parent))
    {
      firePrePropertyChange("PARENT", old, parent);
      this.parent = (HierarchyObject)parent;
      firePropertyChange("PARENT", old, parent);
      firePostPropertyChange("PARENT", old, parent);
    }
  }

  /**
   * Assigns without validation and fires no events, so no ancestor listener learns of the change.
   */
  void setParentImmediate(IHierarchyObject parent)
  {
    this.parent = (HierarchyObject) parent;
  }
  
  public boolean validateParent(IHierarchyObject parent) throws MapModelInvalidInputException
  {
    return true;
  }

  public boolean hasChildren()
  {
    return false;
  }

  /**
   * Returns a new mutable list on every call, which lets subclasses such as MapData append to it.
   */
  public List<IHierarchyObject> getChildren()
  {
    return new ArrayList<IHierarchyObject>();
  }

  public boolean addChild(IHierarchyObject child) throws MapModelException
  {
    return false;
  }

  public boolean removeChild(IHierarchyObject child) throws MapModelInvalidOperationException
  {
    return false;
  }

  /**
   * A root cannot remove itself, so this returns false when there is no parent, as it does when
   * canRemove refuses.
   */
  public boolean remove() throws MapModelInvalidOperationException
  {
    if(!canRemove())
    {
      return false;
    }

    HierarchyObject parent = (HierarchyObject) getParent();
    if(parent != null)
    {
      return parent.removeChild(this);
    }

    return false;
  }

  public boolean canAdd(IHierarchyObject obj)
  {
    return false;
  }

  /**
   * Recursive: the result is true only when every descendant is removable, and a leaf with no
   * children returns true.
   */
  public boolean canRemove()
  {
    for(IHierarchyObject child : getChildren())
    {
      if(!child.canRemove())
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Walks the subtree and calls link on each HierarchyObject child with that child's own parent as
   * the argument. propertyChange calls this after a CHILD event adds a child.
   */
  protected void link(HierarchyObject parent)
  {
    for(IHierarchyObject child : getChildren())
    {
      if(child instanceof HierarchyObject)
      {
        ((HierarchyObject) child).link(this);
      }
    }
  }

  protected void unlink(HierarchyObject parent)
  {
    for(IHierarchyObject child : getChildren())
    {
      if(child instanceof HierarchyObject)
      {
        ((HierarchyObject) child).unlink(this);
      }
    }
  }

  public boolean isLayoutObject()
  {
    return layoutObject;
  }

  public void setLayoutObject(boolean layoutObject)
  {
    boolean old = this.layoutObject;
    if(layoutObject != old)
    {
      firePrePropertyChange("LAYOUTOBJECT", old, layoutObject);
      this.layoutObject = layoutObject; 
      firePropertyChange("LAYOUTOBJECT", old, layoutObject);
      firePostPropertyChange("LAYOUTOBJECT", old, layoutObject);
    }
  }

  /**
   * Post-order collection: descendants are added before their ancestors. Every child is assumed to
   * be a HierarchyObject.
   */
  void getLayoutObjects(List<HierarchyObject> layoutObjects)
  {
    for(IHierarchyObject child : getChildren())
    {
      ((HierarchyObject) child).getLayoutObjects(layoutObjects);
    }

    if(isLayoutObject())
    {
      layoutObjects.add(this);
    }
  }

  /**
   * Two passes. The first throws if any collected object is a root, before anything is removed, so
   * that failure leaves the tree unchanged. The second removes children before their parents and
   * returns true if at least one removal succeeded.
   */
  public boolean removeLayoutObjects() throws MapModelInvalidOperationException
  {
    boolean removed = false;
    ArrayList<HierarchyObject> layoutObjects = new ArrayList<HierarchyObject>();
    getLayoutObjects(layoutObjects);

    for(IHierarchyObject layoutObject : layoutObjects)
    {
      if(layoutObject.getParent() == null)
      {
        throw new MapModelInvalidOperationException(Messages.HierarchyObject_CannotRemoveRootObject);
      }
    }

    for(IHierarchyObject layoutObject : layoutObjects)
    {
      if(layoutObject.remove())
      {
        removed = true;
      }
    }

    return removed;
  }

  public boolean isTracking()
  {
    return tracking;
  }

  /**
   * Fires no event. While tracking is false, property changes do not mark the object modified.
   */
  public void setTracking(boolean tracking)
  {
    this.tracking = tracking;
  }

  /**
   * Object has been flagged as modified.
   * 
   * @return Object is considered to be modified.
   */
  public boolean isModified()
  {
    return modified;
  }

  /**
   * Events fire only on a real change. An unchanged value stops the upward propagation in
   * propertyChange.
   */
  public void setModified(boolean modified)
  {
    boolean old = this.modified;
    if(modified != old)
    {
      firePrePropertyChange("MODIFIED", old, modified);
      this.modified = modified;
      firePropertyChange("MODIFIED", old, modified);
    }

    if(modified != old)
    {
      firePostPropertyChange("MODIFIED", old, modified);
    }
  }

  /**
   * If any of the children of this object are flagged with an ERROR or WARNING,
   * then this flag will be ERROR or WARNING, respectively.
   * 
   * @return Child error status
   */
  public EErrorStatus getChildErrorStatus()
  {
    return childErrorStatus;
  }

  /**
   * Called by a child's errorStatusChange. Its CHILDERRORSTATUS event makes this object pass the
   * status on to its own parent.
   */
  void setChildErrorStatus(EErrorStatus childErrorStatus)
  {
    EErrorStatus old = this.childErrorStatus;
    if(childErrorStatus != old)
    {
      firePrePropertyChange("CHILDERRORSTATUS", old, childErrorStatus);
      this.childErrorStatus = childErrorStatus;
      firePropertyChange("CHILDERRORSTATUS", old, childErrorStatus);
      firePostPropertyChange("CHILDERRORSTATUS", old, childErrorStatus);
    }
  }

  /**
   * Error status of the object itself.
   * 
   * @return ErrorStatus
   */
  public EErrorStatus getErrorStatus()
  {
    return errorStatus;
  }

  public void setErrorStatus(EErrorStatus errorStatus)
  {
    EErrorStatus old = this.errorStatus;
    if(errorStatus != old)
    {
      firePrePropertyChange("ERRORSTATUS", old, errorStatus);
      this.errorStatus = errorStatus;
      firePropertyChange("ERRORSTATUS", old, errorStatus);
      firePostPropertyChange("ERRORSTATUS", old, errorStatus);
    }
  }

  /**
   * Subclasses override this to keep some properties from marking the object modified.
   */
  protected boolean isModificationProperty(String property)
  {
    return true;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    // Only events fired by this object itself are handled.
    if(evt.getSource() != this)
    {
      return;
    }

    String property = evt.getPropertyName();
    boolean dirty = isTracking() && isModificationProperty(property);

    if(property.equals("MODIFIED"))
    {
      // Setting true marks the parent, whose own event marks the grandparent, and so on up to the
      // root or to the first ancestor already modified.
      if(((Boolean) evt.getNewValue()).booleanValue())
      {
        if(parent != null)
        {
          parent.setModified(true);
        }
      }
      else
      {
        // Clearing recurses downward through every descendant.
        for(IHierarchyObject child : getChildren())
        {
          child.setModified(false);
        }
      }

      // A MODIFIED event never marks the object dirty itself, which avoids endless recursion.
      dirty = false;
    }
    else if( property.equals( "ERRORSTATUS" )
          || property.equals( "CHILDERRORSTATUS" ))
    {
      errorStatusChange( (EErrorStatus) evt.getOldValue()
                       , (EErrorStatus) evt.getNewValue());

      dirty = false;
    }
    else if(property.equals("CHILD"))
    {
      // An added child's combined status is treated as rising from NOERROR, which raises the
      // parent's child status if needed. A removed child's status is treated as falling to
      // NOERROR, which can trigger a recomputation over its siblings.
      if(evt.getNewValue() instanceof HierarchyObject)
      {
        HierarchyObject newChild = (HierarchyObject) evt.getNewValue();
        newChild.errorStatusChange( EErrorStatus.NOERROR
                                  , EErrorStatus.max( newChild.getErrorStatus()
                                                    , newChild.getChildErrorStatus() ));
        newChild.link(this);
      }
      else if(evt.getOldValue() instanceof HierarchyObject)
      {
        HierarchyObject oldChild = (HierarchyObject) evt.getOldValue();
        oldChild.errorStatusChange( EErrorStatus.max( oldChild.getErrorStatus()
                                                    , oldChild.getChildErrorStatus())
                                  , EErrorStatus.NOERROR );
        oldChild.unlink(this);
      }
    }

    // Any other property changed while tracking marks the object modified, and the flag then
    // climbs to the ancestors.
    if(dirty)
    {
      setModified(true);
    }
  }

  /**
   * Raises the parent's child status when the new status is higher. Otherwise, if the old status
   * equals the parent's current value, this child may have held the maximum, so all the parent's
   * children are scanned. For example, parent at ERROR, this child going from ERROR to WARNING: no
   * raise, old equals ERROR, so rescan.
   */
  private void errorStatusChange( EErrorStatus oldErrorStatus
                                , EErrorStatus newErrorStatus )
  {
    if(parent != null)
    {
      if(newErrorStatus.compareTo(parent.getChildErrorStatus()) > 0)
      {
        parent.setChildErrorStatus(newErrorStatus);
      }
      else if(oldErrorStatus == parent.getChildErrorStatus())
      {
        // One of the children of parent reduced their Error status,
        // so look at all children, self and descendents for highest
        // error level
        EErrorStatus status = EErrorStatus.NOERROR;
        for(IHierarchyObject child : parent.getChildren())
        {
          if(child.getErrorStatus().compareTo(status) > 0)
          {
            status = child.getErrorStatus();
          }

          if(child.getChildErrorStatus().compareTo(status) > 0)
          {
            status = child.getChildErrorStatus();
          }
        }

        parent.setChildErrorStatus(status);
      }
    }
  }

  /**
   * Lookup order: own tag, then the nearest ancestor with one, then the model reached from the
   * root.
   */
  public Object findTag(String key)
  {
    Object tag = getTag(key);
    if(tag != null)
    {
      return tag;
    }

    if(getParent() != null)
    {
      return getParent().findTag(key);
    }

    return getModel().getTag(key);
  }

  /**
   * Children are cleared before this object's own tags.
   */
  public void removeAllTags(boolean recurse)
  {
    if(recurse)
    {
      for(IHierarchyObject child : getChildren())
      {
        child.removeAllTags(true);
      }
    }

    super.removeAllTags(recurse);
  }

  /**
   * Finds the object of the specified class or a parent of the specified class.
   * If this object is an instance of the specified class, this object is
   * returned.  If neither this object nor any of its parents is an instance
   * of the specified class, this method returns <code>null</code>.
   * 
   * @param c Class to find an instance of
   * @return Object of specified class or <code>null</code>.
   */
  public <E extends IHierarchyObject> E find(Class<E> c)
  {
    // Starts with this object itself, so an object that is already of class c returns itself.
    IHierarchyObject obj = this;

    while(obj != null)
    {
      if(c.isInstance(obj))
      {
        return (E) obj;
      }

      obj = obj.getParent();
    }

    return null;
  }

  /**
   * This methods returns the decimal separator character used within the
   * Natural session.  It returns the parent object's decimal separator character.
   * 
   * @return Decimal character
   */
  public char getDecimalCharacter()
  {
    if(getParent() != null)
    {
      return getParent().getDecimalCharacter();
    }

    return '.';
  }

  /**
   * This methods returns the input delimiter taken from the Natural parser
   * properties, or ';' if no parser is available.
   * 
   * @return Input delimiter
   */
  public char getInputDelimiter()
  {
    char id = ';';
    INaturalParserInternal naturalParser = getNaturalParser();
    if (naturalParser != null)
      id = naturalParser.getNaturalParserPropertiesInternal().getId();

    return id;
  }
  
  public INaturalParserInternal getNaturalParser()
  {
    // Returns null when no model is reachable through the parent chain.
    IMapModel model = getModel();
    if(model != null)
    {
      return model.getNaturalParser();
    }
    return null;
  }

  /**
   * Accepts the empty string. split drops trailing empty parts, so "A." would split to ["A"],
   * which is why a trailing dot is rejected first. More than two parts, as in "A.B.C", is invalid.
   * Each part is valid when parseIdentifier returns null. Without a parser, only these structural
   * checks apply.
   */
  boolean isIdentifier(String name)
  {
    boolean valid = true;

    if(name.length() > 0)
    {
      if(name.endsWith("."))
      {
        valid = false;
      }
      else
      {
        String[] names = name.split("\\.");

        if(names.length > 2)
        {
          valid = false;
        }
        else
        {
          INaturalParserInternal naturalParser = getNaturalParser();
          if (naturalParser != null)
          {
            try
            {
              int i = 0;
              while(i < names.length && valid)
              {
                valid = (naturalParser.parseIdentifier
                                           (names[i], null, null, null) == null);
                ++i;
              }
            }
            catch(Exception e)
            {
              // If assertions are disabled, the exception is swallowed and valid keeps its last
              // value.
              assert false : Messages.HierarchyObject_ExceptionDuringIdentifierValidation;
            }
          }
        }
      }
    }

    return valid;
  }

  /**
   * Uses the object's own model when it has one, else the model of the nearest ancestor that has
   * one.
   */
  public IMapModel getModel()
  {
    IMapModel model = super.getModel(); 
    if(model != null)
    {
      return model;
    }

    if(parent != null)
    {
      return parent.getModel();
    }

    return null;
  }

  /**
   * Joins the children's source text, each followed by the platform line separator from %n.
   */
  public String toSource()
  {
    StringBuffer sb = new StringBuffer();

    for(IHierarchyObject obj : getChildren())
    {
      sb.append(String.format("%s%n", obj.toSource()));
    }

    return sb.toString();
  }

  public void addHierarchyListener(PropertyChangeListener listener)
  {
    hierarchyListeners.addPropertyChangeListener(listener);
  }

  public void removeHierarchyListener(PropertyChangeListener listener)
  {
    hierarchyListeners.removePropertyChangeListener(listener);
  }

  /**
   * The given source is kept, so ancestor listeners see the descendant that changed.
   * PropertyChangeSupport skips events whose old and new values are equal and non-null.
   */
  void fireHierarchyPropertyChange(Object source, String prop, Object oldValue, Object newValue)
  {
    hierarchyListeners.firePropertyChange(new PropertyChangeEvent(source, prop, oldValue, newValue));
  }

  /**
   * Normal listeners run first, including this object's own propertyChange. Hierarchy listeners
   * are then notified from this object up to the root, and the loop ends when parent is null.
   */
  void firePropertyChange(String prop, Object oldValue, Object newValue)
  {
    super.firePropertyChange(prop, oldValue, newValue);

    HierarchyObject obj = this;
    do
    {
      obj.fireHierarchyPropertyChange(this, prop, oldValue, newValue);
      obj = obj.parent;
    } while(obj instanceof HierarchyObject);
  }

  private static final String SPLIT_QUALIFIED_NAME="\\.";
  private static final String DOT_CHAR = ".";
}
