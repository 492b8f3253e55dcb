/*
 * Delegates all parsing to AdabasDDMParser. It then turns each resulting field into an SQLDDMField
 * so callers get isIndicator.
 */
package com.zallador.naturalone.natural.databrowser.model.ddm;

/**
 * Parser for SQL DDM: its header and field lines are laid out as those of an Adabas DDM.
 */
public class SQLDDMParser extends DDMParser {

    /**
     * Parses the DDM fields.
     *
     * @param lines the lines
     * @return ddm fields
     */
    public static DDMField[] parseDDM(String[] lines) {
        DDMField[] fields = AdabasDDMParser.parseDDM(lines);
        DDMField[] sqlFields = new DDMField[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Built from nine empty options and no additionals; its real attributes arrive in the
            // next step.
            SQLDDMField field = new SQLDDMField(new String[] { "", "", "", "", "", "", "", "", "" }, new String[0]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
            // Copies every attribute of the parsed field into the new one, overwriting any key the
            // constructor set.
            field.data.putAll(fields[i].data);
            sqlFields[i] = field;
        }
        return sqlFields;
    }

    /**
     * Parses SQL DDM header.
     *
     * @param lines the lines
     * @return ddm header
     * @throws DDMParseException if the parsing fails
     */
    public static DDMHeader parseHeader(String[] lines) throws DDMParseException {
        // The header needs no conversion, so the Adabas result is returned unchanged.
        return AdabasDDMParser.parseHeader(lines);
    }
}
