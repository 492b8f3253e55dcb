/*
 * Base for map editor edit parts arranged in a parent chain. Background-updater lookup and colour
 * translation are passed up the parent chain until an ancestor overrides them. Child and sequence
 * property events trigger child refreshes: synchronously on the SWT UI thread, or deferred by
 * marking this part dirty in a background updater. It also converts a locatable part's grid
 * position and size into a viewer rectangle using the map part's layout policy.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.IBackgroundHierarchyUpdater;
import com.zallador.naturalone.natural.mapeditor.gef.policy.MapXYLayoutEditPolicy;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public abstract class HierarchyPart extends PropertyAwarePart {
    /**
     * @return the background updater of the nearest ancestor providing one, or null
     */
    protected IBackgroundHierarchyUpdater<HierarchyPart> getBackgroundUpdater() {
        // Recurses to the parent; the chain ends with null at the first parent that is not a
        // hierarchy part, unless some ancestor overrides this.
        if(getParent() instanceof HierarchyPart)
            return ((HierarchyPart)getParent()).getBackgroundUpdater();
        return null;
    }
    
    @Override
	protected void handlePropertyChange(PropertyChangeEvent evt) {
    	final String prop = evt.getPropertyName();
    	// Child changes refresh at once, while sequence changes may be deferred.
    	if ("CHILD".equals(prop))
    		handleChildChange(evt);
    	else if ("SEQUENCE".equals(prop))
    		handleSequenceChange(evt);
    	super.handlePropertyChange(evt);
    }

    protected void handleSequenceChange(PropertyChangeEvent evt) {
    	asyncRefreshChildren();
    }

    protected void handleChildChange(PropertyChangeEvent evt) {
        // The removed child's part is cleared from the updater's dirty set, so no deferred refresh
        // runs for a part that is going away.
        final IBackgroundHierarchyUpdater<HierarchyPart> bu = getBackgroundUpdater();
        if(bu != null) {
            IHierarchyObject oldChild = (IHierarchyObject)(evt.getOldValue());
            if(oldChild != null) {
                final Object old = getViewer().getEditPartRegistry().get(oldChild);
                if(old instanceof HierarchyPart)
                    bu.clearDirty((HierarchyPart)old);
            }
        }
        // Children are always refreshed here, whether or not an updater exists.
        syncRefreshChildren();
    }

    protected final Color translateColor(Color c) {
        return translateColor(this, c);
    }
    
    /**
     * The original part is passed along unchanged, so an overriding ancestor knows which part the
     * colour is for; with no override the colour comes back as is.
     */
    protected Color translateColor(HierarchyPart part, Color c) {
        if(getParent() instanceof HierarchyPart)
            return ((HierarchyPart)getParent()).translateColor(part, c);
        return c;
    }

    void syncRefreshChildren() {
        // syncExec blocks until the display thread has run refreshChildren, so callers off the UI
        // thread see the refreshed children on return.
        final Display d = getViewer().getControl().getDisplay();
        d.syncExec(new Runnable() {
            @Override
            public void run() {
                refreshChildren();
            }
        });
    }
    
    protected void asyncRefreshChildren() {
        final IBackgroundHierarchyUpdater<HierarchyPart> bu=getBackgroundUpdater();
        // With an updater the refresh is deferred by marking this part dirty; without one it
        // happens at once.
        if(bu != null) {
            bu.setDirty(this);
        } else
            syncRefreshChildren();
    }
    
    protected MapPart getMapPart() {
        EditPart part = this;
        // Checks this part first, then each parent, stopping once the chain leaves hierarchy
        // parts.
        do{
            if(part instanceof MapPart) 
                return (MapPart) part;
            part = part.getParent();
        } while(part instanceof HierarchyPart);
        return null;
    }
    
    public Rectangle getViewerRect() {
        Rectangle ret = null;
        if(this instanceof ILocatablePart){
            final ILocatablePart comp = (ILocatablePart) this;
            final MapPart mp = getMapPart();
            if(mp != null && comp != null) {
                final MapXYLayoutEditPolicy mmep = (MapXYLayoutEditPolicy)mp.getEditPolicy("LayoutEditPolicy");
                // Grid units become viewer pixels through the layout policy; width and height get
                // one extra cell, e.g. a width of 10 columns becomes fromColumn(11).
                ret = new Rectangle(mmep.fromColumn(comp.getCol()), 
                                    mmep.fromRow(comp.getRow()), 
                                    mmep.fromColumn(comp.getWidth() + 1), 
                                    mmep.fromRow(comp.getHeight() + 1));
            }
        }
        // Null when this part is not locatable or has no map part above it.
        return ret;
    }
}
