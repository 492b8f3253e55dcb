package com.zallador.naturalone.natural.databrowser.model.ddm;

import java.util.Hashtable;

/**
 * Implementation of DDMHeader for Adabas
 */
public class AdabasDDMHeader extends DDMHeader {

    private static final String[] fields = {  "DDM Name", "DB ID", "File", "Type" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    
    public static String[] getFieldNames() {
        // A copy is returned so callers cannot alter the shared name list.
        return fields.clone();
    }
    
    /**
     * Instantiates a new adabas ddm header.
     *
     * @param values field values
     */
    public AdabasDDMHeader(String[] values) {
        if (values == null || values.length != 4) {
            throw new IllegalArgumentException(Messages.AdabasDDMHeader_InputArrayIllegal);
        }

        data = new Hashtable<String, String>();

        // The input order is DB ID, File, DDM Name, Type, as built by AdabasDDMParser.parseHeader.
        // This differs from the order in fields.
        data.put("DDM Name", values[2]); //$NON-NLS-1$
        data.put("DB ID", values[0]); //$NON-NLS-1$
        data.put("File", values[1]); //$NON-NLS-1$
        data.put("Type", values[3]); //$NON-NLS-1$
    }

    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public String getField(String name) {
        return data.get(name);
    }

    @Override
    public String getName() {
        return getField("DDM Name"); //$NON-NLS-1$
    }
}
