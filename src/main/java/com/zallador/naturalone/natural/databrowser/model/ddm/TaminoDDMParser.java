/*
 * Finds the line starting with "- -", then reads field lines until the first blank line or the
 * end, skipping lines that begin with *. Lines indented by seven blanks are gathered as
 * additionals of the field above. Each field line is cut into fixed-width columns by parseLine.
 * The header is read as an Adabas header.
 */
package com.zallador.naturalone.natural.databrowser.model.ddm;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for XML DDM. The field table follows the line of dashes; its columns are type,
 * level, name, format, length, descriptor and remark, and additional values follow on indented
 * lines.
 */
public class TaminoDDMParser extends DDMParser {

    /** widths of the columns, separated by one blank each */
    private static final int[] sections = { 1, 2, 32, 1, 10, 1, 24 };

    /**
     * Parses the DDM fields.
     *
     * @param lines the lines
     * @return ddm fields
     */
    public static DDMField[] parseDDM(String[] lines) {
        int index = 0;
        while (index < lines.length && !lines[index].startsWith("- -")) { //$NON-NLS-1$
            index++;
        }
        // A missing dash line, or a dash line that is the last line, leaves no field lines and
        // throws IllegalArgumentException with no message.
        if (index >= lines.length - 1) {
            throw new IllegalArgumentException();
        }
        List<DDMField> fields = new ArrayList<DDMField>();
        for (int i = index + 1; i < lines.length && lines[i].trim().length() > 0; i++) {
            if (lines[i].startsWith("*")) { //$NON-NLS-1$
                continue;
            }
            String[] options = parseLine(lines[i]);
            List<String> additionals = new ArrayList<String>();
            // The lookahead advances i past the indented lines, so the outer loop resumes after
            // them and never parses one as a field.
            while (i + 1 < lines.length && lines[i + 1].startsWith("       ")) { //$NON-NLS-1$
                additionals.add(lines[++i].trim());
            }
            fields.add(new TaminoDDMField(options, additionals.toArray(new String[0])));
        }
        return fields.toArray(new DDMField[0]);
    }

    /**
     * Parses XML DDM header.
     *
     * @param lines the lines
     * @return ddm header
     * @throws DDMParseException if the parsing fails
     */
    public static DDMHeader parseHeader(String[] lines) throws DDMParseException {
        return AdabasDDMParser.parseHeader(lines);
    }

    private static String[] parseLine(String line) {
        String[] options = new String[sections.length];
        int offset = 0;
        for (int s = 0; s < sections.length; s++) {
            // With a blank between columns, the starts are 0, 2, 5, 38, 40, 51 and 53; a short
            // line is clamped, so missing columns become empty strings.
            int start = Math.min(offset, line.length());
            // The last column runs to the end of the line, so a remark longer than 24 characters
            // is kept whole.
            int end = s == sections.length - 1 ? line.length() : Math.min(offset + sections[s], line.length());
            options[s] = line.substring(start, end).trim();
            offset += sections[s] + 1;
        }
        return options;
    }
}
