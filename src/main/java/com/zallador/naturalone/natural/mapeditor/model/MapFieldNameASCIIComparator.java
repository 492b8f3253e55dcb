/*
 * Orders fields, data definitions or strings by name with String.compareTo, i.e. by UTF-16 code
 * unit; unsupported objects compare as an empty name.
 */
package com.zallador.naturalone.natural.mapeditor.model;

public class MapFieldNameASCIIComparator extends MapFieldNameComparator {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Object parm1, Object parm2)
	{
	String str1 = "";
	String str2 = "";
		
	str1 = super.getParmName(parm1);
	str2 = super.getParmName(parm2);
	
	return str1.compareTo(str2);
	}
}
