/*
 * Holds the menus of a hierarchy object as a list that accepts only IMenu children, relying on its
 * superclass for storage, ordering and change events.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenu;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenuList;

/**
 * List of menus.
 */
public class MenuList extends DynamicPropertyAwareList<IMenu> implements IMenuList {

    private static final long serialVersionUID = 1L;
    
    /**
     * Default constructor.
     */
    MenuList() {
        super();
    }
    
    /**
     * Constructor.
     * 
     * @param parent parent
     */
    MenuList(HierarchyObject parent) {
        // No comparator is passed, so ordering is left to the superclass's default rules.
        super(parent, null);
    }    

    @Override
    public boolean canAdd(IHierarchyObject obj) {
        // Rejects every object that is not an IMenu, including null, since instanceof is false for
        // null.
        return obj instanceof IMenu;
    }
}
