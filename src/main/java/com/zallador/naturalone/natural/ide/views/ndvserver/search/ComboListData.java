package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import java.util.List;

/**
 * Stores info for one item of the search combos in the pane.
 * 
 */

class ComboListData implements IComboListData
{
    /**
     * Plain holder for one combo's history; all values are kept as passed, and the constructor
     * does no checking.
     */
    private String idSection = null;
    private String idSize    = null;
    private String idItem    = null;
    /**
     * Stored by reference, not copied, so later changes by the caller show through getList().
     */
    private List<String> list      = null;

    ComboListData(String section, String size, String item, List<String> list)
    {
        this.idSection = section;
        this.idSize = size;
        this.idItem = item;
        this.list = list;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.ide.views.ndvserver.search.IComboListData
     * #getSection()
     */
    public String getSection()
    {
	return idSection;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.ide.views.ndvserver.search.IComboListData
     * #getSize()
     */
    public String getSize()
    {
	return idSize;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.ide.views.ndvserver.search.IComboListData
     * #getId()
     */
    public String getId()
    {
	return idItem;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.ide.views.ndvserver.search.IComboListData
     * #getList()
     */
    public List<String> getList()
    {
	// Returns the stored list itself, so edits here change this item's contents.
	return list;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.ide.views.ndvserver.search.IComboListData
     * #getListAsArray()
     */
    public String[] getListAsArray()
    {
	// Requires a non-null list; builds a new array on each call, so changing it leaves the list
	// untouched.
	return list.toArray(new String[0]);
    }
}
