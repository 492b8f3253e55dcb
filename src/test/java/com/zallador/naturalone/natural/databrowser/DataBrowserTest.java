/*
 * Reads data browser inputs as the plugin meets them and checks the model objects that result. A
 * template XML reaches TemplateReader through an IFile proxy, is written back by XMLWriter and
 * read again, so reader and writer must agree on the format. DDM listings, given as arrays of
 * lines, are parsed by DDMObject, and the TYPE line chooses the SQL or the XML (tamino) model. A
 * report reply's bytes are taken value by value by SingleResultField from one shared
 * ReportDataInputStream.
 */
package com.zallador.naturalone.natural.databrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.databrowser.gui.wizards.exporttemplates.XMLWriter;
import com.zallador.naturalone.natural.databrowser.gui.wizards.importtemplates.TemplateReader;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.ddm.TaminoDDMField;
import com.zallador.naturalone.natural.databrowser.model.report.SingleResultField;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.databrowser.model.template.TaminoFieldOption;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ReportDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * The data browser: DDMs of each kind read into templates, templates exported and imported, and
 * values of a report reply.
 */
class DataBrowserTest {

    /**
     * Column titles and underline of an Adabas-style listing, used as the third and fourth lines
     * of the SQL DDM; the XML DDM brings its own pair, without the DB and S columns.
     */
    private static final String TITLES = "T L DB Name                              F Leng  S D Remark"; //$NON-NLS-1$
    private static final String DASHES = "- - -- --------------------------------  - ----  - - --------------------"; //$NON-NLS-1$

