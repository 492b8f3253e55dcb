/*
 * Supplies no information to an information presenter, because every method returns null. With a
 * null subject the presenter has no region to query, so nothing is shown. The editor passed to the
 * constructor is not stored.
 */
package com.zallador.naturalone.natural.sourceeditor.viewer;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension2;
import org.eclipse.ui.IEditorPart;

/**
 * A simple implementation of the <code>IInformationProvider</code> interface.
 * 
 */
public class NaturalInformationProvider implements IInformationProvider, IInformationProviderExtension2

{

    public NaturalInformationProvider(final IEditorPart editor)
    {

        super();
    }

    public String getInformation(final ITextViewer textViewer, final IRegion subject)
    {

        return null;
    }

    public IRegion getSubject(final ITextViewer textViewer, final int offset)
    {

        return null;
    }

    /**
     * With null, the presenter falls back to its own control creator for the enriched control.
     */
    public IInformationControlCreator getInformationPresenterControlCreator()
    {

        return null;
    }
}
