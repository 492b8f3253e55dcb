/*
 * Writes the coverage view tree as XML. It emits a header, opens a coverage element and walks the
 * tree depth-first, writing a node before its children. Each node is indented by two spaces per
 * level and written by a marshaller. The marshaller names the element after the node's simple
 * class name and adds label, executed and total attributes.
 */
package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.profiler.model.serialization.ESerializationFilter;
import com.zallador.naturalone.natural.profiler.model.serialization.Marshaller;
import com.zallador.naturalone.natural.profiler.model.serialization.XmlSerializable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class CoverageViewModelSerializer extends XmlSerializable {

  private static final int INDENTATION_WIDTH = 2;

  /**
   * Replaced on each serialize call, so one serializer should run one serialization at a time.
   */
  private StringBuffer result;
  private CoverageMarshaller marshaller;

  public static final String COVERAGE_ENTITY = "coverage"; //$NON-NLS-1$

  private static class CoverageMarshaller extends Marshaller {

    public CoverageMarshaller(Set<ESerializationFilter> filter) {
      super(filter);
    }

    @Override
    protected String getEntityName(Class<? extends Object> objectClass) {
      return objectClass.getSimpleName();
    }

    @Override
    protected String getAttributes(Class<? extends Object> objectClass) {
      StringBuffer attributes = new StringBuffer();
      // The marshalled object is expected to be a coverage node, or this cast fails.
      ICoverageRoot coverageNode = (ICoverageRoot) getObject();
      attributes.append(toXmlAttribut("label", //$NON-NLS-1$
          coverageNode.getLabel()));
      attributes.append(toXmlAttribut("executed", //$NON-NLS-1$
    		  Long.toString(coverageNode.getExecutedStatementsCount())));
      attributes.append(toXmlAttribut("total", //$NON-NLS-1$
    		  Long.toString(coverageNode.getNumberOfStatements())));
      return attributes.toString();
    }

  }

  public CoverageViewModelSerializer() {
    // Passes a null filter set to the marshaller.
    this(null);
  }

  public CoverageViewModelSerializer(Set<ESerializationFilter> filter) {
    marshaller = new CoverageMarshaller(filter);
  }

  public StringBuffer serialize(ICoverageViewModel model,
      Comparator<ICoverageRoot> comparator) {
    result = toXmlHeader();
    result.append(toXmlEntityStart(COVERAGE_ENTITY));
    // Starts at depth 0 and needs a container to exist, since its children are read.
    writeCoverageNodes(model.getCoverageContainer(), 0, comparator);
    result.append(toXmlEntityEnd(COVERAGE_ENTITY));
    return result;
  }

  private void writeCoverageNodes(ICoverageRoot coverageNode, int indent,
      Comparator<ICoverageRoot> comparator) {
    // E.g. a grandchild of the container sits at depth 4, so four spaces come before its element.
    for (int i = 0; i < indent; i++) {
      result.append(' ');
    }
    writeCoverageNode(coverageNode);
    // Sorting works on a copy, so the node's own child collection keeps its order.
    List<ICoverageRoot> list = new ArrayList<ICoverageRoot>(
        coverageNode.getChildren());
    // A null comparator keeps the order that getChildren returns.
    if (comparator != null) {
      Collections.sort(list, comparator);
    }
    for (ICoverageRoot child : list) {
      writeCoverageNodes(child, indent + INDENTATION_WIDTH, comparator);
    }
  }

  private void writeCoverageNode(ICoverageRoot coverageNode) {
    String xml = marshaller.marshall(coverageNode);
    result.append(xml);
  }

}
