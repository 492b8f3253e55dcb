/*
 * Declares a data section of the map hierarchy that holds IMapData entries under one
 * MapDataSection.DataType. It offers adding, removing and lookup either by an entry or by its
 * name, and exposes its contents both as a typed IMapData list and as generic hierarchy children.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;

import java.util.List;

public interface IMapDataSection extends IHierarchyObject 
{
    public boolean add (IMapData data) throws MapModelInvalidInputException;
    public boolean remove (IMapData data) throws MapModelInvalidOperationException;
    /**
     * Overload of remove with three extra arguments. It is declared to throw the same checked
     * exception as the one-argument form.
     */
    public boolean remove (IMapData data, boolean notifyOnly, boolean temp, Object newLinks) throws MapModelInvalidOperationException;
    public boolean removeAllData () throws MapModelInvalidOperationException;
    public boolean variableNameExists (IMapData data);
    public IMapData findData (IMapData data);
    public IMapData findDataByName (String name);

    public MapDataSection.DataType getType ();
    public void setType (MapDataSection.DataType type);

    public List <IMapData> getDatas ();
    public boolean hasChildren ();
    public List <IHierarchyObject> getChildren ();
}
