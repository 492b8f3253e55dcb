package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Semi abstract base class for comparing Map fields/parm
 */
public abstract class MapFieldNameComparator implements Comparator<Object>, Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each subclass must implement how to compare two strings (the parameter names). 
	 */
	public abstract int compare(Object parm1, Object parm2);
	
	/**
	 * 
	 * @param obj a Object which could be an IDataField, IMapData or String
	 * @return the name of the obj or empty String if obj is not one of the specified Objects.
	 */
	public String getParmName(Object obj)
	{
	// Unrecognised objects yield the empty string. That makes them sort before every non-empty
	// name in both subclasses.
	String str1 = "";
	
		if (obj instanceof IDataField)
		{
				IDataField field = (IDataField) obj;
				str1 = field.getName();
		}
		else if (obj instanceof IMapData)
		{
			IMapData mapData = (IMapData) obj;
			// The name comes from the wrapped data item, the same key MapDataSection indexes by. A
			// null data item throws here.
			str1 = mapData.getData().getName();
		}
		else if(obj instanceof String)
		{	
			str1 = (String) obj;
		}
		return str1;
	}	
}
