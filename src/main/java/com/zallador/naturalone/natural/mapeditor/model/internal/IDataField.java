package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.parser.external.EFormat;

import java.util.List;

/**
 * DataField object.
 */
public interface IDataField extends IField
{
    /** Must only be used with a MapData object by calling setData(). */
    @Override
    void setParent(IHierarchyObject parent) throws MapModelInvalidInputException;

    /** @return Name of the field in the map editor. */
    String getName();

    /** Set name. */
    void setName(String name) throws MapModelInvalidInputException;

    /** Validate name. */
    boolean validateName(String name) throws MapModelInvalidInputException;

    /** @return Type of data field. */
    DataField.DataFieldType getType();

    /** @return Format of field. */
    EFormat getFormat();

    /** Set format. */
    void setFormat(EFormat format) throws MapModelInvalidInputException;

    /** @return Field length. */
    int getLength();

    /** Set map field element width. */
    void setLength(int length) throws MapModelInvalidInputException;

    /** Validate map field element width. */
    boolean validateLength(int length) throws MapModelInvalidInputException;

    /** Set length immediate. */
    void setLengthImmediate(int length);

    /** For STX fields with array elements such as main arrays in KSPA. */
    void setLength(int absRow, int length) throws MapModelInvalidInputException;

    /** Validate field length. */
    boolean validateLength(int nl, int length) throws MapModelInvalidInputException;

    /** @return Attribute byte display length. */
    int getDl();

    /** Set attribute byte display length. */
    void setDl(int dl) throws MapModelInvalidInputException;

    /** Validate Attribute byte display length. */
    boolean validateDl(int atrLength) throws MapModelInvalidInputException;

    /** @return Attribute byte length. */
    int getAl();

    /** Set attribute byte length. */
    void setAl(int al) throws MapModelInvalidInputException;

    /** Validate attribute byte length. */
    boolean validateAl(int al) throws MapModelInvalidInputException;

    /** @return Field display length. */
    int getFl();

    /** Set field display length. */
    void setFl(int fl) throws MapModelInvalidInputException;

    /** Validate field display length. */
    boolean validateFl(int fl) throws MapModelInvalidInputException;

    /** @return Field attributes. */
    IFieldAttributes getAttributes();

    /** Set field attributes. */
    void setAttributes(IFieldAttributes filedAttributes);

    /** @return Precision. */
    int getPrecision();

    /** Set precision. */
    void setPrecision(int precision) throws MapModelInvalidInputException;

    /** Validate precision. */
    boolean validatePrecision(int precision) throws MapModelInvalidInputException;

    /** @return Array occurrences. */
    int getNl();

    /** Set array occurrences. */
    void setNl(int nl) throws MapModelInvalidInputException;

    /** Validate array occurrences (n1). */
    boolean validateNl(int nl) throws MapModelInvalidInputException;

    /** Set array occurrence in absolute row index. */
    void setNl(int nl, int absRow) throws MapModelInvalidInputException;

    /** Validate array occurrences (n1). */
    boolean validateNl(int nl, int absRow) throws MapModelInvalidInputException;

    /** @return TRUE - preserve sign. */
    boolean isSg();

    /** Set indicator to preserve sign. */
    void setSg(boolean sg) throws MapModelInvalidInputException;

    /** Validate indicator to preserve sign. */
    boolean validateSg(boolean sg) throws MapModelInvalidInputException;

    /** @return Presentation mode. */
    char getPm();

    /** Set presentation mode. */
    void setPm(char pm) throws MapModelInvalidInputException;

    /** Validate presentation mode. */
    boolean validatePm(char pm) throws MapModelInvalidInputException;

    /** @return Color definition. */
    IColorDefinition getCd();

    /** Set color definition. */
    void setCd(IColorDefinition cd);

    /**
     * @return Value(s) to (initially) be placed in the field of the map.
     */
    String getCv();

    /** Set field initial value. */
    void setCv(String cv) throws MapModelInvalidInputException;

    /** Validate initial value. */
    boolean validateCv(String cv) throws MapModelInvalidInputException;

    /** @return Date pattern. */
    String getDy();

    /** Set date pattern. */
    void setDy(String dy) throws MapModelInvalidInputException;

    /** Validate date pattern. */
    boolean validateDy(String dy) throws MapModelInvalidInputException;

    /** @return Edit mask (left justified). */
    String getEm();

