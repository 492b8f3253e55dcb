/*
 * Picks a table class that matches the runtime type of a DDM and builds it on a new scrollable,
 * multi-select, full-row TableViewer under the given parent. It then runs initTable on the table
 * before returning it. The type checks run in a fixed order and the first match returns, so a DDM
 * that passes several checks gets the table of the earliest one. Null is returned when no check
 * matches.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Adabas2Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.CommandDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Dl1DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.ProcessDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlDDM;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * DDMTableFactory creates instances of DDMTable.
 */
public class DDMTableFactory
{
    /**
     * Creates the factory.
     */
    public DDMTableFactory()
    {
    }

    /**
     * Creates an initialized DDM instance for the specified DDM file.
     *
     * @param parent
     * @param owner
     * @param ddm
     *
     * @return null if a DDM table instance is not available for the DDM file.
     *         DDM table instance; optional.
     */
    public DDMTable getInstance(Composite parent, DDMEditor owner, DDM ddm)
    {
        // One viewer style serves every table kind: several rows can be selected at once, both
        // scrollbars are present, and a selection spans the whole row.
        TableViewer tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);

        // --- ADA-VSAM ---
        if (ddm instanceof VsamDDM)
        {
            VsamTable table = new VsamTable(tableViewer, owner);
            return initializedTable(table);
        }

        // --- Process ---
        if (ddm instanceof ProcessDDM)
        {
            ProcessTable table = new ProcessTable(tableViewer, owner);
            return initializedTable(table);
        }

        // --- DL/I ---
        if (ddm instanceof Dl1DDM)
        {
            Dl1Table table = new Dl1Table(tableViewer, owner);
            return initializedTable(table);
        }

        // --- Command ---
        if (ddm instanceof CommandDDM)
        {
            // Command DDMs get the plain ADABAS table rather than a class of their own.
            AdabasTable table = new AdabasTable(tableViewer, owner);
            return initializedTable(table);
        }

        // --- ADABAS ---
        if (ddm instanceof AdabasDDM && !ddm.getFields().isEmpty())
        {
            // Only the first field decides between the two ADABAS table kinds. For example, if
            // field 0 is an Adabas2Field, Adabas2Table is used whatever the other fields are.
            Field field = (Field) ddm.getFields().get(0);
            if (field instanceof Adabas2Field) {
                Adabas2Table table = new Adabas2Table(tableViewer, owner);
                return initializedTable(table);
            } else {
                AdabasTable table = new AdabasTable(tableViewer, owner);
                return initializedTable(table);
                }
        }

        // --- SQL/SYSTEM ---
        if (ddm instanceof SqlDDM)
        {
            SqlTable table = new SqlTable(tableViewer, owner);
            return initializedTable(table);
        }

        // --- XML ---
        if (ddm instanceof XmlDDM)
        {
            XmlTable table = new XmlTable(tableViewer, owner);
            return initializedTable(table);
        }
        // Reached for any DDM that matches none of the checks, including an ADABAS DDM whose field
        // list is empty, unless it also matches the SQL or XML check.
        return null;
    }

    /**
     * Initializes the given table, if any.
     *
     * @param newTable
     * @return the given table.
     */
    private DDMTable initializedTable(DDMTable newTable)
    {
        if (newTable != null) {
            // initTable runs here, after construction, so every table is fully set up before
            // getInstance hands it out.
            newTable.initTable();
        }
        return newTable;
    }
}
