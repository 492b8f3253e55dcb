package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IRPCRequestEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Base for RPC event property sources. It contributes the single "RPC Environment" entry and
 * defines RPC_CATEGORY, which subclasses reuse so their fields land in the same group.
 */
public abstract class RPCRequestEventPropertySource<E extends IRPCRequestEvent> extends
		DataCollectingEventPropertySource<E> {

	protected static final String RPC_CATEGORY = "RPC";

	protected static final String RPC_ENVIRONMENT_CAPTION	= "RPC Environment";

	protected static final String RPC_ENVIRONMENT_DESCRIPTION	= "Type of RPC environment";

	/**
	 * Creates a new RPCRequestEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public RPCRequestEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new RPCRequestEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public RPCRequestEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		PropertyDescriptor descriptor;

		descriptor = new PropertyDescriptor("RPC_ENVIRONMENT", RPC_ENVIRONMENT_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(RPC_ENVIRONMENT_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	/**
	 * The label is read before conversion, so getRPCEnvironment() must not return null. All other
	 * ids go to the superclass.
	 */
	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals("RPC_ENVIRONMENT")) {
			return String.valueOf(getElement().getRPCEnvironment().getLabel());
		} else {
			return super.getPropertyValue(id);
		}
	}

}
