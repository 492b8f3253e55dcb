/*
 * Presents the request details of a start-RPC event in the RPC group of the Properties view:
 * subprogram name, request ETID, conversation status and the logon and impersonation flags. It
 * builds on RPCRequestEventPropertySource, so these five entries follow the inherited ones and RPC
 * Environment in the same category. getPropertyDescriptorList and getPropertyValue share the five
 * id literals, and any other id is answered by the superclass. The class is concrete, so it serves
 * any IStartRPCRequestEvent directly.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IStartRPCRequestEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class StartRPCRequestEventPropertySource<E extends IStartRPCRequestEvent> extends
		RPCRequestEventPropertySource<E> {

	protected static final String SUBPROGRAM_NAME_CAPTION	= "Subprogram Name";
	protected static final String REQUEST_ETID_CAPTION		= "Request ETID";
	protected static final String CONVERSATION_STATUS_CAPTION	= "Conversation Status";
	protected static final String LOGON_PERFORMED_CAPTION		= "Logon Performed";
	protected static final String IMPERSONATION_PERFORMED_CAPTION	= "Impersonation Performed";

	protected static final String SUBPROGRAM_NAME_DESCRIPTION	= "Subprogram name";
	protected static final String REQUEST_ETID_DESCRIPTION		= "Request ETID";
	protected static final String CONVERSATION_STATUS_DESCRIPTION	= "Conversation Status";
	protected static final String LOGON_PERFORMED_DESCRIPTION		= "Indicates if a logon has been performed";
	protected static final String IMPERSONATION_PERFORMED_DESCRIPTION	=
			"Indicates if impersonation has been performed";
	
	/**
	 * Creates a new StartRPCRequestEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public StartRPCRequestEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new StartRPCRequestEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public StartRPCRequestEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		// Super runs first, so RPC Environment precedes the five request entries, which reuse its
		// RPC_CATEGORY.
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		PropertyDescriptor descriptor;

		descriptor = new PropertyDescriptor("SUBPROGRAM_NAME", SUBPROGRAM_NAME_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(SUBPROGRAM_NAME_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("REQUEST_ETID", REQUEST_ETID_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(REQUEST_ETID_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("CONVERSATION_STATUS", CONVERSATION_STATUS_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(CONVERSATION_STATUS_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("LOGON_PERFORMED", LOGON_PERFORMED_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(LOGON_PERFORMED_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("IMPERSONATION_PERFORMED", IMPERSONATION_PERFORMED_CAPTION);
		descriptor.setCategory(RPC_CATEGORY);
		descriptor.setDescription(IMPERSONATION_PERFORMED_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// A null id throws NullPointerException from equals, and an id not listed here falls back
		// to super.getPropertyValue.
		if (id.equals("SUBPROGRAM_NAME")) {
			return String.valueOf(getElement().getSubprogramName());
		} else if (id.equals("REQUEST_ETID")) {
			return String.valueOf(getElement().getRequestETID());
		} else if (id.equals("CONVERSATION_STATUS")) {
			// Conversation status is shown by its label, so getConversationStatus must not return
			// null.
			return String.valueOf(getElement().getConversationStatus().getLabel());
		} else if (id.equals("LOGON_PERFORMED")) {
			// The boolean flags become "Yes" or "No", and String.valueOf returns these literals
			// unchanged. For example, isLogonPerformed() true gives "Yes".
			return String.valueOf(getElement().isLogonPerformed() ? "Yes" : "No");
		} else if (id.equals("IMPERSONATION_PERFORMED")) {
			return String.valueOf(getElement().isImpersonationPerformed() ? "Yes" : "No");
		} else {
			return super.getPropertyValue(id);
		}
	}

}
