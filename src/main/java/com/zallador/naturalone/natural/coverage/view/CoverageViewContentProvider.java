/*
 * Supplies tree content from a coverage view model. The top-level rows are the children of the
 * model's coverage container, and nodes are expanded through ICoverageRoot. A node whose only
 * child is a statements node is shown as a leaf.
 */
package com.zallador.naturalone.natural.coverage.view;

import com.zallador.naturalone.natural.coverage.view.model.ICoverageObjectContainer;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageStatementsNode;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageViewModel;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CoverageViewContentProvider implements ITreeContentProvider {

  @Override
  public void dispose() { // Nothing to implement.
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { // Nothing to implement.
  }

  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof ICoverageViewModel) {
      ICoverageViewModel model = (ICoverageViewModel)inputElement;
      ICoverageObjectContainer coverageContainer = model.getCoverageContainer();
      return getChildren(coverageContainer);
    }
    return new Object[] {};
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    // Anything that is not an ICoverageRoot, or has no children, gives an empty array.
    if (parentElement instanceof ICoverageRoot) {
      ICoverageRoot object = (ICoverageRoot)parentElement;
      Object[] children = object.getChildren().toArray();
      // For example, three children of any kind are returned, and one folder-like child is
      // returned. A single ICoverageStatementsNode gives an empty array, hiding that level.
      if (children.length > 1 || (children.length == 1 && !(children[0] instanceof ICoverageStatementsNode))) {
        return children;
      }
    }
    return new Object[] {};
  }

  @Override
  public Object getParent(Object element) {
    // Only roots know their parent. Any other element gives null.
    if (element instanceof ICoverageRoot) {
      ICoverageRoot object = (ICoverageRoot)element;
      return object.getParent();
    }
    return null;
  }
  
  @Override
  public boolean hasChildren(Object element) {
    Object[] children = getChildren(element);
    if (children.length == 1 && children[0] instanceof ICoverageStatementsNode) {
      return false;
    }
    if (children.length == 0) {
      return false;
    } 
    return true;
  }
}
