package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.MapFieldNameComparator;
import com.zallador.naturalone.natural.parser.userdef.key.internal.ENaturalKey;

import java.util.List;

/**
 * This interface must be implemented by Map objects.
 */
public interface IMap extends IHierarchyObject
{
    /** @return Defines if the map is a Kandoo map. */
    boolean isKapri();

    /** Set Kandoo mode. */
    void setKapri(boolean isKapri);

    /** @return Defines the map mode for Graphic User Interface application. */
    boolean isVisualMode();

    /** Set Visual mode. */
    void setVisualMode(boolean visualMode);

    /** @return List of field objects. */
    IFieldList getFieldList();

    /** @return List of fields. */
    List<IField> getFields();

    /** Find field by name. */
    IDataField findDataField(String fieldName);

    /** Find all fields with specific name. */
    List<IDataField> findDataFields(String fieldName);

    /** @return Line size of the map. */
    int getLineSize();

    /** Validate line size of the map. */
    boolean validateLineSize(int size) throws MapModelInvalidInputException;

    /** Set line size of the map. */
    void setLineSize(int lineSize) throws MapModelInvalidInputException;

    /** @return Page size of the map. */
    int getPageSize();

    /** Validate size of the map. */
    boolean validatePageSize(int size) throws MapModelInvalidInputException;

    /** Set page size of the map. */
    void setPageSize(int pageSize) throws MapModelInvalidInputException;

    /** Add field. */
    boolean add(IField field) throws MapModelInvalidInputException;

    /** Remove field. */
    boolean remove(IField field);

    /**
     * KAPRI only
     * 
     * @return List of data definitions
     */
    List<IMapDataSection> getDataSections();

    /**
     * Add a map property.
     * 
     * @param type
     *            Map keyword.
     * @param value
     *            Map value of the keyword: Object
     */
    boolean add(ENaturalKey type, Object value) throws MapModelInvalidInputException;

    /**
     * Remove a map property.
     * 
     * @param type
     *            Map keyword.
     */
    boolean remove(ENaturalKey type);

    /**
     * Add a menu to the map if no other menu with the same name exists.
     * 
     * @param menu
     *            Menu to add.
     * @return TRUE - menu was added.
     */
    boolean add(IMenu menu) throws MapModelInvalidInputException;

    /**
     * Remove menu from map.
     * 
     * @param menu
     *            Menu object to be removed.
     * @return TRUE - menu was removed.
     */
    boolean remove(IMenu menu);

    /**
     * @return List of menu objects.
     */
    IMenuList getMenuList();

    /**
     * @return List of menu objects.
     */
    List<IMenu> getMenus();

    /**
     * @return List of validation rules for the map.
     */
    IRuleList getRuleList();

    /**
     * @return List of valiation rules.
     */
    List<IRule> getRules();

    /**
     * Add a validation rule to the map.
     * 
     * @param rule
     *            The rule object to add. Valid rule objects are all different after assignment of a new index number and valid values to all other properties.
     * @return TRUE - if the rule was added.
     */
    boolean add(IRule rule) throws MapModelInvalidInputException;

    /**
     * Find a rule/field of the map using its NATMAP/CV field number and return the rule object.
     * 
     * @param fieldNumber
     *            The rule field number to find. 1-character index as Integer.
     * @return The rule object that contains the given field number or NULL, if not found.
     */
    IRule findRule(int fieldNumber);

    /**
     * Remove a rule from the rules list.
     *
     */
    boolean remove(IRule rule);

    /**
     * @return TRUE - if the map has at least one element (Field, Menu)
     */
    @Override
    boolean hasChildren();

    /**
     * @return Children of the map: fields, menus and rules.
     */
    @Override
    List<IHierarchyObject> getChildren();

    /** @return The map profile (if any). */
    IMapProfile getProfile();

    /**
     * Set the map profile. Checks if the map is GUI mapped before setting it.
     * 
     * @param mapProfile
     *            The map profile to set for the map.
     */
    void setProfile(IMapProfile mapProfile) throws MapModelInvalidInputException, MapModelInvalidOperationException;

    /** @return Layout map (if any). */
    IMap getLayoutMap();

    /**
     * Set the layout map. Checks if the source map is gui mapped before setting the layout map.
     * 
     * @param layoutMap
     *            Layout map to use.
     */
    void setLayoutMap(IMap layoutMap) throws MapModelInvalidInputException, MapModelInvalidOperationException;

    /** Set new layout map for loaded layout map. Does not check for valid GUI mapping. */
    void setLayoutMapImmediate(IMap layoutMap);

    /**
     * Checks if the map can use the layout map.
     * 
     * @param layoutMap
     *            Layout map to set.
     * @param bUpdateVisual
     *            Flag to update visual layout properties.
     * @return TRUE - all field items and the used sub group maps exist and are GUI mapped.
     */
    boolean validateLayoutMap(IMap layoutMap, boolean bUpdateVisual) throws MapModelInvalidInputException;

    /**
     * @return Generates and returns the source code of the map.
     */
    @Override
    String toSource();

    /** @return Used line size of the map. */
    int getUsedLineSize();

    /** @return Used page size of the map. */
    int getUsedPageSize();

    /**
     * KAPRI only.
     * 
     * @param type
     *            Map definition data type.
     * @return Definition data as list of strings.
     */
    IMapDataSection findDataSection(MapDataSection.DataType type);

    /**
     * Get Natural settings.
     * 
     * @return Decimal separator character.
     */
    @Override
    char getDecimalCharacter();

    /** Validate the called standard Help routine of a map. */
    boolean validateHelpRoutine(String helpRoutine) throws MapModelInvalidInputException;

    /** Validate the Natural code of a map or field. */
    boolean validateHelpParameters(String code, String helpRoutine, IMapDataSection mapDefineData) throws MapModelInvalidInputException;

    /**
     * KAPRI only.
     * 
     * @return A list containing all the definitions of the map data.
     * 
     *         When a HelpRoutine for a field is set, the appropriate data is added the data definitions of the map.
     */
    public List<IMapDataSection> getDataDefinitions();

    /** Reset buffer in case of partial map parsing. */
    void resetPartialMapSourceBuffer();

    /**
     * Add a line to the partial map source buffer after partial parsing.
     * 
     * @param buffer
     *            Map source line to be buffered.
     */
    void addPartialMapSourceBuffer(StringBuffer buffer);

    /** Get number of lines of map source which could not be parsed including. */
    int getPartialMapSourceBufferLineCount();

    /** Order fields alphabetically. */
    MapFieldNameComparator getMapFieldNameComparator();

    /** @return Names of the parsed define data. */
    List<String> getParsedDefineDataNames();
}
