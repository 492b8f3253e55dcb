/*
 * Supplies the tree of hot spots from a hot spot model. The roots are the children of the model's
 * container. Objects expand only when statements are enabled and events were recorded, the
 * Initialization statement never expands, and statement lines are leaves. hasChildren repeats the
 * getChildren rules so expand arrows match the rows that appear.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotContainer;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotModel;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotObject;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotStatement;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotStatementLine;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class HotSpotContentProviderConsolidated implements ITreeContentProvider {

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Any other input gives an empty tree.
        if (inputElement instanceof IHotSpotModel) {
            IHotSpotModel model = (IHotSpotModel) inputElement;
            IHotSpotContainer hotSpotContainer = model.getHotSpotContainer();
            return getChildren(hotSpotContainer);
        }
        return new Object[]{};
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // The object and statement checks come before the general IHotSpot branch, which would
        // otherwise expose all children.
        if (parentElement instanceof IHotSpotObject) {
            IHotSpotObject object = (IHotSpotObject) parentElement;
            // An object failing this check falls through to the empty array.
            if (object.getHotSpotModel().isStatementsEnabled() && object.hasStatementEvents()) {
                return object.getChildren().toArray();
            }
        } else if (parentElement instanceof IHotSpotStatement) {
            IHotSpotStatement statement = (IHotSpotStatement) parentElement;
            // The label is matched exactly, so only a statement labelled Initialization is cut
            // off.
            if (statement.getLabel().equals("Initialization")) { //$NON-NLS-1$
                // Avoid display of statementLines on initialization statement
                return new Object[]{};
            }
            return statement.getChildren().toArray();
        } else if (parentElement instanceof IHotSpot) {
            IHotSpot hotSpot = (IHotSpot) parentElement;
            return hotSpot.getChildren().toArray();
        }
        return new Object[]{};
    }

    @Override
    public Object getParent(Object element) {
        // No parent lookup is offered; the result is null for every element.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof IHotSpotObject) {
            IHotSpotObject object = (IHotSpotObject) element;
            // Mirrors the getChildren test, so such objects show no expand arrow.
            if (!object.getHotSpotModel().isStatementsEnabled() || !object.hasStatementEvents()) {
                return false;
            }
        } else if (element instanceof IHotSpotStatement) {
            IHotSpotStatement statement = (IHotSpotStatement) element;
            if (statement.getLabel().equals("Initialization")) {
                // Avoid display of statementLines on initialization statement
                return false;
            }
        } else if (element instanceof IHotSpotStatementLine) {
            // Statement lines are always leaves, whatever getChildren would return.
            return false;
        }
        // The remaining cases count real children, so an empty container or object shows no arrow.
        return getChildren(element).length > 0;
    }
}
