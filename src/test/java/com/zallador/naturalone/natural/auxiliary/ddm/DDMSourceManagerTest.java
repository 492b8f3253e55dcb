/*
 * Feeds DDM sources of each type through DDMSourceManager.sourceToModel and modelToSource and
 * checks the resulting model: header values, the field list, parent links and the attributes
 * carried by indented continuation lines under a field. roundTrip is the common path: it parses,
 * writes, parses the written text and writes again, and returns the model of the second parse, so
 * every assertion checks what survives writing. The remaining tests cover a rejected field line,
 * defaults given to a field added in code, modification events raised by a field change, and name
 * checks made through the model's INaturalDDMParser.
 */
package com.zallador.naturalone.natural.auxiliary.ddm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasHeader;
import com.zallador.naturalone.natural.auxiliary.ddm.external.FormatOption;
import com.zallador.naturalone.natural.auxiliary.ddm.external.SQLType;
import com.zallador.naturalone.natural.auxiliary.ddm.external.VSAMType;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Adabas2Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.CommandDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Dl1DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.ProcessDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamFileInfo;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamHeader;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlHeader;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.INaturalDDMParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reads DDM sources of each kind into the model and writes them back.
 */
class DDMSourceManagerTest {

    /**
     * The two title lines are joined by the platform separator, so TITLES is one string that
     * lines() splits back into two source lines.
     */
    private static final String TITLES = String.format("%s%n%s", "T L DB Name                              F Leng  S D Remark", //$NON-NLS-1$
            "- - -- --------------------------------  - ----  - - --------------------"); //$NON-NLS-1$

