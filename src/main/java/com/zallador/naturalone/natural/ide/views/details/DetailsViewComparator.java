/*
 * Orders rows of the details table by the column last chosen with setColumn, and flips the order
 * when the same column is chosen again. In the name column, a folder and a file are ordered by
 * kind alone. Otherwise String, Integer or Long column values are compared, and any other pairing
 * counts as equal. The internal direction flag maps to SWT sort-direction constants through
 * getDirection and setDirection.
 */
package com.zallador.naturalone.natural.ide.views.details;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class DetailsViewComparator extends ViewerComparator
{
    /**
     * Internal flag value 1; through these methods the flag only ever holds 1 or 0. With the flag
     * at 1, compare returns the values' natural order.
     */
    private static final int DESCENDING = 1;

    private int propertyIndex;

    private int direction = DESCENDING;

    public DetailsViewComparator()
    {
        this.propertyIndex = 0;
        this.direction = DESCENDING;
    }

    public int getDirection()
    {
        // Flag 1 reports SWT.UP and flag 0 reports SWT.DOWN.
        return this.direction == DESCENDING ? SWT.UP : SWT.DOWN;
    }

    public void setDirection(final int direction)
    {
        // Inverse of getDirection: SWT.UP sets the flag to 1, and any other value, SWT.DOWN
        // included, sets it to 0.
        this.direction = direction == SWT.UP ? DESCENDING : 0;
    }

    public void setColumn(final int column)
    {
        // Toggling by 1 - direction turns 1 into 0 and 0 into 1.
        if (column == this.propertyIndex)
        {
            // Same column as last sort; toggle the direction
            this.direction = 1 - this.direction;
        }
        else
        {
            // New column; do an ascending sort
            this.propertyIndex = column;
            this.direction = DESCENDING;
        }
    }

    @Override
    public int compare(final Viewer viewer, final Object e1, final Object e2)
    {
        // Rows of any other viewer, and elements that are not details items, compare as equal.
        if ((viewer instanceof TableViewer) == false)
        {
            return 0;
        }

        if ((e1 instanceof IDetailsViewItem) == false || (e2 instanceof IDetailsViewItem) == false)
        {
            return 0;
        }

        final EDetailsViewColumn column = EDetailsViewColumn.getColumnByIndex(this.propertyIndex);
        final IResource resource1 = ((IAdaptable) e1).getAdapter(IResource.class);
        final IResource resource2 = ((IAdaptable) e2).getAdapter(IResource.class);
        int rc = 0;
        // When a folder meets a file in the name column, the folder/file split decides the order
        // and the names are not compared. An item without a resource is compared by its value.
        if (EDetailsViewColumn.RESOURCENAME.equals(column) && resource1 != null && resource2 != null && resource1.getClass().equals(resource2.getClass()) == false)
        {
            // Place folders above in ascending order, below otherwise.
            rc = resource1 instanceof IContainer ? 1 : -1;
            // Example with flag 1, resource1 a folder and resource2 a file: rc starts at 1, is
            // negated to -1, and the folder sorts first. With flag 0, rc stays 1 and the folder
            // sorts last.
            if (this.direction == DESCENDING)
            {
                rc = -rc;
            }
            return rc;
        }

        final IDetailsViewItem detailsViewItem1 = (IDetailsViewItem) e1;
        final IDetailsViewItem detailsViewItem2 = (IDetailsViewItem) e2;
        final Object value1 = detailsViewItem1.getValue(column);
        final Object value2 = detailsViewItem2.getValue(column);

        // Values of different types, null values or types other than these three leave rc at 0, so
        // such rows count as equal.
        if (value1 instanceof String && value2 instanceof String)
        {
            // The operands are swapped, so rc is the reverse of natural order; the negation below
            // restores natural order when the flag is 1. Example: "a" and "b" give rc > 0 here and
            // < 0 after negation, so "a" comes first.
            rc = ((String) value2).compareTo(((String) value1));
        }
        else if (value1 instanceof Integer && value2 instanceof Integer)
        {
            rc = ((Integer) value2).compareTo(((Integer) value1));
        }
        else if (value1 instanceof Long && value2 instanceof Long)
        {
            rc = ((Long) value2).compareTo(((Long) value1));
        }

        if (this.direction == DESCENDING)
        {
            rc = -rc;
        }
        return rc;
    }
}
