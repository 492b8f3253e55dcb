/*
 * GUI data field whose content is a list of data items owned by the box. The list is given its
 * parent again after deserialization, and toString joins the item identifiers with commas.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.ISelectionBox;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A selection box: a GUI {@link DataField} that offers a list of data items.
 */
public class SelectionBox extends DataField implements ISelectionBox
{
    private static final long serialVersionUID = 1L;

    /**
     * Created with this box as its parent.
     */
    private DataItemList items = new DataItemList(this);

    public SelectionBox()
    {
        super();
    }

    /**
     * The parent link of the item list is transient, so it is set again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // defaultReadObject restores the items first; only after that can their parent be set.
        in.defaultReadObject();
        items.setParentImmediate(this);
    }

    public DataItemList getItems()
    {
        return items;
    }

    public boolean isGUIField()
    {
        return true;
    }

    /**
     * The identifier of the item at the index; the caller appends the index of an array element.
     */
    public String toString(int index, boolean element)
    {
        // The element flag is not used, and the index must lie within the item list.
        return items.get(index).getIdentifier();
    }

    @Override
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
        {
            // Items A, B and C give A,B,C; an empty list gives the empty string.
            s.append(i > 0 ? "," : "").append(toString(i, false)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return s.toString();
    }
}
