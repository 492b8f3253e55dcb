/*
 * Holds the data definitions of one DATA section (local or parameter) of a map as hierarchy
 * children. It keeps them in a list that also indexes each entry by the name of its data item.
 * Adding goes through canAdd, which rejects a name already present in this section, in the sibling
 * section of the other type reached through the parent Map, or used by a map field whose I/O
 * characteristic is not 'O'. Removal is refused while a definition is still referenced, unless it
 * is a save operation. Each add, remove or type change fires pre, main and post property-change
 * events around the mutation.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Represents the DATA sections in a map.
 */
public class MapDataSection extends HierarchyObject implements IMapDataSection
{
	private static final long serialVersionUID = 1L;

	public static enum DataType {
		LOCAL_DATA, PARAMETER_DATA
	};

	private DataType type;
	/**
	 * Only add and remove(int) keep the name index in step, so other ArrayList mutators such as
	 * addAll, set, remove(Object) or clear would leave lookups stale.
	 */
	private List<MapData> datas = new LookupArrayList<MapData>();

	/**
	 * Extended ArrayList that supports faster lookups.
	 */
	private class LookupArrayList<E> extends ArrayList<E>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Keyed by data item name; adding a second element with an existing name replaces the
		 * mapping, so lookups then return the later element.
		 */
		private HashMap<String, E> lookupData = new HashMap<String, E>();

		@Override
		public boolean add(E data)
		{
			boolean added = super.add(data);
			if (added)
			{
				// Elements whose data item is null get no key, so findDataByName and
				// variableNameExists never find them.
				String key = getKey(data);
				if (key != null)
					lookupData.put(key, data);
			}
			return added;
		}

		@Override
		public E remove(int index)
		{
			E data = super.remove(index);
			if (data != null)
			{
				String key = getKey(data);
				if (key != null)
					lookupData.remove(key);
			}
			return data;
		}

		/**
		 * Returns the lookup key for a specific data.
		 */
		private String getKey(E data)
		{
			String key = null;
			// Casts each element to IMapData, so the list can only hold IMapData objects; anything
			// else throws ClassCastException here.
			IDataItem dataItem = ((IMapData) data).getData();
			if (dataItem != null)
				key = dataItem.getName();
			return key;
		}

		/**
		 * Returns the data object for a specific key or null if not found.
		 */
		private E getData(String key)
		{
			return lookupData.get(key);
		}

