/*
 * Stores one field as key and value attributes in the inherited data map. The seven table columns
 * go under fixed keys. Each additional line starting with HD=, EM=, TAG=, XPATH=, OCC= or FLAGS=
 * is stored under its own key. getFieldNames lists all thirteen possible keys in display order.
 */
package com.zallador.naturalone.natural.databrowser.model.ddm;

/**
 * Implementation of DDMField for XML DDM.
 */
public class TaminoDDMField extends DDMField {

    public static final String Tag = "Tag"; //$NON-NLS-1$
    public static final String XPath = "XPath"; //$NON-NLS-1$
    /** The occurrences of the element, from OCC=, e.g. 1:10. */
    public static final String ArrayRange = "Array Range"; //$NON-NLS-1$
    /** The flags, from FLAGS=, e.g. 3,5. */
    public static final String Flags = "Flags"; //$NON-NLS-1$

    private static final String[] fields = { Type, Level, Name, Format, Length, Descriptor, Remark, HD, EM, Tag, XPath,
            ArrayRange, Flags };

    /**
     * @param options
     *            type, level, name, format, length, descriptor and remark of a line
     * @param additionals
     *            additional values in the following lines
     */
    public TaminoDDMField(String[] options, String[] additionals) {
        // The level must be one or two digits, such as "1" or "02"; "100" or an empty level
        // throws.
        if (!options[1].matches("[0-9]{1,2}")) { //$NON-NLS-1$
            throw new IllegalArgumentException(Messages.TaminoDDMField_IllegalLevel + " " + options[1]); //$NON-NLS-1$
        }
        // An empty name throws; options must hold at least seven entries or the copy below fails.
        if (options[2].length() == 0) {
            throw new IllegalArgumentException(Messages.TaminoDDMField_IllegalName);
        }
        String[] keys = { Type, Level, Name, Format, Length, Descriptor, Remark };
        for (int i = 0; i < keys.length; i++) {
            // options[i] is stored under keys[i], so the parser's column order must match this
            // array.
            data.put(keys[i], options[i]);
        }
        String[][] tokens = { { "HD=", HD }, { "EM=", EM }, { "TAG=", Tag }, { "XPATH=", XPath }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                { "OCC=", ArrayRange }, { "FLAGS=", Flags } }; //$NON-NLS-1$ //$NON-NLS-2$
        for (String additional : additionals) {
            for (String[] token : tokens) {
                // The prefix match is case-sensitive and keeps only the text after the prefix, so
                // "OCC=1:10" stores "1:10". A repeated prefix overwrites the earlier value, and a
                // line with no known prefix is dropped.
                if (additional.startsWith(token[0])) {
                    data.put(token[1], additional.substring(token[0].length()));
                }
            }
        }
    }

    @Override
    public String[] getFieldNames() {
        // Returns a copy, so callers cannot change the shared static array.
        return fields.clone();
    }

    @Override
    public boolean isGroup() {
        return getAttribute(Type).equals("G"); //$NON-NLS-1$
    }

    @Override
    public boolean isMultible() {
        // A field counts as multiple when its type is M or it has an ArrayRange attribute from an
        // OCC= line.
        return getAttribute(Type).equals("M") || getAttribute(ArrayRange) != null; //$NON-NLS-1$
    }
}
