/*
 * Supplies a two-level tree for a JFace tree viewer. The six check types form the fixed roots, and
 * each maps to the checker array the configuration reader returns for it. The constructor fills
 * the map once from the reader, and getChildren and hasChildren only look it up afterwards, so the
 * tree shows the reader's state at construction time. The viewer input is ignored.
 */
package com.zallador.naturalone.natural.natstyle.ui;

import com.zallador.naturalone.natural.natstyle.ENATstyleCheckType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleConfigurationReader;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ConfigTypeContentProvider implements ITreeContentProvider {
	/**
	 * The roots appear in the viewer in the order of this array.
	 */
	protected static final Object[] sections = new Object[] { ENATstyleCheckType.SOURCE, ENATstyleCheckType.HEADER, ENATstyleCheckType.PARSER,
			ENATstyleCheckType.ERROR, ENATstyleCheckType.RESOURCE, ENATstyleCheckType.LIBRARY };
	protected Map<ENATstyleCheckType, NATstyleCheckerImpl[]> section2ConfigType;
	
	public ConfigTypeContentProvider(final NATstyleConfigurationReader reader) {
		section2ConfigType = new HashMap<ENATstyleCheckType, NATstyleCheckerImpl[]>();
		initSections(reader);
	}
	
	protected void initSections(final NATstyleConfigurationReader reader) {
		initSection(ENATstyleCheckType.SOURCE, reader.getStyleCheckNaturalSources());
		initSection(ENATstyleCheckType.HEADER, reader.getStyleCheckNaturalObjects());
		initSection(ENATstyleCheckType.PARSER, reader.getStyleCheckNaturalWithParser());
		initSection(ENATstyleCheckType.ERROR, reader.getStyleCheckNaturalError());
		initSection(ENATstyleCheckType.RESOURCE, reader.getStyleCheckNaturalResource());
		initSection(ENATstyleCheckType.LIBRARY, reader.getStyleCheckNaturalLibraries());
	}
	
	/**
	 * Varargs lets the reader's array be passed in as it is and stored directly as the map value.
	 */
	void initSection(final ENATstyleCheckType section, final NATstyleCheckerImpl... types) {
		this.section2ConfigType.put(section, types);
	}
	
	public void dispose() {
	}
	
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
	}
	
	public Object[] getElements(final Object inputElement) {
		return sections;
	}
	
	@Override
	public Object[] getChildren(final Object parentElement) {
		// Checker elements are not keys in the map, so for them this lookup yields null.
		return this.section2ConfigType.get(parentElement);
	}
	
	public Object getParent(final Object element) {
		// No links from child to parent are kept, so the viewer cannot find a parent through this
		// provider.
		return null;
	}
	
	public boolean hasChildren(final Object element) {
		return this.section2ConfigType.containsKey(element);
	}
}
