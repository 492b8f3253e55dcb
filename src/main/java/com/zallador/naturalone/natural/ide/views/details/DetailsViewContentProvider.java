/*
 * Supplies the details table with one DetailsViewItem per child of the input object. The children
 * are found through a navigator container adapter, or else through a workspace container resource.
 * The items built for the last input are returned again as long as an equal input is passed, so
 * new wrappers are created only when the input changes.
 */
package com.zallador.naturalone.natural.ide.views.details;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IContentProvider;

public class DetailsViewContentProvider extends ArrayContentProvider implements IContentProvider
{
    /**
     * Input of the previous getElements call, compared with equals to decide whether the cached
     * items can be reused.
     */
    Object lastObject = null;
    List<IDetailsViewItem> detailsViewItems = new ArrayList<IDetailsViewItem>();

    @Override
    public Object[] getElements(final Object object)
    {
        if (object.equals(this.lastObject) == true)
        {
            return this.detailsViewItems.toArray(new DetailsViewItem[0]);
        }

        this.lastObject = object;
        // The list is cleared and refilled in place, so arrays returned earlier keep the old items
        // while the list holds only the new ones.
        this.detailsViewItems.clear();
        for (final Object child : getChildren(object))
        {
            this.detailsViewItems.add(new DetailsViewItem(child));
        }
        // The list only ever receives DetailsViewItem instances, so the typed array can store
        // every entry.
        return this.detailsViewItems.toArray(new DetailsViewItem[0]);
    }

    private Object[] getChildren(final Object object)
    {
        if ((object instanceof IAdaptable) == false)
        {
            return new Object[0];
        }

        // The navigator container adapter is tried before the plain resource. For an object that
        // offers both, the children come from getChildren(true) and members() is not called.
        final INaturalNavigatorContainer naturalNavigatorcontainer = ((IAdaptable) object).getAdapter(INaturalNavigatorContainer.class);
        if (naturalNavigatorcontainer != null)
        {
            return naturalNavigatorcontainer.getChildren(true);
        }
        final IResource resource = ((IAdaptable) object).getAdapter(IResource.class);
        if (resource != null && resource instanceof IContainer)
        {
            try
            {
                return ((IContainer) resource).members();
            }
            catch (final CoreException e)
            {
                // A failing members() call is logged and treated as an empty folder, so the table
                // shows no rows for this input.
                NaturalLog.logError(e);
                return new Object[0];
            }
        }
        return new Object[0];
    }
}
