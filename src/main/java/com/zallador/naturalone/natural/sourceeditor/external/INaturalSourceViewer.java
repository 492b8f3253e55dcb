/*
 * Declares what a Natural source viewer offers: delayed projection setup, prepended text
 * presentation listeners, source offset computation and two line protection checks.
 */
package com.zallador.naturalone.natural.sourceeditor.external;

import org.eclipse.jface.text.ITextPresentationListener;

public interface INaturalSourceViewer {

	public final static int MODIFY_NATURAL_SOURCE_COMMAND = 100;
	/**
	 * Prepares the projection model for delayed model things, such as automatic folding.
	 */
	public void prepareDelayedProjection();
	
	public void prependTextPresentationListener(ITextPresentationListener listener);
	
	public int computeSourceOffset( boolean withoutHeaderComment ); 
	
	public boolean isLineProtected(int offset, int length, boolean protectionSetting, boolean callFindAnnotation, char caller);
	/**
	 * Checks protection by line number and tab settings, where isLineProtected works from an
	 * offset and length.
	 */
	public boolean isLineProtectedText(int line, int tabwidth, char tab, int protectionSetting);

}
