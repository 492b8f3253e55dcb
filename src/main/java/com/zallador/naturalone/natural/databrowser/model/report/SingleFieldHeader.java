package com.zallador.naturalone.natural.databrowser.model.report;

import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to represent the header of a single field (scalar variables)
 * 
 */
public class SingleFieldHeader extends ResultHeader {

    /**
     * Creates a header for a single field of the report.
     * 
     * @param name
     *            the name of the field on the report.
     * @param format
     *            a string representing the format of the field.
     */
    public SingleFieldHeader(String name, String format) {
        super(name, format);
    }

    @Override
    public List<SingleResultField> parse(InputStream in) throws ParseException {
        // A scalar takes exactly one field in the stream, so one read is made; the list is new on
        // each call and the inherited fields are not touched.
        List<SingleResultField> list = new ArrayList<SingleResultField>();
        list.add(SingleResultField.createFromStream(in));
        return list;
    }
}
