/*
 * Gives the details table its cell text and icons. Every column's text comes from the column's
 * getValue for the row object, while only the resource-name column gets an image. That image is
 * taken from a navigator resource adapter when the row offers one, and otherwise from a
 * NaturalObjectDecorator shared by all instances.
 */
package com.zallador.naturalone.natural.ide.views.details;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.ide.workspace.NaturalObjectDecorator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DetailsViewLabelProvider extends LabelProvider implements ITableLabelProvider
{
    private static final NaturalObjectDecorator naturalObjectDecorator = new NaturalObjectDecorator();

    @Override
    public Image getColumnImage(final Object object, final int index)
    {
        // Every column other than the name column returns no image, so icons appear only beside
        // names.
        if (EDetailsViewColumn.getColumnByIndex(index) != EDetailsViewColumn.RESOURCENAME)
        {
            return null;
        }

        if ((object instanceof IAdaptable) == false)
        {
            return null;
        }

        final INaturalNavigatorResource naturalNavigatorResource = ((IAdaptable) object).getAdapter(INaturalNavigatorResource.class);
        if (naturalNavigatorResource != null)
        {
            return naturalNavigatorResource.getImage();
        }

        // Rows without a navigator resource adapter fall back to the decorator, which receives the
        // row object itself.
        return naturalObjectDecorator.getImage(object);
    }

    @Override
    public String getColumnText(final Object object, final int index)
    {
        return EDetailsViewColumn.getColumnByIndex(index).getValue(object);
    }
}
