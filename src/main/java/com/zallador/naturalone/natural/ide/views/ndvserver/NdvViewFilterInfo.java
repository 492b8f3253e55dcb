/*
 * Holds a named filter as a list of pattern parts, built from a first pattern and from a
 * ';'-separated string, and joins the parts back into such a string.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import java.util.ArrayList;

public class NdvViewFilterInfo {
	
	String name;
	
	public String getName(){
		return name;
	}
	
	public void setName(String too){
		name = too;
	}
	
	ArrayList<String> pattern;
	
	public NdvViewFilterInfo (String newFilter, String firstPattern){
		name = newFilter;
		pattern = new ArrayList<String>();
		pattern.add(firstPattern);
	}
	
	public void addPattern(String patternPart){
		pattern.add(patternPart);
	}
	
	public ArrayList<String> getPattern(){
		return pattern;
	}
	
	/**
	 * With one part, that part is returned as is; with more, the loop starts at index 1, so the
	 * first part is left out and the rest are joined by ';'. For example, parts ["*", "A", "B"]
	 * give "A;B".
	 */
	public String getPatternString(){
		StringBuffer patternString = null;
		
		if (pattern.size() == 1){
			patternString = new StringBuffer(pattern.get(0));
		}
		
		for (int i = 1; i < pattern.size(); i++) {
			if (patternString == null) {
				patternString = new StringBuffer();
			} else {
				patternString.append(";");
			}
			patternString.append(pattern.get(i));
		}
		
		return patternString.toString();
	}
	
	/**
	 * Each part before a ';' is added unless it is exactly "*", and the final part is added
	 * whenever it is non-empty. For example, "A;*;B" adds "A" and "B", while a trailing ';' adds
	 * nothing more.
	 */
	public void scanPatternString(String pattern)
	{
		StringBuffer patternString = new StringBuffer(pattern);
		
		// stays true until the last ';'-separated part has been read
		boolean EOSFound = true;
		int start = 0;
		int end = 0;
		while (EOSFound) {
			end = patternString.indexOf(";", start);
			if (end == -1) {
				if (patternString.length() > start){
					addPattern(patternString.substring(start, patternString
						.length()));
				}
				EOSFound = false;
			} else {
				if (!patternString.substring(start, end).equals("*")){
					addPattern(patternString.substring(start, end));
				}
				start = end + 1;
			}
		}
	}
	
}
