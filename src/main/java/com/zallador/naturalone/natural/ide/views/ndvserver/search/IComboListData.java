package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import java.util.List;

/**
 * Read-only view of one stored combo: section, maximum size and item id, all as Strings, plus its
 * entries.
 */
public interface IComboListData
{

    /**
     * Get the section name
     * 
     * @return section name
     */
    String getSection();

    /**
     * Get the size of the combo list
     * 
     * @return maximum size
     */
    String getSize();

    /**
     * Get the identifier ({@link ELISTTYPE}) as a String
     * 
     * @return ID
     */
    String getId();

    /**
     * Get the list string contained in this class.
     * 
     * @return the list string
     */
    List<String> getList();

    /**
     * Get the list string contained in this class.
     * 
     * @return the list string as array
     */
    String[] getListAsArray();

}
