/*
 * Tree node of the consolidated hot-spot model. addChildren takes a list of node classes and
 * builds one node per level by reflection. At each level it merges the new node with an equal
 * existing child, so events of the same shape accumulate under shared paths. Time, CPU, hit,
 * statement and start totals are summed from the children and cached; a change reported through
 * firePropertyChange clears the caches of this node and every ancestor before the listener is
 * told. dispose tears the tree down children first.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractHotSpot implements IHotSpot
{
  private IHotSpotModel model;

  private IHotSpotModelListener listener;

  private IDataCollectingEvent event;

  /**
   * Each node is both key and value, so an equal newcomer can be used to look up the existing
   * instance and reuse it.
   */
  private Map<IHotSpot, IHotSpot> children = new HashMap<IHotSpot, IHotSpot>();

  private IHotSpot parent;

  private String label = String.valueOf(""); //$NON-NLS-1$

  private transient HashMap<String, Object> tags;

  private long elapsedTime;

  private long cpuTime;

  private long hitCount;

  private long statementCount;

  private long programStarts;

  public AbstractHotSpot(IHotSpot parent, IDataCollectingEvent event, IHotSpotModel model, IHotSpotModelListener listener)
  {
    this.parent = parent;
    this.event = event;
    this.model = model;
    this.listener = listener;
  }

  protected void cleanup()
  {
  }

  public final void dispose()
  {
    for (IHotSpot hotSpot : getChildren())
    {
      hotSpot.dispose();
    }

    cleanup();
  }

  @Override
  public String toString()
  {
    if (parent != null)
    {
      // Builds a slash-separated path of labels from the root down; the root container keeps the
      // empty default label, so a child labelled Session prints as "/Session".
      return parent.toString() + '/' + getLabel();
    }

    return getLabel();
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public Collection<? extends IHotSpot> getChildren()
  {
    return children.values();
  }

  public long getTime()
  {
    // Zero means not yet computed: the sum over the children is cached until resetCachedValues
    // runs, and a node whose children total zero is summed again on every call.
    if (elapsedTime == 0L)
    {
      for (IHotSpot child : getChildren())
      {
        elapsedTime += child.getTime();
      }
    }

    return elapsedTime;
  }

  public long getCpuTime()
  {
    if (cpuTime == 0L)
    {
      for (IHotSpot child : getChildren())
      {
        cpuTime += child.getCpuTime();
      }
    }

    return cpuTime;
  }

  public long getHitCount()
  {
    if (hitCount == 0L)
    {
      for (IHotSpot child : getChildren())
      {
        hitCount += child.getHitCount();
      }
    }

    return hitCount;
  }

  public long getStatementCount()
  {
    if (statementCount == 0L)
    {
      for (IHotSpot child : getChildren())
      {
        statementCount += child.getStatementCount();
      }
    }

    return statementCount;
  }

  public long getProgramStarts()
  {
    if (programStarts == 0L)
    {
      for (IHotSpot child : getChildren())
      {
        programStarts += child.getProgramStarts();
      }
    }

    return programStarts;
  }

  public IHotSpotModel getHotSpotModel()
  {
    return model;
  }

  public IHotSpot addChildren(IDataCollectingEvent event, List<Class<? extends IHotSpot>> classes)
  {
    // An empty class list ends the recursion without creating anything.
    if (classes.isEmpty())
    {
      return null;
    }

    Class<?> klass;
    Constructor<?> ctor;
    IHotSpot child = null;

    klass = classes.get(0);

    try
    {
      // Every node class needs a public constructor with exactly these four parameter types;
      // getConstructor throws, rather than returning null, when it is missing.
      ctor = klass.getConstructor(new Class[] { IHotSpot.class, IDataCollectingEvent.class, IHotSpotModel.class, IHotSpotModelListener.class });

      if (ctor != null)
      {
        IHotSpotModel hotSpotModel = getHotSpotModel();
        // The model is passed as the child's listener, so every created node reports its changes
        // to the model, not to this node's listener.
        child = (IHotSpot) ctor.newInstance(new Object[] { this, event, hotSpotModel, hotSpotModel });
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }

    // Equality decides reuse: for most node classes it compares class, label and parent, so a
    // second event with the same label joins the existing child and the newly built node is
    // dropped.
    IHotSpot foundChild = children.get(child);

    if (foundChild != null)
    {
      child = foundChild;
    }
    else
    {
      children.put(child, child);
      firePropertyChange("HOT_SPOT", null, child); //$NON-NLS-1$
    }

    // Recurses with the rest of the list; for example, three classes give one node on each of
    // three levels below this one.
    child.addChildren(event, classes.subList(1, classes.size()));

    return foundChild == null ? child : null;
  }

  public boolean hasChildren()
  {
    return !getChildren().isEmpty();
  }

  public boolean hasStatementEvents()
  {
    return false;
  }

  protected IDataCollectingEvent getEvent()
  {
    return event;
  }

  public IHotSpot getParent()
  {
    return parent;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;

    // Only the label is hashed, which stays consistent with equals because nodes that are equal
    // here always share a label.
    result = prime * result + getLabel().hashCode();

    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (obj == null)
    {
      return false;
    }

    if (getClass() != obj.getClass())
    {
      return false;
    }

    final IHotSpot other = (IHotSpot) obj;

    if (!getLabel().equals(other.getLabel()))
    {
      return false;
    }

    if (getParent() != null && getParent() != other.getParent())
    {
      return false;
    }

    return true;
  }

  public Object getTag(String key)
  {
    return tags != null ? tags.get(key) : null;
  }

  public Object setTag(String key, Object value)
  {
    if (tags == null)
    {
      tags = new HashMap<String, Object>();
    }

    return tags.put(key, value);
  }

  public Object removeTag(String key)
  {
    Object oldValue = null;

    if (tags != null)
    {
      oldValue = tags.remove(key);

      if (tags.isEmpty())
      {
        tags = null;
      }
    }

    return oldValue;
  }

  protected void firePropertyChange(String property, Object oldValue, Object newValue)
  {
    // Walks up while the ancestors are AbstractHotSpot instances, clearing their cached totals so
    // the next getter sums afresh.
    for (IHotSpot hotSpot = this; hotSpot instanceof AbstractHotSpot; hotSpot = hotSpot.getParent())
    {
      ((AbstractHotSpot) hotSpot).resetCachedValues();
    }

    if (listener != null)
    {
      listener.modelChanged(new PropertyChangeEvent(this, property, oldValue, newValue));
    }
  }

  protected void resetCachedValues()
  {
    elapsedTime = 0L;
    cpuTime = 0L;
    hitCount = 0L;
    statementCount = 0L;
    programStarts = 0L;
  }

  public IHotSpotModelListener getListener()
  {
    return listener;
  }

}
