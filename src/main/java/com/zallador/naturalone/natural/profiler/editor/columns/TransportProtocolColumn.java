/*
 * Event-table column for the TRANSPORT_PROTOCOL key with the header "Transp. Protocol". It uses
 * the base's one-argument constructor.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class TransportProtocolColumn extends ProfilerColumn {

	public TransportProtocolColumn() {
		super("TRANSPORT_PROTOCOL");
	}
	
	@Override
	public String getColumnHeaderText() {
		return "Transp. Protocol";
	}

}
