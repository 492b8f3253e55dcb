package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * This interface is used to handle lists of fields objects.
 * 
 */
public interface IFieldList extends IPropertyAwareList<IField>
{
}