    /**
     * Joins the arguments with the platform line separator and splits again, which turns an
     * argument holding embedded separators, such as TITLES, into separate array entries; the
     * result is the line array sourceToModel takes.
     */
    private static String[] lines(String... lines) {
        return String.join(String.format("%n"), lines).split(String.format("%n")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** reads, writes, reads the written source again and checks that it is written the same */
    private static DDM roundTrip(String[] source) throws DDMModelInvalidInputException {
        DDM ddm = DDMSourceManager.sourceToModel(source);
        String written = DDMSourceManager.modelToSource(ddm);
        // The written text is split with the same platform separator so that each source line
        // becomes one array entry again.
        DDM again = DDMSourceManager.sourceToModel(written.split(String.format("%n"))); //$NON-NLS-1$
        // Only the two written texts are compared; the first model is not compared field by field,
        // so anything lost on the first write is caught only by the caller's assertions on the
        // returned model.
        assertEquals(written, DDMSourceManager.modelToSource(again));
        return again;
    }

    @Test
    void adabasDDMIsReadAndWrittenBack() throws Exception {
        // The "Coupled by" line becomes a file coupling rather than a field, the indented "HD="
        // line sets the header of the field above it, and the "*" lines after S1 are its source
        // fields.
        DDM ddm = roundTrip(lines("DB: 10 FILE: 11 - EMPLOYEES  DEFAULT SEQUENCE: AA", //$NON-NLS-1$
                "TYPE: ADABAS", //$NON-NLS-1$
                TITLES,
                "Coupled by Field AA to Field AB of File 12 VEHICLES", //$NON-NLS-1$
                "  1 AA PERSONNEL-ID                      A    8    D", //$NON-NLS-1$
                "       HD=PERSONNEL/ID", //$NON-NLS-1$
                "G 1 AB FULL-NAME", //$NON-NLS-1$
                "  2 AC FIRST-NAME                        A   20  N", //$NON-NLS-1$
                "  2 AE NAME                              A   20    D", //$NON-NLS-1$
                "*      COMMENT LINE", //$NON-NLS-1$
                "M 1 AZ LANG                              A    3  N D", //$NON-NLS-1$
                "  1 AS SALARY                            P  9.2  N", //$NON-NLS-1$
                "  1 S1 DEPT-NAME                         A   14  N S", //$NON-NLS-1$
                "*      -------- SOURCE FIELD(S) -------", //$NON-NLS-1$
                "*      AE(1-10)", //$NON-NLS-1$
                "*      AZ(1-4)")); //$NON-NLS-1$

        assertTrue(ddm instanceof AdabasDDM);
        AdabasHeader header = (AdabasHeader) ddm.getHeader();
        assertEquals(DDMType.TYPE_ADABAS, header.getType());
        assertEquals("EMPLOYEES", header.getName()); //$NON-NLS-1$
        assertEquals(10, header.getDbid());
        assertEquals(11, header.getFnr());
        assertEquals("AA", header.getDefaultSequence()); //$NON-NLS-1$
        assertEquals("VEHICLES", ((AdabasDDM) ddm).getFileCouplings().get(0).getFileName()); //$NON-NLS-1$
        assertEquals(12, ((AdabasDDM) ddm).getFileCouplings().get(0).getFileNumber());
        // Eight entries: the seven field lines plus the "* COMMENT LINE" line, which takes index 4
        // and so moves SALARY to 6 and S1 to 7; the source-field lines are not counted.
        assertEquals(8, ddm.getFields().size());
        AdabasField id = (AdabasField) ddm.getFields().get(0);
        assertEquals("PERSONNEL/ID", id.getHeader()); //$NON-NLS-1$
        assertEquals('D', id.getDescriptor());
        AdabasField firstName = (AdabasField) ddm.getFields().get(2);
        // FIRST-NAME at level 2 is linked to the level 1 group FULL-NAME that precedes it.
        assertEquals(ddm.getFields().get(1), firstName.getParent());
        assertEquals(2, firstName.getLevel());
        AdabasField salary = (AdabasField) ddm.getFields().get(6);
        // The length "9.2" splits at the point into length 9 and precision 2.
        assertEquals(9, salary.getLength());
        assertEquals(2, salary.getPrecision());
        AdabasField superDescriptor = (AdabasField) ddm.getFields().get(7);
        assertEquals(2, superDescriptor.getSubSuperDescriptors().size());
        // "AE(1-10)" gives a range ending at 10 for the first of the two source fields.
        assertEquals(10, superDescriptor.getSubSuperDescriptors().get(0).getEnd());
    }

    @Test
    void adabasDDMWithLargeFieldsIsReadAndWrittenBack() throws Exception {
        // These field lines carry no length; "LE=1000" supplies it and "OPTIONS=LA" the format
        // option, while "DY" marks the second field dynamic, and both fields come back as
        // Adabas2Field.
        DDM ddm = roundTrip(lines("DB: 10 FILE: 12 - DOCUMENTS", "TYPE: ADABAS", TITLES, //$NON-NLS-1$ //$NON-NLS-2$
                "  1 AA TEXT                              A       N", //$NON-NLS-1$
                "       LE=1000", //$NON-NLS-1$
                "       OPTIONS=LA", //$NON-NLS-1$
                "  1 AB DOCUMENT                          A       N", //$NON-NLS-1$
                "       DY")); //$NON-NLS-1$

        Adabas2Field text = (Adabas2Field) ddm.getFields().get(0);
        assertEquals(1000, text.getLength());
        assertEquals(FormatOption.FORMAT_OPTION_LA, text.getFormatOption());
        assertTrue(((Adabas2Field) ddm.getFields().get(1)).isDynamic());
    }

    @Test
    void sqlDDMIsReadAndWrittenBack() throws Exception {
        // In the SQL DDM the "DY" and "SQLTYPE=" lines both belong to NOTES, which has no length
        // of its own; the next field line starts a new field again.
        DDM ddm = roundTrip(lines("DB: 250 FILE: 3 - HR-EMP", "TYPE: SQL", TITLES, //$NON-NLS-1$ //$NON-NLS-2$
                "  1 AA EMPNO                             A   10    D", //$NON-NLS-1$
                "  1 AB NOTES                             A", //$NON-NLS-1$
                "       DY", //$NON-NLS-1$
                "       SQLTYPE=VARCHAR", //$NON-NLS-1$
                "  1 AC NAME                              A   20")); //$NON-NLS-1$

        assertEquals(DDMType.TYPE_SQL, ddm.getHeader().getType());
        assertEquals("HR-EMP", ddm.getHeader().getName()); //$NON-NLS-1$
        assertEquals(3, ddm.getFields().size());
        SqlField notes = (SqlField) ddm.getFields().get(1);
        assertTrue(notes.isDynamic());
        assertEquals(SQLType.SQL_TYPE_VARCHAR, notes.getSqlType());
        assertEquals(20, ddm.getFields().get(2).getLength());
    }

    @Test
    void vsamDDMIsReadAndWrittenBack() throws Exception {
        // The header lines between TYPE and the titles fill the VsamFileInfo; "LOGICAL FILE: 3"
        // both marks the DDM logical and sets the logical file number.
        DDM ddm = roundTrip(lines("DB: 0 FILE: 5 - EMPLOYEES-VSAM", "TYPE: VSAM", //$NON-NLS-1$ //$NON-NLS-2$
                "VSAM NAME: EMPLOY", "PREFIX: EM", "ORGANISATION: KSDS", "ZONES: F", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "COMPRESSED: YES", "EXTENDED: NO", "LOGICAL FILE: 3", TITLES, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "  1 AA PERSONNEL-ID                      A    8    P", //$NON-NLS-1$
                "       REDEF=NAME", //$NON-NLS-1$
                "       OFFSET=2", //$NON-NLS-1$
                "  1 AB NAME                              A   20    A", //$NON-NLS-1$
                "       HD=NAME", //$NON-NLS-1$
                "       AI=EMPAIX1", //$NON-NLS-1$
                "       FLAGS=UPGRADE UNIQUE", //$NON-NLS-1$
                "M 1 AC LANG                              A    3", //$NON-NLS-1$
                "       MAXOCC=10", //$NON-NLS-1$
                "  1 AD NAME-KEY                          A   22    S", //$NON-NLS-1$
                "*      -------- SOURCE FIELD(S) -------", //$NON-NLS-1$
                "*      AB(1-20)", //$NON-NLS-1$
                "       AI=EMPAIX2")); //$NON-NLS-1$

        VsamFileInfo fileInfo = ((VsamHeader) ddm.getHeader()).getVsamFileInfo();
        assertEquals("EMPLOY", fileInfo.getName()); //$NON-NLS-1$
        assertEquals(VSAMType.VSAM_TYPE_KSDS, fileInfo.getType());
        assertTrue(fileInfo.isCompressed() && fileInfo.isLogicalDDM());
        assertEquals(3, fileInfo.getLogicalFileNumber());
        VsamField key = (VsamField) ddm.getFields().get(0);
        assertEquals("NAME", key.getRedefinitionOfField()); //$NON-NLS-1$
        assertEquals(2, key.getRedefinitionOffset());
        // The 'P' in the descriptor column of PERSONNEL-ID is what makes it a primary or alternate
        // superdescriptor.
        assertTrue(key.isPrimaryOrAlternateSuperdescriptor());
        VsamField name = (VsamField) ddm.getFields().get(1);
        assertEquals("EMPAIX1", name.getAlternateIndexName()); //$NON-NLS-1$
        assertEquals("NAME", name.getHeader()); //$NON-NLS-1$
        // Only the flags named in "FLAGS=" are set, so sort stays false.
        assertTrue(name.isFlagUpgrade() && name.isFlagUnique() && !name.isFlagSort());
        assertEquals(10, ((VsamField) ddm.getFields().get(2)).getMaxOccurrence());
        // NAME-KEY is the fourth field because the source-field lines do not count as fields, and
        // the "AI=" line that follows them still belongs to NAME-KEY.
        VsamField superDescriptor = (VsamField) ddm.getFields().get(3);
        assertEquals("AB", superDescriptor.getSubSuperDescriptors().get(0).getName()); //$NON-NLS-1$
        assertEquals("EMPAIX2", superDescriptor.getAlternateIndexName()); //$NON-NLS-1$
    }

    @Test
    void xmlDDMIsReadAndWrittenBack() throws Exception {
        // This layout has no DB column and no short names, so field lines start with the level;
        // the "TAG=", "XPATH=", "FLAGS=" and "OCC=" lines belong to the field above them, and the
        // NAMESPACE line gives a prefix followed by a URI.
        DDM ddm = roundTrip(lines("DB: 9 FILE: 20 - EMPLOYEE-XML", "TYPE: XML", "COLLECTION: HR", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "DOCTYPE: employee", "SCHEMA: employee.xsd", //$NON-NLS-1$ //$NON-NLS-2$
                "NAMESPACE: xs http://www.w3.org/2001/XMLSchema", //$NON-NLS-1$
                "T L  Name                             F Leng       D Remark", //$NON-NLS-1$
                "- -- -------------------------------- - ---------- - ------------------------", //$NON-NLS-1$
                "   1 PERSONNEL-ID                     A 8          D", //$NON-NLS-1$
                "       TAG=personnel-id", //$NON-NLS-1$
                "       XPATH=/employee/@personnel-id", //$NON-NLS-1$
                "       FLAGS=3,5", //$NON-NLS-1$
                "G  1 FULL-NAME", //$NON-NLS-1$
                "   2 FIRST                            A DYNAMIC", //$NON-NLS-1$
                "       OCC=1:10", //$NON-NLS-1$
                "   2 SALARY                           N 7.2")); //$NON-NLS-1$

        XmlHeader header = (XmlHeader) ddm.getHeader();
        assertEquals("employee", header.getDoctype()); //$NON-NLS-1$
        assertEquals("http://www.w3.org/2001/XMLSchema", header.getNamespaces().get(0).getUri()); //$NON-NLS-1$
        XmlField id = (XmlField) ddm.getFields().get(0);
        assertEquals("/employee/@personnel-id", id.getXPath()); //$NON-NLS-1$
        // "FLAGS=3,5" is read as two numbers, and getFlag2 returns the second.
        assertEquals(5, id.getFlag2());
        assertEquals(8, id.getLength());
        XmlField first = (XmlField) ddm.getFields().get(2);
        assertEquals(ddm.getFields().get(1), first.getParent());
        assertTrue(first.isDynamic());
        // "DYNAMIC" in the length column makes FIRST dynamic, and "OCC=1:10" is kept as the text
        // "1:10".
        assertEquals("1:10", first.getArray()); //$NON-NLS-1$
        assertEquals(2, ddm.getFields().get(3).getPrecision());
    }

    @Test
    void commandProcessAndDl1DDMsAreReadAndWrittenBack() throws Exception {
        // types and classes are parallel arrays: the TYPE line alone decides which DDM class is
        // built, and the assertion requires that exact class.
        String[] types = { "COMMAND", "PROCESS", "DL/I" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Class<?>[] classes = { CommandDDM.class, ProcessDDM.class, Dl1DDM.class };
        for (int i = 0; i < types.length; i++) {
            DDM ddm = roundTrip(lines("DB: 1 FILE: 2 - OTHER", "TYPE: " + types[i], TITLES, //$NON-NLS-1$ //$NON-NLS-2$
                    "  1 AA TEXT                              A   80", //$NON-NLS-1$
                    "  1 AB COUNTER                           N  5.0")); //$NON-NLS-1$
            assertEquals(classes[i], ddm.getClass());
            assertEquals(80, ddm.getFields().get(0).getLength());
            assertEquals('N', ddm.getFields().get(1).getFormat());
        }
    }

    @Test
    void invalidFieldLineIsReportedWithItsLine() {
        // A level 9 field directly after a level 1 field is rejected, and sourceToModel throws
        // instead of returning a model.
        DDMModelInvalidInputException e = assertThrows(DDMModelInvalidInputException.class,
                () -> DDMSourceManager.sourceToModel(lines("DB: 10 FILE: 11 - EMPLOYEES", "TYPE: ADABAS", TITLES, //$NON-NLS-1$ //$NON-NLS-2$
                        "  1 AA PERSONNEL-ID                      A    8    D", //$NON-NLS-1$
                        "  9 AB NAME                              A   20"))); //$NON-NLS-1$
        // The message must quote the offending field line so it can be found in the source;
        // passing it as the failure text shows what was reported on a mismatch.
        assertTrue(e.getMessage().contains("9 AB NAME"), e.getMessage()); //$NON-NLS-1$
    }

    @Test
    void newDDMGetsGeneratedShortNameAndName() throws Exception {
        // A DDM built in code rather than parsed; addField fills in the short name "A0" and the
        // name "A0-1" for the empty field.
        AdabasDDM ddm = new AdabasDDM();
        ddm.getHeader().setName("NEW"); //$NON-NLS-1$
        ddm.addField(new AdabasField());
        AdabasField field = (AdabasField) ddm.getFields().get(0);
        assertEquals("A0", field.getShortName()); //$NON-NLS-1$
        assertEquals("A0-1", field.getName()); //$NON-NLS-1$
        String source = DDMSourceManager.modelToSource(ddm);
        // The source written for this new DDM parses again with the header name kept.
        assertEquals("NEW", DDMSourceManager.sourceToModel(source.split(String.format("%n"))).getHeader().getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void fieldChangeMarksTheDDMModifiedOnce() throws Exception {
        DDM ddm = DDMSourceManager.sourceToModel(lines("DB: 10 FILE: 11 - EMPLOYEES", "TYPE: ADABAS", TITLES, //$NON-NLS-1$ //$NON-NLS-2$
                "G 1 AB FULL-NAME", //$NON-NLS-1$
                "  2 AC FIRST-NAME                        A   20  N")); //$NON-NLS-1$
        // The flag is cleared first so that the field change below is the only thing that can set
        // it.
        ddm.setModified(false);
        List<String> events = new ArrayList<String>();
        ddm.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        // The change is made on a field but observed on the DDM, so field changes reach the DDM's
        // listeners; the second change adds no event because the DDM is already modified, which
        // leaves one "MODIFIED".
        ddm.getFields().get(1).setRemarks("R1"); //$NON-NLS-1$
        ddm.getFields().get(1).setRemarks("R2"); //$NON-NLS-1$
        assertTrue(ddm.isModified());
        assertEquals(List.of("MODIFIED"), events); //$NON-NLS-1$
    }

    @Test
    void parserOfTheModelValidatesNames() throws Exception {
        AdabasDDM ddm = new AdabasDDM();
        ddm.addField(new AdabasField());
        // The parser is set after the field exists, and the header and field setters consult it:
        // both name checks reject any name containing '#', while every edit mask is accepted.
        ddm.setNaturalParser(new INaturalDDMParser() {
            public boolean parseDDMName(String name) {
                return !name.contains("#"); //$NON-NLS-1$
            }

            public boolean parseFieldName(String name) {
                return !name.contains("#"); //$NON-NLS-1$
            }

            public boolean parseEditMask(String editMask, char format) {
                return true;
            }
        });
        // A rejected name makes the setter throw DDMModelInvalidInputException instead of storing
        // it.
        assertThrows(DDMModelInvalidInputException.class, () -> ddm.getHeader().setName("A#B")); //$NON-NLS-1$
        assertThrows(DDMModelInvalidInputException.class, () -> ddm.getFields().get(0).setName("F#1")); //$NON-NLS-1$
        // A name without '#' passes and is stored.
        ddm.getFields().get(0).setName("F-1"); //$NON-NLS-1$
        assertEquals("F-1", ddm.getFields().get(0).getName()); //$NON-NLS-1$
    }
}
