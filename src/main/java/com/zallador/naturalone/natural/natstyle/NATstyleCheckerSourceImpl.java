/*
 * Stores the file under check together with its source, both as lines and as one string, all set
 * in one setFile call and read by subclasses through protected getters.
 */
package com.zallador.naturalone.natural.natstyle;

import java.io.File;

public abstract class NATstyleCheckerSourceImpl extends NATstyleCheckerImpl implements INATstyleChecker {

	private String[] 	sourcelines;
	private String 		source;

	protected String[] getSourcelines() {
		return sourcelines;
	}

	protected String getSource() {
		return source;
	}

	public void setFile(File aFile, String[] theSourcelines, String theSource) {
		this.setInputFile(aFile);
		this.sourcelines = theSourcelines;
		this.source = theSource;
	}

}
