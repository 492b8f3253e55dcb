package com.zallador.naturalone.natural.databrowser.model.ddm;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parser for Adabas DDM
 */
public class AdabasDDMParser extends DDMParser {

    final static int Line_Type_Komment = 0;
    final static int Line_Type_Additional = 1;
    final static int Line_Type_Field = 2;
    final static int Line_Type_End = 3;
    final static int Line_Type_EM = 4;
    final static int Line_Type_Empty = 5;
    /**
     * This has the same value, 4, as Line_Type_EM, so a check for one also matches the other.
     */
    final static int Line_Type_Couplinginstruction = 4;

    /**
     * Returns line type.
     *
     * @param line the line
     * @return line type
     */
    private static int getLineType(String line) {
        // The end marker starts with an asterisk too, so it is tested before comments.
        if (line.startsWith("******DDM OUTPUT TERMINATED******")) {
            return Line_Type_End;
        }
        if (line.startsWith("*")) {
            return Line_Type_Komment;
        }
        // This must come before the seven-space check, because a blank line of spaces would
        // otherwise be taken as an additional line. The empty string also matches here.
        if (line.matches(" *")) {
            return Line_Type_Empty;
        }
        // A line with seven leading spaces continues the field on the line before it.
        if (line.startsWith("       ")) {
            return Line_Type_Additional;
        }
        if (line.startsWith("  Coupled")) {
            return Line_Type_Couplinginstruction;
        }
        return Line_Type_Field;
    }
    
    /**
     * Parses the DDM fields.
     *
     * @param lines the lines
     * @return ddm fields
     */
    public static DDMField[] parseDDM(String[] lines) {
        int index = 0;
        // Finds the "- -" separator line. The field table starts on the line after it, so a
        // missing separator or one on the last line throws.
        while (index < lines.length && (!lines[index].startsWith("- -"))) {
            index++;
        }
        if (index >= lines.length - 1) {
            throw new IllegalArgumentException();
        }
        return AdabasDDMParser.parseFieldTable(lines, index);
    }
    
    /**
     * Parses the field table.
     *
     * @param lines the lines
     * @param startindex start index
     * @return fields of the table
     */
    private static DDMField[] parseFieldTable(String[] lines, int startindex) {
        if (lines == null || lines.length < 1) {
            throw new IllegalArgumentException();
        }
        ArrayList<DDMField> fields = new ArrayList<DDMField>();
        
        // Parsing stops at the end marker, a blank line or the end of input. Comment and coupling
        // lines are skipped.
        for (int i = startindex + 1; (i < lines.length) && (getLineType(lines[i]) != Line_Type_End) && getLineType(lines[i]) != Line_Type_Empty; i++) {
            if (getLineType(lines[i]) != Line_Type_Komment && getLineType(lines[i]) != Line_Type_Couplinginstruction) {
                String[] fieldoptions = parseLine(lines[i]);
                int counter = 0;
                // Counts the continuation lines that follow, then i skips past them so they are
                // not parsed as fields.
                while (lines.length > (i + counter + 1) && (getLineType(lines[i + counter + 1]) == Line_Type_Additional)) {
                    counter++;
                }
                String[] additions = new String[counter];
                for (int x = 1; x < counter + 1; x++) {
                    // Column 3, the 32-character name column, holds entries such as HD= or EM= on
                    // continuation lines.
                    additions[x - 1] = parseLine(lines[i + x])[3];
                }
                i += counter;
                fields.add(new AdabasDDMField(fieldoptions, additions));
            }
        }

        return fields.toArray(new DDMField[0]);
    }

    /**
     * Parses Adabas DDM header.
     *
     * @param lines the lines
     * @return ddm header
     * @throws DDMParseException if the parsing fails
     */
    public static DDMHeader parseHeader(String[] lines) throws DDMParseException {
        // For example, "DB: 10 FILE: 20  - EMPLOYEES" splits into "", "10", "20" and "EMPLOYEES".
        // Element 0 is the text before "DB:".
        String[] line0 = lines[0].split(" *DB: *| *FILE: *| +- *| +"); //$NON-NLS-1$
        return new AdabasDDMHeader(new String[] { line0[1], line0[2], line0[3], getType(lines) });
    }

    /**
     * Parses a line of Fields.
     *
     * @param line definied line
     * @return field values
     */
    private static String[] parseLine(String line) {
        int offset = 0;
        String[] fieldoptions = new String[sections.length];
        Arrays.fill(fieldoptions, ""); //$NON-NLS-1$
        int end;
        // Columns are fixed width with one separator after each, plus one more after columns 3 and
        // 5. The start offsets are 0, 2, 4, 7, 41, 43, 49, 51 and 53.
        for (int s = 0; s < sections.length; s++) {
            // Columns past the end of a short line stay "", and the last column read is cut off at
            // the line's end.
            if (offset > line.length() - 1) {
                break;
            }
            end = (offset + sections[s] < line.length()) ? offset + sections[s] : line.length();
            fieldoptions[s] = line.substring(offset, end).trim();
            offset += sections[s] + 1;
            if (s == 3 || s == 5) {
                offset++;
            }
        }
        return fieldoptions;
    }

    /**
     * There are nine widths, one for each column AdabasDDMField requires, in the same order.
     */
    private static final int[] sections = { 1, 1, 2, 32, 1, 4, 1, 1, 24 };

}