    /** Set edit mask. */
    void setEm(String em) throws MapModelInvalidInputException;

    /** Validate edit mask. */
    boolean validateEm(String em) throws MapModelInvalidInputException;

    /** @return Help routine. */
    String getHelpRoutine();

    /** Set help routine. */
    void setHelpRoutine(String helpRoutine) throws MapModelInvalidInputException;

    /** Validate help routine. */
    boolean validateHelpRoutine(String helpRoutine) throws MapModelInvalidInputException;

    /** @return Help parameters. */
    String getHelpParameters();

    /** Set help parameters. */
    void setHelpParameters(String helpParameters) throws MapModelInvalidInputException;

    /**
     * Validate help parameters. For future usage with {@link IHelpRuntimeVariable}.
     * 
     * @param data
     *            Help dataarea for runtime variables.
     */

    boolean validateHelpParameters(String helpParameters, IMapDataSection data) throws MapModelInvalidInputException;

    /**
     * Validate help parameters.
     */
    boolean validateHelpParameters(String helpParameters) throws MapModelInvalidInputException;

    /** @return Field. */
    IDataField getField();

    /**
     * Checks if the given format is valid for the data field as well as for all its enclosed or associated objects.
     * 
     * @param format
     *            The format to check.
     * @return TRUE - format is valid.
     */
    boolean validateFormat(EFormat format) throws MapModelInvalidInputException;

    /**
     * @return TRUE - is this object a dynamic (GUI mapped) field?
     */
    @Override
    boolean isGUIField();

    /**
     * Edit control mode.
     * <p>
     * Determines how to handle characters in the field which are outside of the defined range when processing input (from map/to program), especially for
     * numeric STX fields.
     * </p>
     * 
     * @return (S)Substitute character (F)Fail with error (B)Substitute whole datafield N/A to non numeric STX fields.
     */
    char getDf();

    /**
     * Character to substitute invalid input. See {@link #getDf()}.
     * <p>
     * Supported by STX only.
     * </p>
     */
    void setDf(char df) throws MapModelInvalidInputException;

    /**
     * Validate edit control mode.
     * 
     * @return TRUE - df is valid.
     */
    boolean validateDf(char df) throws MapModelInvalidInputException;

    /**
     * Return precision of array field columns
     * 
     */
    int getNl_dp();

    /**
     * Set precision of array field columns
     * 
     */
    void setNl_dp(int nl_dp) throws MapModelInvalidInputException;

    /**
     * Validate precision of array field columns
     * 
     * @return TRUE - nl_dp is valid
     */
    boolean validateNl_dp(int nl_dp) throws MapModelInvalidInputException;

    /**
     * @return List of validation rules for the data field.
     */
    IRuleList getRuleList();

    /**
     * @return List of validation rules for the data field.
     */
    List<IRule> getRules();

    /**
     * Find a rule of the field using its CV field number and return the rule object.
     * 
     * @param fieldNumber
     *            The rule field number to find. 1-character index as Integer.
     * @return The rule object that contains the given field number or NULL, if not found.
     */
    IRule findRule(int fieldNumber);

    /**
     * Add a validation rule to the data field.
     * 
     * @param rule
     *            The rule object to add. Valid rule objects are all different after assignment of a new index number and valid values to all other properties.
     * @return TRUE - if the rule was added.
     */
    boolean add(IRule rule) throws MapModelInvalidInputException;

    /** Remove a rule from the rules list of the data field. */
    boolean remove(IRule rule);

    /**
     * @return TRUE - if the data field has children.
     */
    @Override
    boolean hasChildren();

    /**
     * @return List of child elements of the data field. (The validation rule list is not a 'DataField' child.)
     */
    @Override
    List<IHierarchyObject> getChildren();

    /**
     * Check two data fields for logical congruency without taking the names of them into account.
     */
    boolean isEqual(IDataField field);

    /**
     * @return A value identifying the number of usages of the MapField in other maps.
     */
    int getUseCount();

    /**
     * Set width for multi-dimensional arrays in STX.
     */
    @Override
    void setWidth(int width) throws MapModelInvalidInputException;

    /**
     * Is padding with zeroes enabled?
     */
    boolean isZp();

    /**
     * Padding with zeroes.
     */
    void setZp(boolean isZp);

    /**
     * Get number of values of corresponding constant.
     */
    int getCvDimensions();
}
