/*
 * Contract for one DDM line, which is either a field or a comment. It covers the line's columns,
 * with setters that may throw DDMModelInvalidInputException, and its source text and data-area
 * definition. It also records the offset and lengths of the line's parts in the source, so that
 * isMatching can map a source range back to a column index.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

import java.util.List;

/**
 * A field (or comment line) of a DDM.
 */
public interface IField extends IPropertyAwareObject {

    char getType();

    void setType(char type) throws DDMModelInvalidInputException;

    int getLevel();

    void setLevel(int level) throws DDMModelInvalidInputException;

    String getName();

    void setName(String name) throws DDMModelInvalidInputException;

    char getFormat();

    void setFormat(char format) throws DDMModelInvalidInputException;

    int getLength();

    void setLength(int length) throws DDMModelInvalidInputException;

    int getPrecision();

    void setPrecision(int precision) throws DDMModelInvalidInputException;

    char getDescriptor();

    /**
     * A yes/no form of the descriptor, next to the raw character returned by getDescriptor.
     */
    boolean isDescriptor();

    void setDescriptor(char descriptor) throws DDMModelInvalidInputException;

    String getHeader();

    void setHeader(String header) throws DDMModelInvalidInputException;

    /**
     * Options are set from their source text; this interface has no getter for that text, only
     * getFormatOption on IAdabas2Field.
     */
    void setOptions(String options) throws DDMModelInvalidInputException;

    String getEditMask();

    void setEditMask(String editMask) throws DDMModelInvalidInputException;

    String getRemarks();

    void setRemarks(String remarks) throws DDMModelInvalidInputException;

    /**
     * @return the field definition as written in a Natural data area
     */
    String getDefinition();

    /**
     * @return the base field definition, or null for comments and redefinitions
     */
    String getDDMBaseFieldDefinition();

    /**
     * @return all fields of the DDM this field belongs to, or null
     */
    List<IField> getFields();

    /**
     * @return the DDM this field belongs to, or null
     */
    IDDM getDDM();

    boolean isComment();

    boolean isDynamic();

    /**
     * @return the source lines of the field
     */
    String toSource();

    /**
     * @return the index of the DDM column that the source range start..end falls in, or -1
     */
    int isMatching(int start, int end, int[] columns);

    /**
     * The offset and the lengths below record where this field's parts lie in the source text.
     */
    void setStartOffsetOfLine(int offset);

    int getStartOffsetOfLine();

    void setLineLength(int lineLength);

    int getLineLength();

    /**
     * Separate lengths are kept for the HD, EM, format option and LeDy parts of the field's
     * source.
     */
    void setLineLengthHD(int length);

    int getLineLengthHD();

    void setLineLengthEM(int length);

    int getLineLengthEM();

    boolean isEM1st();

    void setEMfst(boolean state);

    void setLineLengthFormatOption(int length);

    int getLineLengthFormatOption();

    void setLineLengthLeDy(int length);

    int getLineLengthLeDy();
}
