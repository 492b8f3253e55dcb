/*
 * Adds a mapped name to a field option and turns the option into one byte row of a server request.
 * The row carries the mapped name, the three lower occurrence bounds, format, length, an edit mask
 * chosen by emtype and the three upper bounds. Its fields are separated by
 * RequestHeader.COLUMN_SEPARATOR and it ends with ROW_SEPARATOR.
 */
package com.zallador.naturalone.natural.databrowser.model.template;

import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.RequestHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GeneralFieldOption extends FieldOption {
    private static final long serialVersionUID = 1L;
    public static final String mappedNameKey = "Mapped Name";
    public static final String generalFieldType = "#";
    public static final String generalFieldStatus = "General Field Status";
    public static final String generalFieldStatus_Default = "D";
    public static final String generalFieldStatus_Used = "U";

    public GeneralFieldOption(String name) {
        super(name);
        // The mapped name starts equal to the field name and is written directly, without
        // notification.
        values.put(mappedNameKey, name);
    }

    public String getGeneralFieldStatus() {
        return getValue(generalFieldStatus);
    }

    /**
     * Format and length must be set, as setFieldValues does, because getBytes is called on them.
     * getBytes uses the platform default charset.
     */
    public byte[] toRequestGeneralField(String emtype) {
        String occurrence[][] = occurrences;
        // Pads or trims to exactly three rows; missing rows become {"0","0"}, and null bounds are
        // later written as "0". Example: one row {"1","5"} yields name, 1, 0, 0, format, length,
        // mask, 5, 0, 0.
        if (occurrence == null || occurrence.length != FieldOption.max_occurencelevel) {
            String tmp[][] = new String[FieldOption.max_occurencelevel][2];
            for (int i = 0; i < FieldOption.max_occurencelevel; i++)
                if (occurrence != null && i < occurrence.length)
                    tmp[i] = occurrence[i];
                else
                    tmp[i] = new String[]{"0", "0"};
            occurrence = tmp;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try {
            buffer.write(getValue(mappedNameKey).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[0][0] == null ? "0".getBytes() : occurrence[0][0].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[1][0] == null ? "0".getBytes() : occurrence[1][0].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[2][0] == null ? "0".getBytes() : occurrence[2][0].getBytes());

            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(getValue(formatKey).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(getValue(lengthKey).getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            // "None" leaves the mask column empty. "User defined" writes the user mask if set.
            // "DDM defined" writes the DDM mask. "User or DDM defined" writes the user mask, or
            // the DDM mask when no user mask exists.
            if (!emtype.equals("None")) {
                if ((emtype.equals("User defined") || emtype.equals("User or DDM defined"))
                    && (getValue(userdefinededitmaskKey) != null)) {
                    buffer.write(getValue(userdefinededitmaskKey).getBytes());
                }
                if ((emtype.equals("DDM defined") || (emtype.equals("User or DDM defined") &&
                    getValue(userdefinededitmaskKey) == null))
                    && (values.get(editmaskKey) != null)) {
                    buffer.write(values.get(editmaskKey).getBytes());
                }
            }
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[0][1] == null ? "0".getBytes() : occurrence[0][1].getBytes());
            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[1][1] == null ? "0".getBytes() : occurrence[1][1].getBytes());

            buffer.write(RequestHeader.COLUMN_SEPARATOR);
            buffer.write(occurrence[2][1] == null ? "0".getBytes() : occurrence[2][1].getBytes());

            buffer.write(RequestHeader.ROW_SEPARATOR);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (buffer.toByteArray());
    }
}
