/*
 * Wraps one child object for the details table and keeps one value slot per column, read and
 * written by the column's ordinal. Adapter requests are answered by the item itself or handed on
 * to the wrapped object. Once monitorChanges is given a monitor, a workspace listener reports
 * changes to files under the wrapped resource back to that monitor. Passing null, a pre-close or
 * pre-delete event for the wrapped resource, or finalization removes the listener. getContents and
 * getTitleLine format the used columns as delimited text.
 */
package com.zallador.naturalone.natural.ide.views.details;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

public class DetailsViewItem implements IDetailsViewItem, IAdaptable
{
    /**
     * Receives itemChanged calls from the workspace listener; it stays set after the listener is
     * removed.
     */
    IDetailsViewItemChangeMonitor detailsViewItemChangeMonitor = null;
    /**
     * The currently registered workspace listener, or null; kept so the next monitorChanges call
     * can unregister it.
     */
    IResourceChangeListener resourceChangeListener = null;

    private Object embeddedObject = null;
    /**
     * Sized to all columns, not only the used ones, so any column's ordinal is a valid index.
     */
    private Object[] values = new Object[EDetailsViewColumn.getColumns().length];

    private Object getEmbeddedObject()
    {
        return this.embeddedObject;
    }

    @Override
    public String getEmbeddedObjectName()
    {
        return this.embeddedObject.toString();
    }

    private IDetailsViewItemChangeMonitor getDetailsViewItemChangeMonitor()
    {
        return this.detailsViewItemChangeMonitor;
    }

    protected IDetailsViewItem getDetailsViewItem()
    {
        return this;
    }

    /**
     * Returns null for non-items, and also for items whose wrapped object is not IAdaptable,
     * because getAdapter answers null for Object.class in that case.
     */
    public static Object getEmbeddedObject(final Object object)
    {
        if ((object instanceof IDetailsViewItem) == false)
        {
            return null;
        }

        return ((IDetailsViewItem) object).getAdapter(Object.class);
    }

    @SuppressWarnings("unused")
    private DetailsViewItem()
    {
    }

