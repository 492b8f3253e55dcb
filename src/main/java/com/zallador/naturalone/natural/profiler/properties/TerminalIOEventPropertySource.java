/*
 * Reports the terminal I/O counters of an event in a "Terminal I/O" group of the Properties view:
 * bytes sent and read, total session storage and compressed storage length.
 * getPropertyDescriptorList appends the four descriptors after the inherited ones, and
 * getPropertyValue turns each counter into decimal text. filterPropertyValue answers, for each id,
 * whether that counter is zero. All three methods key on the same four id literals and defer every
 * other id to DataCollectingEventPropertySource. The class is abstract, and a subclass fixes the
 * event type.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.ITerminalIOEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public abstract class TerminalIOEventPropertySource<E extends ITerminalIOEvent> extends
		DataCollectingEventPropertySource<E> {

	protected static final String TERMINAL_IO_CATEGORY	= "Terminal I/O";

	protected static final String BYTES_SENT_CAPTION			= "Bytes Sent";
	protected static final String BYTES_READ_CAPTION			= "Bytes Read";
	protected static final String TOTAL_SESSION_STORAGE_CAPTION		= "Total Session Storage";
	protected static final String COMPRESSED_STORAGE_LENGTH_CAPTION	= "Compressed Storage Length";

	protected static final String BYTES_SENT_DESCRIPTION	= "Number of bytes sent to terminal";
	protected static final String BYTES_READ_DESCRIPTION	= "Number of bytes received from terminal";
	protected static final String TOTAL_SESSION_STORAGE_DESCRIPTION	= "Total session storage in bytes";
	protected static final String COMPRESSED_STORAGE_LENGTH_DESCRIPTION	=
			"Length of compressed storage in bytes";
	
	/**
	 * Creates a new TerminalIOEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public TerminalIOEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new TerminalIOEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public TerminalIOEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		// The superclass entries are kept first, and the four counters are added after them in
		// this order.
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();
		
		PropertyDescriptor descriptor;

		descriptor = new PropertyDescriptor("BYTES_SENT", BYTES_SENT_CAPTION);
		descriptor.setCategory(TERMINAL_IO_CATEGORY);
		descriptor.setDescription(BYTES_SENT_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("BYTES_READ", BYTES_READ_CAPTION);
		descriptor.setCategory(TERMINAL_IO_CATEGORY);
		descriptor.setDescription(BYTES_READ_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("TOTAL_SESSION_STORAGE", TOTAL_SESSION_STORAGE_CAPTION);
		descriptor.setCategory(TERMINAL_IO_CATEGORY);
		descriptor.setDescription(TOTAL_SESSION_STORAGE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("COMPRESSED_STORAGE_LENGTH", COMPRESSED_STORAGE_LENGTH_CAPTION);
		descriptor.setCategory(TERMINAL_IO_CATEGORY);
		descriptor.setDescription(COMPRESSED_STORAGE_LENGTH_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Each counter goes through Long.toString, so 2048 bytes sent shows as "2048". A null id
		// throws NullPointerException from equals.
		if (id.equals("BYTES_SENT")) {
			return Long.toString(getElement().getBytesSent());
		} else if (id.equals("BYTES_READ")) {
			return Long.toString(getElement().getBytesRead());
		} else if (id.equals("TOTAL_SESSION_STORAGE")) {
			return Long.toString(getElement().getTotalSessionStorage());
		} else if (id.equals("COMPRESSED_STORAGE_LENGTH")) {
			return Long.toString(getElement().getCompressedStorageLength());
		} else {
			return super.getPropertyValue(id);
		}
	}

	@Override
	protected boolean filterPropertyValue(Object id) {
		// Returns true only when the counter for the id is exactly 0L, so bytes read of 0 gives
		// true and 80 gives false. The id literals must match those in the two methods above.
		// Other ids get whatever super.filterPropertyValue reports.
		if (id.equals("BYTES_SENT")) {
			return getElement().getBytesSent() == 0L;
		} else if (id.equals("BYTES_READ")) {
			return getElement().getBytesRead() == 0L;
		} else if (id.equals("TOTAL_SESSION_STORAGE")) {
			return getElement().getTotalSessionStorage() == 0L;
		} else if (id.equals("COMPRESSED_STORAGE_LENGTH")) {
			return getElement().getCompressedStorageLength() == 0L;
		} else {
			return super.filterPropertyValue(id);
		}
	}
}
