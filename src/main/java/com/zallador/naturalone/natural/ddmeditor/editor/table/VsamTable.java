package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Table to edit VSAM DDMs in the DDM editor.
 */
public class VsamTable extends AdabasTable
{
    /** edit format options      */
    static final String[] DDM_VSAM_FORMATS =
    {
	"A",
	"B",
	"D",
	"F",
	"I",
	"L",
	"N",
	"P",
	"T",
	" ",
    };

    /** VSAM DDM descriptor options      */
    static final String[] DDM_VSAM_DESCRIPTORS =
    {
    " ",
    "A",
    "P",
    "S",
    "X"
    };

    /**
     * Initializes the VSAM table instance.
     *
     * @param tableViewer
     * @param owner
     */
    public VsamTable(TableViewer tableViewer, DDMEditor owner)
    {
    	// VSAM uses the Adabas types with its own formats and descriptors. Its format list has the
    	// same letters as the DL/I list.
    	super(tableViewer, owner, DDM_ADA_TYPES, DDM_VSAM_FORMATS, DDM_VSAM_DESCRIPTORS);
    }
}
