/*
 * Column that shows the LINK_LOCATION property at the default width of 12, headed "Location".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class LinkLocationColumn extends ProfilerColumn {

	public LinkLocationColumn() {
        super("LINK_LOCATION");
	}

    @Override
	public String getColumnHeaderText() {
        return "Location";
    }
}
