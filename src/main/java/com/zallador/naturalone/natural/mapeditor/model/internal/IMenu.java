/*
 * Declares a menu that is itself a menu item. It holds an ordered list of IMenuItem entries and a
 * name IDataItem, and entries can be added either as menu items or as general hierarchy children.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import java.util.List;

public abstract interface IMenu extends IMenuItem
{
    public List <IMenuItem> getMenuItems ();
    public IDataItem getName ();

    public boolean add (IMenuItem menuItem) throws MapModelInvalidInputException;
    public boolean addChild (IHierarchyObject child) throws MapModelException;

    public boolean remove (IMenuItem menuItem);
    public boolean removeChild (IHierarchyObject child) throws MapModelInvalidOperationException;

    public boolean hasChildren ();
    public List <IHierarchyObject> getChildren ();
    
    public void setName (IDataItem name);
}
