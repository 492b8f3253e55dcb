/*
 * Supplies the text and icon for each row of the type filter table; the rows are the strings built
 * by NdvSearchTypeFilterDialog. The text is the row string itself, and the icon is found by
 * looking up the row's suffix from its first '[' in natTypes3 and fetching that key from the
 * plugin image registry.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the type filter dialog.
 *
 */
 class NdvSearchTypesLabelProvider extends LabelProvider implements ITableLabelProvider
{
    /**
     * A single stateless instance shared by the viewers.
     */
    public static final NdvSearchTypesLabelProvider INSTANCE = new NdvSearchTypesLabelProvider();

    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
        String item = (String) element;
        int index = item.indexOf('[');
        // The bracket is kept, so for "K [ab]" the lookup key is "[ab]".
        String typeExtension = item.substring(index, item.length());
        // The Image is shared and owned by the plugin's image registry.
        return getImageRregistry().get(NdvSearchSupport.natTypes3.get(typeExtension));
    }

    @Override
    public String getColumnText(Object element, int columnIndex)
    {
        return (String) element;
    }

    private ImageRegistry getImageRregistry()
    {
        return NaturalCommonPlugin.getDefault().getImageRegistry();
    }
}
