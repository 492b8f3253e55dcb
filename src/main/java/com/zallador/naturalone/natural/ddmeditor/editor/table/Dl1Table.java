package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Table to edit DL/I DDMs in the DDM editor.
 */
public class Dl1Table extends AdabasTable
{
    /** edit format options      */
    static final String[] DDM_DL1_FORMATS =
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


	/**
     * Initializes the DL/I table instance.
     *
     * @param tableViewer
     * @param owner
     */
    public Dl1Table(TableViewer tableViewer, DDMEditor owner)
    {
       // DL/I reuses the Adabas type and descriptor options; only the format list is its own. Its
       // blank last entry is one of the selectable options.
       super(tableViewer, owner, DDM_ADA_TYPES, DDM_DL1_FORMATS, DDM_ADA_DESCRIPTORS);
    }
}
