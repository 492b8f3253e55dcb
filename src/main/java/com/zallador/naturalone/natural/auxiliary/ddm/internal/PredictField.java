/*
 * Keeps a field definition from Predict, plus an occurrence count and a flag for periodic groups.
 * Each overridden structural setter forwards to the matching Immediate method of Field instead of
 * calling the inherited setter, so the values are stored exactly as given. fromSource reads
 * nothing and returns false, and toSource returns getDefinition, so this class produces source
 * text but never parses it.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;

/**
 * A field definition read from Predict for a field of a DDM. It is not part of the DDM's field
 * list; its parent is the parent of the DDM field it describes. It has no DDM source lines of its
 * own: {@link #toSource()} gives its definition.
 */
public class PredictField extends Field implements IPredictField {

    private static final long serialVersionUID = 1L;

    /**
     * Plain stored values: setOccurrences accepts any int and neither setter fires a change event.
     */
    private int occurrences;
    private boolean generateOccurrencesForPeriodicGroup;

    @Override
    public int getOccurrences() {
        return occurrences;
    }

    @Override
    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    /**
     * @return true if the occurrences of the periodic group are written with its fields
     */
    public boolean isGenerateOccurrencesForPeriodicGroup() {
        return generateOccurrencesForPeriodicGroup;
    }

    public void setGenerateOccurrencesForPeriodicGroup(boolean generateOccurrencesForPeriodicGroup) {
        this.generateOccurrencesForPeriodicGroup = generateOccurrencesForPeriodicGroup;
    }

    /**
     * Predict also gives redefinitions ('R'), so any type is taken as it is.
     */
    @Override
    public void setType(char type) {
        // Every setter below uses the Immediate form, so type, level, descriptor, format, length
        // and precision are all stored without the inherited setter.
        setTypeImmediate(type);
    }

    @Override
    public void setLevel(int level) {
        setLevelImmediate(level);
    }

    @Override
    public void setDescriptor(char descriptor) {
        setDescriptorImmediate(descriptor);
    }

    /**
     * Format, length and precision are copied from the DDM field as they are.
     */
    @Override
    public void setFormat(char format) {
        setFormatImmediate(format);
    }

    @Override
    public void setLength(int length) {
        setLengthImmediate(length);
    }

    @Override
    public void setPrecision(int precision) {
        setPrecisionImmediate(precision);
    }

    /**
     * A Predict field is never read from a DDM source.
     * 
     * @return false
     */
    @Override
    public boolean fromSource(DDMSource ddmSource) throws DDMModelInvalidInputException {
        // Nothing is consumed from ddmSource.
        return false;
    }

    @Override
    public String toSource() {
        // The output is whatever getDefinition builds, not DDM field lines.
        return getDefinition();
    }
}
