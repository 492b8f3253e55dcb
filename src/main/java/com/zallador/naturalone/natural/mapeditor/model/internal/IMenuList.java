/*
 * Declares a sorted, property-aware collection of IMenu objects, adding no members beyond
 * IPropertyAwareList.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

public abstract interface IMenuList extends IPropertyAwareList <IMenu>
{
}