    /** the workspace file employees.xml with the given contents, as far as the template reader reads it */
    private static IFile file(byte[] contents) {
        // Only the five methods named in the switch answer, and any other IFile method returns
        // null, which the proxy turns into a NullPointerException where the return type is
        // primitive. Each getContents call builds a new stream over the same bytes.
        return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "getContents" -> new ByteArrayInputStream(contents); //$NON-NLS-1$
                    case "getName" -> "employees.xml"; //$NON-NLS-1$ //$NON-NLS-2$
                    case "getFileExtension" -> "xml"; //$NON-NLS-1$ //$NON-NLS-2$
                    case "getFullPath" -> new Path("/P/employees.xml"); //$NON-NLS-1$ //$NON-NLS-2$
                    default -> null;
                });
    }

    /**
     * One DDM with two checked fields, a start value on NAME, a record limit of 100 and NAME as
     * filter field.
     */
    private static final String TEMPLATE = String.join("\n", //$NON-NLS-1$
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", //$NON-NLS-1$
            "<TEMPLATE type=\"DataBrowser\" version=\"1\" user=\"USER\" date=\"2026-12-14\" time=\"18:00\">", //$NON-NLS-1$
            "<DDM name=\"EMPLOYEES\" dbid=\"10\" fnr=\"11\" type=\"ada\">", //$NON-NLS-1$
            "<FIELD Name=\"PERSONNEL-ID\" Type=\"\" Level=\"1\" Format=\"A\" Descriptor=\"D\" Length=\"8\" Editmask=\"\" Header=\"\" Checked=\"1\"/>", //$NON-NLS-1$
            "<FIELD Name=\"NAME\" Type=\"\" Level=\"1\" Format=\"A\" Descriptor=\"D\" Length=\"20\" Editmask=\"\" Header=\"\" Checked=\"2\">", //$NON-NLS-1$
            "<STARTVALUE index=\"1\">MEYER</STARTVALUE></FIELD>", //$NON-NLS-1$
            "</DDM>", //$NON-NLS-1$
            "<DEFINITIONS><DESCRIPTION>Employees by name</DESCRIPTION><RECORDLIMIT>100</RECORDLIMIT>", //$NON-NLS-1$
            "<FILTEREDBY>NAME</FILTEREDBY><OPTIONS><USEEDITMASK>X</USEEDITMASK></OPTIONS></DEFINITIONS>", //$NON-NLS-1$
            "</TEMPLATE>"); //$NON-NLS-1$

    @Test
    void templateIsImportedAndExportedAgain() throws Exception {
        // The same reader serves the first read, the read of the exported bytes and the refused
        // input; getDDMName is asked right after the first read.
        TemplateReader reader = new TemplateReader();
        ReportTemplate template = reader.read(file(TEMPLATE.getBytes(StandardCharsets.UTF_8)));
        assertEquals("EMPLOYEES", reader.getDDMName()); //$NON-NLS-1$
        assertEquals("NAME", template.getSortby()); //$NON-NLS-1$
        assertEquals("MEYER", template.getFieldOption("NAME").getStart_value()); //$NON-NLS-1$ //$NON-NLS-2$

        // The export goes back through file() and the reader, so the assertions below hold only if
        // XMLWriter writes fields, sort field, start value and record limit in a form
        // TemplateReader reads again.
        byte[] exported = new XMLWriter().writeTemplate("EMPLOYEES", "", template); //$NON-NLS-1$ //$NON-NLS-2$
        ReportTemplate again = reader.read(file(exported));
        assertEquals(2, again.getFields().length);
        assertEquals("NAME", again.getSortby()); //$NON-NLS-1$
        assertEquals("MEYER", again.getFieldOption("NAME").getStart_value()); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("100", again.getMaxResults()); //$NON-NLS-1$
        // A root element other than TEMPLATE must make read throw; any exception type satisfies
        // the test.
        assertThrows(Exception.class, () -> reader.read(file("<NOTEMPLATE/>".getBytes()))); //$NON-NLS-1$
    }

    @Test
    void sqlAndXmlDDMsAreRead() throws Exception {
        // The part after the dash in the header line becomes the name, and TYPE: SQL gives type
        // sql. Of the three field lines, the last follows the terminator line; the test expects
        // two fields in all, and EMPNO rather than the N@EMPNO line before it as the default
        // field.
        DDMObject sql = new DDMObject(new String[] { "DB: 250 FILE: 3 - HR-EMP", "TYPE: SQL", TITLES, DASHES, //$NON-NLS-1$ //$NON-NLS-2$
                "  1 AA N@EMPNO                           I    2", //$NON-NLS-1$
                "  1 AB EMPNO                             A   10    D", //$NON-NLS-1$
                "******DDM OUTPUT TERMINATED******", "  1 AC REMARK                            A   20" }); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("sql", sql.getHeader().getType()); //$NON-NLS-1$
        assertEquals(2, sql.getAllFields().length);
        assertEquals("HR-EMP", sql.getHeader().getName()); //$NON-NLS-1$
        // the null indicator is no column of its own
        assertEquals("EMPNO", sql.getDefaultField().getName()); //$NON-NLS-1$

        // TYPE: XML selects the tamino model. Indented NAME=value lines attach to the field line
        // above them (FLAGS to PERSONNEL-ID, OCC to FIRST), and the G line FULL-NAME becomes the
        // parent of the level 2 field FIRST.
        DDMObject xml = new DDMObject(new String[] { "DB: 9 FILE: 20 - EMPLOYEE-XML", "TYPE: XML", //$NON-NLS-1$ //$NON-NLS-2$
                "T L  Name                             F Leng       D Remark", //$NON-NLS-1$
                "- -- -------------------------------- - ---------- - ------------------------", //$NON-NLS-1$
                "   1 PERSONNEL-ID                     A 8          D", //$NON-NLS-1$
                "       FLAGS=3,5", //$NON-NLS-1$
                "G  1 FULL-NAME", //$NON-NLS-1$
                "   2 FIRST                            A 20", //$NON-NLS-1$
                "       OCC=1:10" }); //$NON-NLS-1$
        assertEquals("tamino", xml.getHeader().getType()); //$NON-NLS-1$
        TaminoDDMField first = (TaminoDDMField) xml.getField("FIRST"); //$NON-NLS-1$
        assertEquals("1:10", first.getAttribute(TaminoFieldOption.arrayrangeKey)); //$NON-NLS-1$
        assertEquals(xml.getField("FULL-NAME"), first.getParent()); //$NON-NLS-1$
        assertEquals("3,5", xml.getField("PERSONNEL-ID").getAttribute(TaminoFieldOption.flagsKey)); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(FieldOption.createInstance(first) instanceof TaminoFieldOption);
        // A field line whose level column holds X instead of a number is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new DDMObject(new String[] { "DB: 9 FILE: 20 - BAD", //$NON-NLS-1$
                "TYPE: XML", "T L  Name", "- -- ----", "   X FIELD                            A 8" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Test
    void valuesOfAReportReplyAreRead() throws Exception {
        // Müller is 7 UTF-8 bytes, as ü takes two, which matches the length 7 written next.
        byte[] name = "Müller".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // a unicode value: length digits 1 (marked by 8), length 7, the UTF-8 bytes
        reply.write('8');
        reply.write('7');
        reply.write(name);
        // The second value follows with no separator, so it reads as AB only if the first
        // createFromStream took exactly its own bytes.
        reply.write("02AB".getBytes()); //$NON-NLS-1$
        ReportDataInputStream in = new ReportDataInputStream(reply.toByteArray(), true);
        assertEquals("Müller", SingleResultField.createFromStream(in).getValue()); //$NON-NLS-1$
        assertEquals("AB", SingleResultField.createFromStream(in).getValue()); //$NON-NLS-1$
    }
}