    public DetailsViewItem(final Object embeddedObject)
    {
        this();
        this.embeddedObject = embeddedObject;
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            monitorChanges(null);
        }
        finally
        {
            super.finalize();
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Object getAdapter(final Class adapter)
    {
        // Checked before the IAdaptable test, so an item always adapts to IDetailsViewItem even
        // when its wrapped object is a plain object.
        if (adapter == IDetailsViewItem.class)
        {
            return this;
        }

        // No other adapter for detailItem in case it isn't an adaptable
        if ((getEmbeddedObject() instanceof IAdaptable) == false)
        {
            return null;
        }

        // If the object only needed was embedded return it
        if (adapter == Object.class)
        {
            return getEmbeddedObject();
        }

        // Every other type, IResource included, comes from the wrapped object's own adapter
        // lookup.
        return ((IAdaptable) getEmbeddedObject()).getAdapter(adapter);
    }

    @Override
    public void setValue(final EDetailsViewColumn column, final Object value)
    {
        // Calling setValue again for the same column overwrites the previous value in that slot.
        this.values[column.ordinal()] = value;
    }

    @Override
    public Object getValue(final EDetailsViewColumn column)
    {
        return this.values[column.ordinal()];
    }

    @Override
    public String toString()
    {
        return getEmbeddedObject().toString() + "(" + this.values.toString() + ")";
    }

    @Override
    public void monitorChanges(final IDetailsViewItemChangeMonitor detailsViewItemChangeMonitorIn)
    {
        // Any earlier listener is removed first, so an item holds at most one registration however
        // often this is called.
        if (this.resourceChangeListener != null)
        {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(this.resourceChangeListener);
            this.resourceChangeListener = null;
        }

        // Passing null only unregisters; finalize and the pre-close or pre-delete case below stop
        // monitoring this way.
        if (detailsViewItemChangeMonitorIn == null)
        {
            return;
        }
        this.detailsViewItemChangeMonitor = detailsViewItemChangeMonitorIn;

        // Registers for post-change deltas plus pre-close and pre-delete notices. The listener is
        // stored in the field in the same expression so it can be removed later.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this.resourceChangeListener = new IResourceChangeListener()
        {
            @Override
            public void resourceChanged(final IResourceChangeEvent event)
            {
                switch (event.getType())
                {
                    case IResourceChangeEvent.POST_CHANGE:
                    {
                        List<IResource> childResources = null;
                        // For a virtual navigator container, files are matched against the
                        // container's child resources, collected once per event. For anything
                        // else, a file matches when the wrapped resource is its parent.
                        final INaturalNavigatorContainer naturalNavigatorContainer = (INaturalNavigatorContainer) getAdapter(INaturalNavigatorContainer.class);
                        if (naturalNavigatorContainer != null && naturalNavigatorContainer.isVirtual() == true)
                        {
                            childResources = new ArrayList<IResource>();
                            childResources.addAll(Arrays.asList(naturalNavigatorContainer.getChildResources()));
                        }
                        final List<IResource> childResources_fin = childResources;
                        final IResource resource = (IResource) getAdapter(IResource.class);
                        final IResourceDelta delta = event.getDelta();
                        try
                        {
                            delta.accept(new IResourceDeltaVisitor()
                            {
                                @Override
                                public boolean visit(final IResourceDelta deltaIn) throws CoreException
                                {
                                    final IResource eventResource = deltaIn.getResource();
                                    // Returning true for folders and projects lets the visitor
                                    // descend to the files below them; only file deltas can
                                    // trigger a notification.
                                    if (eventResource.getType() != IResource.FILE)
                                    {
                                        return true;
                                    }

                                    if (childResources_fin != null)
                                    {
                                        if (childResources_fin.contains(eventResource) == true)
                                        {
                                            // Called once for each matching file in the delta, so
                                            // one event touching three child files notifies the
                                            // monitor three times.
                                            getDetailsViewItemChangeMonitor().itemChanged(getDetailsViewItem());
                                        }
                                        return true;
                                    }

                                    // Only direct children match: a file in a subfolder has that
                                    // subfolder as its parent and is ignored. If the item has no
                                    // resource adapter, resource is null and nothing matches.
                                    if (eventResource.getParent() != null && eventResource.getParent().equals(resource) == true)
                                    {
                                        getDetailsViewItemChangeMonitor().itemChanged(getDetailsViewItem());
                                    }
                                    return true;
                                }
                            });
                        }
                        catch (final Exception e)
                        {
                            // Failures while visiting the delta are logged, and the listener stays
                            // registered for later events.
                            NaturalLog.logError(e);
                        }
                        break;
                    }
                    case IResourceChangeEvent.PRE_CLOSE:
                    case IResourceChangeEvent.PRE_DELETE:
                    {
                        final IResource resource = (IResource) getAdapter(IResource.class);
                        // For these event types Eclipse reports the project being closed or
                        // deleted, so monitoring stops only when the wrapped resource is that
                        // project.
                        if (event.getResource().equals(resource) == false)
                        {
                            break;
                        }
                        monitorChanges(null);
                        break;
                    }
                }
            }
        }, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
    }

    @Override
    public String getContents(final String delimiter)
    {
        final StringBuffer itemContents = new StringBuffer("");
        final EDetailsViewColumn[] columns = EDetailsViewColumn.getUsedColumns();
        for (int index = 0; index < columns.length; index++)
        {
            final int columnIndex = columns[index].ordinal();
            // Every column but the last is followed by the delimiter. Example: three used columns
            // with values a, b, c and delimiter ";" give "a;b;c".
            itemContents.append(index < columns.length - 1 ? EDetailsViewColumn.getColumnByIndex(columnIndex).getValue(this) + delimiter : EDetailsViewColumn.getColumnByIndex(columnIndex).getValue(this));
        }
        return itemContents.toString();
    }

    @Override
    public String getTitleLine(final String delimiter)
    {
        final StringBuffer title = new StringBuffer("");
        final EDetailsViewColumn[] columns = EDetailsViewColumn.getUsedColumns();
        for (int index = 0; index < columns.length; index++)
        {
            // Same joining rule as getContents, applied to the column titles, so the title line
            // has one field per used column in the same order as each row.
            title.append(index < columns.length - 1 ? columns[index].getTitle() + delimiter : columns[index].getTitle());
        }
        return title.toString();
    }
}
