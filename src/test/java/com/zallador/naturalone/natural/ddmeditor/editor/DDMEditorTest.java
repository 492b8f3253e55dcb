/*
 * Reads an Adabas DDM from source lines through DDMSourceManager, changes its NAME field through
 * DDMEditorOperation objects made by the editor's builder, and checks the result by writing the
 * model back to source. Undo runs in the reverse order of execution and restores the old value
 * each operation holds, while redo repeats only the operation it is called on. FieldFactory must
 * return a field class that matches the DDM's TYPE line, and null when there is no DDM.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlField;
import com.zallador.naturalone.natural.ddmeditor.editor.handlers.FieldFactory;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation.OperationCode;

import org.junit.jupiter.api.Test;

/**
 * The field edits of the DDM editor: a new field of the DDM's kind, and changes of a field that
 * can be undone and redone, seen in the DDM source.
 */
class DDMEditorTest {

    /**
     * Joining with the platform separator and splitting by it again gives sourceToModel one string
     * per source line, as a DDM read line by line would.
     */
    private static DDM read(String... lines) throws Exception {
        return DDMSourceManager.sourceToModel(String.join(String.format("%n"), lines).split(String.format("%n"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Field index 0 is PERSONNEL-ID and index 1 is NAME, an alphanumeric field of length 20, which
     * the edits below change.
     */
    private static DDM employees() throws Exception {
        return read("DB: 10 FILE: 11 - EMPLOYEES  DEFAULT SEQUENCE: AA", "TYPE: ADABAS", //$NON-NLS-1$ //$NON-NLS-2$
                "T L DB Name                              F Leng  S D Remark", //$NON-NLS-1$
                "- - -- --------------------------------  - ----  - - --------------------", //$NON-NLS-1$
                "  1 AA PERSONNEL-ID                      A    8    D", //$NON-NLS-1$
                "  1 AE NAME                              A   20    D"); //$NON-NLS-1$
    }

    @Test
    void fieldChangesAreUndoneAndRedone() throws Exception {
        DDM ddm = employees();
        Field name = (Field) ddm.getFields().get(1);

        // Each operation holds the old and the new value of one property, so execute can set the
        // new value and undo the old one; both operations act on the same Field object.
        DDMEditorOperation rename = new DDMEditorOperation.Builder(null, null, OperationCode.OP_CHANGE_NAME)
                .ddmField(name).oldString("NAME").newString("LAST-NAME").build(); //$NON-NLS-1$ //$NON-NLS-2$
        DDMEditorOperation length = new DDMEditorOperation.Builder(null, null, OperationCode.OP_CHANGE_LENGTH)
                .ddmField(name).oldInt(20).newInt(30).build();
        rename.execute(null, null);
        length.execute(null, null);
        String source = DDMSourceManager.modelToSource(ddm);
        // The name column has a fixed width, so a longer name still leaves format A and length 30
        // in their columns.
        assertTrue(source.contains("  1 AE LAST-NAME                         A   30    D"), source); //$NON-NLS-1$

        // Undone in reverse order of execution, the field goes back to NAME with length 20.
        length.undo(null, null);
        rename.undo(null, null);
        assertTrue(DDMSourceManager.modelToSource(ddm).contains("  1 AE NAME                              A   20    D")); //$NON-NLS-1$
        // Only the rename is redone, so the name changes again while the length stays at its
        // undone value of 20.
        rename.redo(null, null);
        assertEquals("LAST-NAME", name.getName()); //$NON-NLS-1$
        assertEquals(20, name.getLength());
    }

    @Test
    void insertedFieldIsOfTheKindOfTheDDM() throws Exception {
        DDM ddm = employees();
        FieldFactory factory = new FieldFactory();
        // The class follows the DDM's TYPE line: ADABAS gives AdabasField, SQL gives SqlField and
        // XML gives XmlField.
        Field field = factory.getInstance(ddm);
        assertTrue(field instanceof AdabasField);
        field.setName("CITY"); //$NON-NLS-1$
        // Index 1 puts CITY between PERSONNEL-ID and NAME, and NAME moves to index 2.
        ddm.addField(field, 1);
        assertEquals("CITY", ((Field) ddm.getFields().get(1)).getName()); //$NON-NLS-1$
        assertTrue(DDMSourceManager.modelToSource(ddm).contains("CITY")); //$NON-NLS-1$

        assertTrue(factory.getInstance(read("DB: 250 FILE: 3 - HR-EMP", "TYPE: SQL", //$NON-NLS-1$ //$NON-NLS-2$
                "T L DB Name                              F Leng  S D Remark", //$NON-NLS-1$
                "- - -- --------------------------------  - ----  - - --------------------", //$NON-NLS-1$
                "  1 AA EMPNO                             A   10    D")) instanceof SqlField); //$NON-NLS-1$
        assertTrue(factory.getInstance(read("DB: 9 FILE: 20 - EMPLOYEE-XML", "TYPE: XML", //$NON-NLS-1$ //$NON-NLS-2$
                "T L  Name                             F Leng       D Remark", //$NON-NLS-1$
                "- -- -------------------------------- - ---------- - ------------------------", //$NON-NLS-1$
                "   1 PERSONNEL-ID                     A 8          D")) instanceof XmlField); //$NON-NLS-1$
        assertNull(factory.getInstance(null));
    }
}
