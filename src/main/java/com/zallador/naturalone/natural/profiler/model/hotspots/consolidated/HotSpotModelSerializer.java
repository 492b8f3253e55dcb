/*
 * Turns a hot-spot tree into an XML string: a header, a hotspots element, then one element per
 * node in depth-first order, each preceded by two spaces per level of tree depth. Nodes bound to a
 * single event are not written themselves, but their children are still visited. Element names are
 * the node's simple class name. Attributes carry the label and the totals, and the time attributes
 * are left out when the filter contains TIME.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.serialization.ESerializationFilter;
import com.zallador.naturalone.natural.profiler.model.serialization.Marshaller;
import com.zallador.naturalone.natural.profiler.model.serialization.XmlSerializable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class HotSpotModelSerializer extends XmlSerializable
{
  private static final int INDENTATION_WIDTH = 2;

  /**
   * Holds the output of the serialize call in progress; each call starts a new buffer.
   */
  private StringBuffer result;

  private HotSpotMarshaller marshaller;

  private static class HotSpotMarshaller extends Marshaller
  {
    public HotSpotMarshaller(Set<ESerializationFilter> filter)
    {
      super(filter);
    }

    @Override
    protected String getEntityName(Class<? extends Object> objectClass)
    {
      return objectClass.getSimpleName();
    }

    @Override
    protected String getAttributes(Class<? extends Object> objectClass)
    {
      StringBuffer attributes = new StringBuffer();
      Set<ESerializationFilter> filter = getFilter();
      IHotSpot hotSpot = (IHotSpot) getObject();

      attributes.append(toXmlAttribut("label", hotSpot.getLabel())); //$NON-NLS-1$

      // A null filter, as set by the no-argument constructor, writes every attribute.
      if (filter == null || !filter.contains(ESerializationFilter.TIME))
      {
        attributes.append(toXmlAttribut("elapsed", Long.toString(hotSpot.getTime()))); //$NON-NLS-1$
        attributes.append(toXmlAttribut("cpu", Long.toString(hotSpot.getCpuTime()))); //$NON-NLS-1$
      }

      attributes.append(toXmlAttribut("hits", Long.toString(hotSpot.getHitCount()))); //$NON-NLS-1$
      attributes.append(toXmlAttribut("statements", Long.toString(hotSpot.getStatementCount()))); //$NON-NLS-1$
      attributes.append(toXmlAttribut("starts", Long.toString(hotSpot.getProgramStarts()))); //$NON-NLS-1$

      return attributes.toString();
    }
  }

  public static final String HOTSPOTS_ENTITY = "hotspots";//$NON-NLS-1$

  public HotSpotModelSerializer()
  {
    this(null);
  }

  public HotSpotModelSerializer(Set<ESerializationFilter> filter)
  {
    marshaller = new HotSpotMarshaller(filter);
  }

  public StringBuffer serialize(IHotSpotModel model, Comparator<IHotSpot> comparator)
  {
    result = toXmlHeader();
    result.append(toXmlEntityStart(HOTSPOTS_ENTITY));
    // The model must already have a root container, that is, at least one addChildren call since
    // it was created or cleared; the root is written at indent zero.
    writeHotSpots(model.getHotSpotContainer(), 0, comparator);
    result.append(toXmlEntityEnd(HOTSPOTS_ENTITY));

    return result;
  }

  private void writeHotSpots(IHotSpot hotSpot, int indent, Comparator<IHotSpot> comparator)
  {
    // Skipped nodes still advance the indent; for example, a child of an unwritten event node at
    // depth 2 is indented 6 spaces, not 4.
    if (!(hotSpot instanceof HotSpotConsolidatedEvent))
    {
      for (int i = 0; i < indent; i++)
      {
        result.append(' ');
      }

      writeHotSpot(hotSpot);
    }

    List<IHotSpot> list = new ArrayList<IHotSpot>(hotSpot.getChildren());

    if (comparator != null)
    {
      // Without a comparator, children come out in the iteration order of the node's hash map,
      // which is not fixed.
      Collections.sort(list, comparator);
    }

    for (IHotSpot child : list)
    {
      writeHotSpots(child, indent + INDENTATION_WIDTH, comparator);
    }
  }

  private void writeHotSpot(IHotSpot hotSpot)
  {
    String xml = marshaller.marshall(hotSpot);

    result.append(xml);
  }
}
