/*
 * A toggle button is a GUI data field that starts with format FORMAT_L and owns one data item,
 * which it re-parents to itself when replaced and whose identifier serves as its text form.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IToggleButton;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * This class represents a toggle button in a map.
 */
public class ToggleButton extends DataField implements IDataDefinition, IToggleButton
{
    private static final long serialVersionUID = 1L;

    private IDataItem item = new DataItem();

    public ToggleButton()
    {
        this(0);
    }

    public ToggleButton(int width)
    {
        super(width);
        super.setFormatImmediate(FORMAT_L);
    }

    @Override
    public IDataItem getItem()
    {
        return item;
    }

    @Override
    public void setItem(IDataItem data)
    {
        // The new item is stored before it is re-parented, so it is kept even if setParent rejects
        // it; that rejection only trips the assertion.
        item = data;
        try
        {
            data.setParent(this);
        }
        catch (MapModelInvalidInputException e)
        {
            assert (false);
        }
    }

    @Override
    public boolean isGUIField()
    {
        return true;
    }

    @Override
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        // Label, width and format play no part; only the item's identifier is shown.
        s.append(item.getIdentifier());
        return s.toString();
    }
}
