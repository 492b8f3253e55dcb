package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Read access to the search pane's checkbox states and text fields, plus persisting them.
 */
public interface INdvSearchSettings
{

    /**
     * Get the checkbox case sensitive
     * 
     * @return boolean
     */
    boolean isCaseSensitive();

    /**
     * Get the checkbox first occurrence
     * 
     * @return boolean
     */
    boolean is1stOccOnly();

    /**
     * Get the checkbox whole word
     * 
     * @return boolean
     */
    boolean isWholeWord();

    /**
     * Get the checkbox confirm replace
     * 
     * @return boolean
     */
    boolean isConfirmReplace();

    /**
     * Get the checkbox delete value
     * 
     * @return boolean
     */
    boolean isDeleteValue();

    /**
     * Get the checkbox long names
     * 
     * @return boolean
     */
    boolean isLongNames();

    /**
     * Get the checkbox sources
     * 
     * @return boolean
     */
    boolean isSources();

    /**
     * Get the checkbox Gps
     * 
     * @return boolean
     */
    boolean isGps();

    /**
     * Get the checkbox matching all
     * 
     * @return boolean
     */
    boolean isMatchingAll();

    /**
     * Get the checkbox matching dates
     * 
     * @return boolean
     */
    boolean isMatchingDates();

    /**
     * Get the checkbox between dates
     * 
     * @return boolean
     */
    boolean isBetweenDates();

    /**
     * Get the checkbox Natural Search
     * 
     * @return boolean
     */
    boolean isNaturalSearch();

    /**
     * Get the field Environment ID
     * 
     * @return environment name
     */
    String getEnvironment();

    /**
     * Get the field Search Text
     * 
     * @return search text String
     */
    String getSearchText();

    /**
     * Get the field Replace Text
     * 
     * @return replace text String
     */
    String getReplaceText();

    /**
     * Get the field Object Names Patterns
     * 
     * @return object names patterns String
     */
    String getObjectNamesPattern();

    /**
     * Get the field System Files
     * 
     * @return system files String
     */
    String getSystemFiles();

    /**
     * Get the field Libraries
     * 
     * @return libraries String
     */
    String getLibraries();

    /**
     * Get the field Types
     * 
     * @return types String
     */
    String getTypes();

    /**
     * Get the field User ID
     * 
     * @return user ID String
     */
    String getUserId();

    /**
     * Get the field Date/Time From/To
     * 
     * @return date/time from/to String
     */
    String getDateTimeFromTo();

    /**
     * Store all settings in the passed dialog settings object
     * 
     * @param settings
     */
    void store(IDialogSettings settings);
}
