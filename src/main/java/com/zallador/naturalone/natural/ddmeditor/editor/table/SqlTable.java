/*
 * Extends the ADABAS table with one more column that shows the SQL type of each SQL field. This
 * column is added after the inherited columns are built.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.auxiliary.ddm.external.SQLType;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlField;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;

/**
 * Table to edit sql/system DDMs in the ddm editor.
 */
public class SqlTable extends AdabasTable
{
    /** sql type label */
    public static final String COL_SQL_SQLTYPE = Messages.SqlTable_SqlType;

    /**
     * Initializes the SQL table instance.
     *
     * @param tableViewer
     * @param owner
     */
    public SqlTable(TableViewer tableViewer, DDMEditor owner)
    {
        super(tableViewer, owner);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initTable()
    {
       // The base columns must exist first, so the SQL type column ends up as the last column of
       // the table.
       super.initTable();

       addSqlColumnSqlType();
    }

    /**
     * Creates the SQL column "SQLTYPE" with SqlField.getSqlType() provider.
     */
    private void addSqlColumnSqlType()
    {
        final TableViewerColumn colSqlType= 
            new TableViewerColumn(getTableViewer(), 16392);
        
            colSqlType.getColumn().setText(COL_SQL_SQLTYPE);
            colSqlType.getColumn().setWidth(COL_WIDTH_DEFAULT);
            colSqlType.getColumn().setMoveable(true);
            
            // Each row element is cast to SqlField, so this provider works only when the viewer's
            // rows are SqlField instances.
            colSqlType.setLabelProvider(new ColumnLabelProvider()
            {
               @Override
               public String getText(Object element)
               {
					// A field whose type equals SQL_TYPE_NONE shows a blank cell, and any other
					// type shows its toString text.
					if (((SqlField) element).getSqlType().equals(
							SQLType.SQL_TYPE_NONE)) {
						return "";
					} else {
						return ((SqlField) element).getSqlType().toString();
					}
               }
            });
     }
}
