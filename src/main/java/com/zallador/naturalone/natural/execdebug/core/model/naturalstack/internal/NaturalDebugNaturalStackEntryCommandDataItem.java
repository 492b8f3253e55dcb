/*
 * Holds the argument text of a command stack entry, everything after the command name. It appears
 * in the tree with the "Data" label and image. Its children are data items made by splitting the
 * text on the input delimiter, created on first request and cached. These children report this
 * item as their parent. The content provider reaches them through getChildren.
 */
package com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Image;

public class NaturalDebugNaturalStackEntryCommandDataItem extends NaturalDebugNaturalStackEntryItem {
	private static final String STR_DATA = "Data";
	private ArrayList<NaturalDebugNaturalStackEntryItem> data = null;
	private byte inputDelimiter;

	public NaturalDebugNaturalStackEntryCommandDataItem(String data, Object parent, byte inputDelimiter) {
		super(data, parent);
		this.inputDelimiter = inputDelimiter;
	}

	public String getLabel() {
		return STR_DATA;
	}

	public Image getImage() {
		return NaturalCommonPlugin.getDefault().getImageRegistry().get("NATSTACK_DATA");
	}
	
	/**
	 * Splits once and caches the result. Pattern.quote makes the delimiter literal, and trailing
	 * empty fields are dropped by split.
	 */
	public NaturalDebugNaturalStackEntryItem[] getDataEntries() {
		if (data == null) {
			data = new ArrayList<NaturalDebugNaturalStackEntryItem>();
			String entry = getData();
			// The delimiter byte becomes a one-character String through the platform default
			// charset, the same way the parent entry builds it.
			byte[] delimiterByteArray = new byte[1];
			delimiterByteArray[0] = inputDelimiter;
			String delimiter = new String(delimiterByteArray);
			String[] fields = entry.split(Pattern.quote(delimiter));
			for (String dataEntry : fields) {
				data.add(new NaturalDebugNaturalStackEntryDataItem(dataEntry,this));
			}
		}
		return data.toArray(new NaturalDebugNaturalStackEntryItem[0]);
	}

	@Override
		public String toString() {
			return getData();
		}
}
