package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Table to edit process DDMs.
 */
public class ProcessTable extends AdabasTable
{
    /** process DDM type options      */
    static final String[] DDM_PROCESS_TYPES =
    {
    " ",
    "M",
    "*"
    };

    /** process DDM format options      */
    static final String[] DDM_PROCESS_FORMATS =
    {
	"A",
	"B",
	"D",
	"N",
	"T",
	" ",
    };

    /** process DDM descriptor options */
    static final String[] DDM_PROCESS_DESCRIPTORS =
    {
    " ",
    "D",
    };

    /**
     * Initializes the process DDM table instance.
     *
     * @param tableViewer
     * @param owner
     */
    public ProcessTable(TableViewer tableViewer, DDMEditor owner)
    {
       // All three option lists passed here are the process-specific ones defined above; none is
       // taken from the Adabas lists.
       super(tableViewer, owner, DDM_PROCESS_TYPES, DDM_PROCESS_FORMATS, DDM_PROCESS_DESCRIPTORS);
    }
}
