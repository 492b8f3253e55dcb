/*
 * Models a VSAM DDM with a VsamHeader linked back to it as parent, and lists the field names that
 * VsamField.setRedefinitionOfField accepts as redefinition targets.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;

import java.util.ArrayList;
import java.util.List;

/**
 * A DDM of a VSAM file.
 */
public class VsamDDM extends DDM {

    private static final long serialVersionUID = 1L;

    private final VsamHeader header = new VsamHeader();

    public VsamDDM() {
        header.setParent(this);
    }

    @Override
    public VsamHeader getHeader() {
        return header;
    }

    /**
     * @return the names of the fields that a field may redefine: all fields that are no comments
     *         and no groups
     */
    public List<String> getRedefineNames() {
        List<String> names = new ArrayList<String>();
        for (IField field : getFields()) {
            // Comments, groups and periodic groups are left out; all other fields, multiple-value
            // fields included, stay in field order, and duplicate names are kept.
            if (!field.isComment() && field.getType() != Field.TYPE_GROUP && field.getType() != Field.TYPE_PERIODIC) {
                names.add(field.getName());
            }
        }
        return names;
    }
}
