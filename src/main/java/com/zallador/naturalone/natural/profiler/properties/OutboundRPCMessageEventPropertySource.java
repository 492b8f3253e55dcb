/*
 * Adds server node and server name rows under the "RPC" category to the rows an outbound RPC
 * message already gets from the RPC message property source. getPropertyDescriptorList appends the
 * "SERVER_NODE" and "SERVER_NAME" descriptors after the inherited ones. getPropertyValue resolves
 * those two keys from the element and delegates any other key upward. The id strings used in both
 * methods must match exactly for the rows to show these values.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IOutboundRPCMessageEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class OutboundRPCMessageEventPropertySource<E extends IOutboundRPCMessageEvent>
		extends RPCMessageEventPropertySource<E> {

	protected static final String SERVER_NODE_CAPTION = "Server Node";
	protected static final String SERVER_NAME_CAPTION = "Server Name";
	protected static final String SERVER_NODE_DESCRIPTION = "Server node";
	protected static final String SERVER_NAME_DESCRIPTION = "Server name";

	public OutboundRPCMessageEventPropertySource(E element) {
		super(element);
	}

	public OutboundRPCMessageEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		// One local is reused for both rows; each assignment creates a new descriptor, so the one
		// already added to the list is not changed.
		PropertyDescriptor descriptor;
		descriptor = new PropertyDescriptor("SERVER_NODE", SERVER_NODE_CAPTION);
		descriptor.setCategory("RPC");
		descriptor.setDescription(SERVER_NODE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		descriptor = new PropertyDescriptor("SERVER_NAME", SERVER_NAME_CAPTION);
		descriptor.setCategory("RPC");
		descriptor.setDescription(SERVER_NAME_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals("SERVER_NODE")) {
			// String.valueOf turns whatever the getter returns into display text for the
			// properties view.
			return String.valueOf(getElement().getServerNode());
		} else if (id.equals("SERVER_NAME")) {
			return String.valueOf(getElement().getServerName());
		}
		// Ids not handled here, such as those added by RPCMessageEventPropertySource, are answered
		// by the superclass chain.
		return super.getPropertyValue(id);
	}

}
