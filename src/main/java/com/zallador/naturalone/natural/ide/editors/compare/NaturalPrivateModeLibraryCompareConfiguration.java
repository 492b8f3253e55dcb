/*
 * Sets up a compare in which neither side can be edited and the ancestor is ignored, and supplies
 * the right-side and ancestor labels from the message bundle.
 */
package com.zallador.naturalone.natural.ide.editors.compare;

import org.eclipse.compare.internal.ICompareUIConstants;

/**
 * Compare configuration for comparing with objects in a private mode library.
 */
public class NaturalPrivateModeLibraryCompareConfiguration extends NaturalCompareConfiguration {

    public NaturalPrivateModeLibraryCompareConfiguration() {
        setLeftEditable(false);
        setRightEditable(false);

        setProperty(ICompareUIConstants.PROP_IGNORE_ANCESTOR, true);
    }

    @Override
    protected String getRightSideText() {
        return Messages.CompareWithObjectsInPrivateModeLibraryRightSideText;
    }

    @Override
    protected String getAncestorText() {
        return Messages.CompareWithObjectsInPrivateModeLibraryAncestorText;
    }
}
