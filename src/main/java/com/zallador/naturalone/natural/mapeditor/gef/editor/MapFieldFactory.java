package com.zallador.naturalone.natural.mapeditor.gef.editor;

import com.zallador.naturalone.natural.mapeditor.model.HierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.IMapModelElementFactory;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;

import org.eclipse.gef.requests.CreationFactory;

/**
 * Creation factory for palette tools. It builds new map elements of one fixed class through the
 * model's element factory.
 */
public class MapFieldFactory implements CreationFactory
{
	private IMapModel						model;
	private Class<? extends HierarchyObject>	klass;

	/**
	 * Creates a factory producing elements of the given class for the model.
	 * 
	 * @param model the model whose element factory is used
	 * @param klass the class of the elements to create
	 */
	public MapFieldFactory(IMapModel model,
			Class<? extends HierarchyObject> klass)
	{
		this.klass = klass;
		this.model = model;
	}

	/**
	 * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
	 */
	@Override
	public Object getNewObject()
	{
		// The element factory is looked up on every call rather than at construction. A factory
		// the model provides later is therefore still used.
		IMapModelElementFactory elementFactory = model.getElementFactory();

		if (elementFactory != null)
		{
			return elementFactory.createElement(klass);
		}

		// Returns null when the model has no element factory, so no element is created.
		return null;
	}

	/**
	 * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
	 */
	@Override
	public Object getObjectType()
	{
		return klass;
	}
}