		/**
		 * Returns the data object if it has the same name or null otherwise.
		 */
		private E exists(E data)
		{
			E foundData = null;
			String key = getKey(data);
			if (key != null)
				foundData = lookupData.get(key);
			return foundData;
		}
	}

	MapDataSection()
	{
		// Creates a local-data section with no parent Map, so canAdd skips the sibling and field
		// checks.
		this(null, DataType.LOCAL_DATA);
	}

	/**
	 * Creates a new DATA section.
	 * 
	 * @param parent
	 *            the Map object
	 * @param dataType
	 *            the DATA section type
	 */
	MapDataSection(Map parent, DataType dataType)
	{
		try
		{
			// A thrown MapModelInvalidInputException is treated as impossible; with assertions
			// disabled it is silently ignored and the type is still set.
			setParent(parent);
		}
		catch (MapModelInvalidInputException ex)
		{
			assert false;
		}
		setType(dataType);
	}

	/**
	 * Called when an instance of the class is deserialized.<br>
	 * The parent of the contained data is restored in this method.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		in.defaultReadObject();
		for (MapData mapData : datas)
		{
			mapData.setParentImmediate(this);
		}
	}

	@Override
	public boolean addChild(IHierarchyObject child) throws MapModelException
	{
		if (child instanceof IMapData)
			return add((IMapData) child);
		return super.addChild(child);
	}

	@Override
	public boolean add(IMapData data) throws MapModelInvalidInputException
	{
		return add(data, false, null);
	}

	@Override
	public boolean canAdd(IHierarchyObject object)
	{
		if (object instanceof IMapData)
			return canAdd((IMapData) object);
		return super.canAdd(object);
	}

	private boolean canAdd(IMapData data)
	{
		boolean exists = variableNameExists(data);
		// check if local and parameter DATA names do interfere
		// (only in this case the flag 'exists' is not set)
		Map mapObject = (Map) getParent();
		if (mapObject != null && !exists)
		{
			// find the sibling DATA section of this one
			DataType type = (getType() == DataType.LOCAL_DATA ? DataType.PARAMETER_DATA : DataType.LOCAL_DATA);
			// Assumes the parent Map always has a section of the other type; a missing one would
			// throw NullPointerException on the next line.
			MapDataSection dataSection = (MapDataSection) mapObject.findDataSection(type);
			// check for variable name duplicates in the sibling
			exists = dataSection.variableNameExists(data);

			if (!exists && data.getData() != null)
			{
				String name = data.getData().getName();
				// only fields with an I/O characteristic other than 'O' conflict with the name
				for (Object element : mapObject.findDataFields(name))
				{
					IDataField field = (IDataField) element;
					// A field with the same name blocks the definition for any characteristic
					// except 'O'; the first such field found ends the scan.
					char ioChar = field.getAttributes().getIoCharacteristics();
					if (ioChar != 'O')
					{
						exists = true;
						break;
					}
				}
			}
		}
		return !exists;
	}

	public boolean add(IMapData data, boolean incrementCount, Object reference)
			throws MapModelInvalidInputException
	{
		// The count and reference are raised before canAdd runs, so a rejected add still leaves
		// them raised.
		if (incrementCount)
		{
			((MapData)data).incrementReferenceCount();

			if(reference != null)
				((MapData)data).getReferences().add(reference);

		}
		if (canAdd(data))
		{
			// The parent is set before the pre-change event and the list insertion, so listeners
			// already see the entry attached.
			data.setParent(this);
			firePrePropertyChange("CHILD", null, data);
			datas.add((MapData) data);
			firePropertyChange("CHILD", null, data);
			firePostPropertyChange("CHILD", null, data);
			return true;
		}
		// only throw exception if the variable duplicated names
		String message = String.format(Messages.DataField_FieldOrDataDefinitionAlreadyPresent,
				data.getData().getName());
		throw new MapModelInvalidInputException(message);
	}

	@Override
	public boolean remove(IMapData data) throws MapModelInvalidOperationException
	{
		return remove(data, false, false, null);
	}

	@Override
	public boolean remove(IMapData data, boolean isSaveOperation, boolean decrementCount, Object reference)
			throws MapModelInvalidOperationException
	{
		if(decrementCount)
		{
			((MapData)data).decrementReferenceCount();
	
			if(reference != null)
			{
				List<Object> references = ((MapData)data).getReferences();
				// Walks backwards so removing index i does not shift the entries still to be
				// checked, and every reference equal to the given one is dropped.
				for(int i=references.size()-1;i>=0;i--)
				{
					Object ref = references.get(i);
					if (ref.equals(reference))
						references.remove(i);
				}
			}
		}
		
		// The count is checked after any decrement: a count of 1 with decrementCount true drops to
		// 0 and the entry is removed, while a count of 2 still throws unless isSaveOperation.
		if (((MapData)data).getReferenceCount() != 0 && !isSaveOperation)
		{
			StringBuffer message = new StringBuffer();
			StringBuffer references = new StringBuffer();
			for (Object obj : ((MapData)data).getReferences())
			{
				if (obj instanceof MapProfile)
					references.append(String.format("%s, ", Messages.MapDataSection_MapProperties));
				
				else if (obj instanceof DataField)
					references.append(String.format("%s, ", ((DataField)obj).getName()));
			}
			// Drops the trailing ", " left by the last appended reference.
			if (references.length() > 0)
				references.setLength(references.length()-2);
			
			message.append(String.format(Messages.MapDataSection_DataDefinitionInUse, data.getData().getName(), references));
			throw new MapModelInvalidOperationException(message.toString());
		}
		
		// Returns false without events when the definition is not in this section.
		int i = datas.indexOf(data);
		if (i < 0)
			return false;
		firePrePropertyChange("CHILD", data, null);
		datas.remove(i);
		firePropertyChange("CHILD", data, null);
		firePostPropertyChange("CHILD", data, null);
		return true;
	}

	@Override
	public boolean removeChild(IHierarchyObject child) throws MapModelInvalidOperationException
	{
		if (child instanceof IMapData)
			return remove((IMapData) child);
		return super.removeChild(child);
	}

	@Override
	public boolean removeAllData() throws MapModelInvalidOperationException
	{
		int count = 0;
		int size = getDatas().size();
		StringBuffer message = new StringBuffer();
		// Removes from the end, so earlier indices stay valid while entries disappear; each
		// failure is counted and its message is collected instead of stopping the loop.
		for (int i = size - 1; i >= 0; i--)
		{
			MapData mapData = (MapData) getDatas().get(i);
			try
			{
				if (!remove(mapData))
					count++;
			}
			catch (MapModelInvalidOperationException ex)
			{
				count++;
				message.append(String.format("%s; ", ex.getMessage()));
			}
		}
		if (count > 0)
		{
			message.setLength(message.length() - 2);
			throw new MapModelInvalidOperationException(message.toString());
		}
		return (count == 0);
	}

	@Override
	public boolean variableNameExists(IMapData data)
	{
		// Matches by data item name only, not by full equality of the definition.
		return (((LookupArrayList<MapData>) datas).exists((MapData) data) != null);
	}

	@Override
	public IMapData findData(IMapData dataToFind)
	{
		// Scans linearly with isEqual rather than using the name index.
		MapData mapData = null;
		for (IMapData md : getDatas())
		{
			if (md.isEqual(dataToFind))
			{
				mapData = (MapData) md;
				break;
			}
		}
		return mapData;
	}

	@Override
	public IMapData findDataByName(String name)
	{
		return (IMapData) ((LookupArrayList<MapData>) datas).getData(name);
	}

	@Override
	public DataType getType()
	{
		return type;
	}

	@Override
	public void setType(DataType type)
	{
		DataType oldType = this.type;
		// No events fire when the new type equals the current one.
		if (type != oldType)
		{
			firePrePropertyChange("MAPDATA_TYPE", oldType, type);
			this.type = type;
			firePropertyChange("MAPDATA_TYPE", oldType, type);
			firePostPropertyChange("MAPDATA_TYPE", oldType, type);
		}
	}

	@Override
	public List<IMapData> getDatas()
	{
		// Returns a copy so callers cannot bypass the name index; getRawDatas gives the live list
		// instead.
		return new ArrayList<IMapData>(datas);
	}

	List<MapData> getRawDatas()
	{
		return datas;
	}

   @Override
   public boolean hasChildren()
   {
      return super.hasChildren() || !getDatas().isEmpty();
   }

	@Override
	public List<IHierarchyObject> getChildren()
	{
		List<IHierarchyObject> children = super.getChildren();
		children.addAll(getDatas());
		return children;
	}

	@Override
	public String toString()
	{
		return getType().toString();
	}

	@Override
	public String toSource()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getDatas().size(); ++i)
		{
			// Each definition becomes one line prefixed with level 1, e.g. "1 " followed by its
			// source and the platform line separator.
			sb.append(String.format("%d %s%n",1,((MapData)getDatas().get(i)).toSource()));
		}
		return sb.toString();
	}

	@Override
	public boolean canRemove()
	{
		// DATA sections always refuse removal as hierarchy objects.
		return false;
	}
}
