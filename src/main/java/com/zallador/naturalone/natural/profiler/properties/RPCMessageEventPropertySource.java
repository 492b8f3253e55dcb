/*
 * Exposes the message-level fields of an RPC message event to the Eclipse Properties view as seven
 * read-only entries. getPropertyDescriptorList extends the list built by
 * RPCRequestEventPropertySource, which already holds RPC Environment. getPropertyValue answers the
 * matching string ids and hands any other id back up the class chain. The two methods must stay in
 * step: each id literal appears once in a descriptor and once in the lookup. The class is
 * abstract, so a concrete subclass fixes the event type E.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IRPCMessageEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public abstract class RPCMessageEventPropertySource<E extends IRPCMessageEvent> extends
		RPCRequestEventPropertySource<E> {

	protected static final String TRANSPORT_PROTOCOL_CAPTION		= "Transport Protocol";
	protected static final String RPC_FUNCTION_CAPTION			= "RPC Function";
	protected static final String CLIENT_USER_ID_TYPE_CAPTION	= "Client User ID Type";
	protected static final String MESSAGE_LENGTH_CAPTION		= "Message Length";
	protected static final String RETURN_CODE_CAPTION			= "Return Code";
	protected static final String EXTERNAL_CONVERSATION_ID_CAPTION	=
			"External Conversation ID";
	protected static final String CLIENT_USER_ID_CAPTION		= "Client User ID";

	protected static final String TRANSPORT_PROTOCOL_DESCRIPTION	= "Transport protocol";
	protected static final String RPC_FUNCTION_DESCRIPTION			= "RPC function";
	protected static final String CLIENT_USER_ID_TYPE_DESCRIPTION	= "Client user ID type";
	protected static final String MESSAGE_LENGTH_DESCRIPTION		= "Message length";
	protected static final String RETURN_CODE_DESCRIPTION			= "Return code";
	protected static final String EXTERNAL_CONVERSATION_ID_DESCRIPTION	=
			"External conversation ID";
	protected static final String CLIENT_USER_ID_DESCRIPTION		= "Client user ID";
	 
	/**
	 * Creates a new RPCMessageEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public RPCMessageEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new RPCMessageEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public RPCMessageEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		// Calling super first keeps the inherited entries, ending with RPC Environment, ahead of
		// the seven added here; the list the superclass returns is extended in place and handed
		// back.
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		PropertyDescriptor descriptor;

		// All seven use RPC_CATEGORY, the "RPC" constant from RPCRequestEventPropertySource, so
		// they share a heading with RPC Environment. The single descriptor variable is reused, and
		// each new PropertyDescriptor is added to the list before the next one replaces it.
		descriptor = new PropertyDescriptor("TRANSPORT_PROTOCOL", TRANSPORT_PROTOCOL_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(TRANSPORT_PROTOCOL_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("RPC_FUNCTION", RPC_FUNCTION_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(RPC_FUNCTION_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("CLIENT_USER_ID_TYPE", CLIENT_USER_ID_TYPE_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(CLIENT_USER_ID_TYPE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("MESSAGE_LENGTH", MESSAGE_LENGTH_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(MESSAGE_LENGTH_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("RETURN_CODE", RETURN_CODE_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(RETURN_CODE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("EXTERNAL_CONVERSATION_ID", EXTERNAL_CONVERSATION_ID_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(EXTERNAL_CONVERSATION_ID_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("CLIENT_USER_ID", CLIENT_USER_ID_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(CLIENT_USER_ID_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// The id is matched with equals against the literals used in getPropertyDescriptorList, so
		// a null id throws NullPointerException. An id spelled differently in the two places skips
		// its branch and falls through to the superclass.
		if (id.equals("TRANSPORT_PROTOCOL")) {
			// Transport protocol, RPC function and client user ID type are shown through getLabel,
			// so the event must return non-null values for these getters.
			return String.valueOf(getElement().getTransportProtocol().getLabel());
		} else if (id.equals("RPC_FUNCTION")) {
			return String.valueOf(getElement().getRpcFunction().getLabel());
		} else if (id.equals("CLIENT_USER_ID_TYPE")) {
			return String.valueOf(getElement().getClientUserIDType().getLabel());
		} else if (id.equals("MESSAGE_LENGTH")) {
			// Message length goes through Integer.toString, so a length of 4096 shows as the text
			// "4096".
			return Integer.toString(getElement().getMessageLength());
		} else if (id.equals("RETURN_CODE")) {
			return String.valueOf(getElement().getReturnCode());
		} else if (id.equals("EXTERNAL_CONVERSATION_ID")) {
			return String.valueOf(getElement().getExternalConversationID());
		} else if (id.equals("CLIENT_USER_ID")) {
			return String.valueOf(getElement().getClientUserID());
		} else {
			// Any other id, including RPC_ENVIRONMENT, is resolved by
			// RPCRequestEventPropertySource and the classes above it.
			return super.getPropertyValue(id);
		}
	}

}
