/*
 * Maps Natural source file extensions to editor IDs and tests whether a given ID is one of those
 * editors. Two static tables, a set of IDs and an extension-to-ID map, are each built on first use
 * and then reused. Both hold the same 14 IDs, each formed by appending the extension to a common
 * prefix, so any ID returned by getSourceEditorId is accepted by isSourceEditorId.
 */
package com.zallador.naturalone.natural.ide.editor.internal;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("javadoc")
public class EditorTools
{
	/**
	 * Null until the first isSourceEditorId call fills it.
	 */
	private static HashSet<String> sourceEditorId = null;
	/**
	 * Null until the first getSourceEditorId call fills it; its keys are bare extensions without a
	 * dot.
	 */
	private static HashMap<String, String> sourceEditorIdMap = null;
	
	/**
	 * The class has only static methods, so no instances are made.
	 */
	private EditorTools(){};
	public static boolean isSourceEditorId(String sourceId)
    {
		boolean isSourceEditorId = false;
        if (sourceEditorId  == null) {
        	sourceEditorId = new HashSet<String>(14);
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nsg");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nsl");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nsa");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nss");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nsn");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.ns7");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nsh");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nsm");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nsp");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.ns3");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.ns4");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.ns8");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nsc");
        	sourceEditorId.add("com.zallador.naturalone.natural.sourceeditor.nst");
        }
        
        // The match is exact and case-sensitive; an ID in other case, or a null argument, gives
        // false.
        isSourceEditorId = sourceEditorId.contains(sourceId);
        return isSourceEditorId;
    }
	
	public static String getSourceEditorId(String extension)
	{
		String isSourceEditorId = "";
		// A new extension has to be added to both this map and the ID set above, or the two
		// lookups stop agreeing.
		if (sourceEditorIdMap  == null) {
			sourceEditorIdMap = new HashMap<String, String>(14);
			sourceEditorIdMap.put("nsg", "com.zallador.naturalone.natural.sourceeditor.nsg");
			sourceEditorIdMap.put("nsl", "com.zallador.naturalone.natural.sourceeditor.nsl");
			sourceEditorIdMap.put("nsa", "com.zallador.naturalone.natural.sourceeditor.nsa");
			sourceEditorIdMap.put("nss", "com.zallador.naturalone.natural.sourceeditor.nss");
			sourceEditorIdMap.put("nsn", "com.zallador.naturalone.natural.sourceeditor.nsn");
			sourceEditorIdMap.put("ns7", "com.zallador.naturalone.natural.sourceeditor.ns7");
			sourceEditorIdMap.put("nsh", "com.zallador.naturalone.natural.sourceeditor.nsh");
			sourceEditorIdMap.put("nsm", "com.zallador.naturalone.natural.sourceeditor.nsm");
			sourceEditorIdMap.put("nsp", "com.zallador.naturalone.natural.sourceeditor.nsp");
			sourceEditorIdMap.put("ns3", "com.zallador.naturalone.natural.sourceeditor.ns3");
			sourceEditorIdMap.put("ns4", "com.zallador.naturalone.natural.sourceeditor.ns4");
			sourceEditorIdMap.put("ns8", "com.zallador.naturalone.natural.sourceeditor.ns8");
			sourceEditorIdMap.put("nsc", "com.zallador.naturalone.natural.sourceeditor.nsc");
			sourceEditorIdMap.put("nst", "com.zallador.naturalone.natural.sourceeditor.nst");
		}
		// An unknown extension, or a known one in other case such as "NSP", gives null rather than
		// the initial value.
		isSourceEditorId = sourceEditorIdMap.get(extension);
		return isSourceEditorId;
	}

}
