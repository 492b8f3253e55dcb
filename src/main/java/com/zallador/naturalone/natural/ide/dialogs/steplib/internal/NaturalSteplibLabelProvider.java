/*
 * Shows steplib rows in a five-column table: the constructor builds the header columns on the
 * viewer's table, and getColumnText turns each PropertiesSteplibData row into the text of one
 * column. The DBID and FNR columns are left blank for rows with an empty name and for the values
 * -1 and -2. For a row that isDataSystemFnat accepts, those columns show the separate FNAT DBID
 * and FNR instead. No column shows an image.
 */
package com.zallador.naturalone.natural.ide.dialogs.steplib.internal;

import com.zallador.naturalone.natural.ide.properties.project.PropertiesSteplibData;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/** 
 * This class is the label provider for the steplib table.
 * 
 */
public class NaturalSteplibLabelProvider extends LabelProvider implements ITableLabelProvider {
  
  // Ausrichtung der Spalten
  private int[] columnAligments = {SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.CENTER, SWT.CENTER};
  
  // Werte der Spalten
  private int[] columnWidth = 	{20, 130, 130, 70, 70};
  /**
   * The three column arrays are read by the same index, and the constructor loops over the length
   * of the alignment array, so all three must keep the same length, five here.
   */
  private String[] columnNamesTable = {"#", "Name", "Private-mode Name", "DBID", "FNR"};
  
/**
 * Columns are added to the table each time a provider is built, so build one provider per table or
 * the headers repeat.
 */
public NaturalSteplibLabelProvider(TableViewer tableViewer)
{
  Table table = tableViewer.getTable();
  
  table.setHeaderVisible(true);
  table.setLinesVisible(true);
  
  // Die columns initialisieren
  for (int i = 0; i < columnAligments.length; i++)
  {
    TableColumn column = new TableColumn(table,columnAligments[i]);
    column.setText(columnNamesTable[i]);  
    column.setWidth(columnWidth[i]);
  }
}

public Image getColumnImage(Object element, int columnIndex) {
    return null;
}

public String getColumnText(Object datensatz, int spalte)
  {
    switch (spalte)
      {
      case 0:
        // Column 0 shows the row number as decimal text.
        return Integer.valueOf(((PropertiesSteplibData)datensatz).getNr()).toString();
      case 1:
        return ((PropertiesSteplibData)datensatz).getName();
      case 2:
        return ((PropertiesSteplibData)datensatz).getPrivateName();
      case 3:
        // An empty name leaves the DBID cell blank before any other check is made.
        if (((PropertiesSteplibData)datensatz).getName().equals(""))
        {
          return "";
        }
        // Example: a row named "system" with DBID -1, FNR -2, FNAT DBID 10 and FNAT FNR 20 passes
        // the check, so it shows 10 here and 20 in the FNR column.
        if (isDataSystemFnat(((PropertiesSteplibData)datensatz)))
        {
          int fnatDbid = ((PropertiesSteplibData)datensatz).getDbidFnat();
          return String.valueOf(fnatDbid);
        }
        int dbid = ((PropertiesSteplibData)datensatz).getDbid();
        // Otherwise a DBID of -1 is shown blank, and any other value is shown as its number.
        if (dbid == -1)
        {
          return "";
        }
        else
        {
          return String.valueOf(dbid);
        }
      case 4:
        if (((PropertiesSteplibData)datensatz).getName().equals(""))
        {
          return "";
        }
        if (isDataSystemFnat(((PropertiesSteplibData)datensatz)))
        {
          int fnatFnr = ((PropertiesSteplibData)datensatz).getFnrFnat();
          return String.valueOf(fnatFnr);
        }
        int fnr = ((PropertiesSteplibData)datensatz).getFnr();
        // Both -1 and -2 leave the FNR cell blank; an FNR of -2 reaches this point only when the
        // FNAT check above has failed.
        if (fnr == -1)
        {
          return "";
        }
        if (fnr == -2)
        {
          return "";
        }
        else
        {
          return String.valueOf(fnr);
        }
      // Any column index beyond 4 gets an empty cell.
      default:
        return "";
      }
  }

private boolean isDataSystemFnat(PropertiesSteplibData datensatz)
{
  // All five conditions must hold. The name test ignores case, so "System" also matches, and a
  // zero or negative FNAT DBID or FNR sends the row down the plain DBID/FNR path.
  if (datensatz.getName().equalsIgnoreCase("SYSTEM")
          && datensatz.getDbid() == -1 
          && datensatz.getFnr() == -2
          && datensatz.getFnrFnat() > 0 
          && datensatz.getDbidFnat() > 0)
  {
    return true;
  }
  return false;
}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#addListener(ILabelProviderListener)
	 * 
	 * @param listener     the listener for the label provider
	 */
	public void addListener(ILabelProviderListener listener) 
	{
        // not implemented
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#dispose()
	 */
	public void dispose() 
	{
        // not implemented
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#isLabelProperty(Object, String)
	 * 
	 * @param element	 the label element
	 * @param property	 the label property
	 * @return boolean
	 */
	public boolean isLabelProperty(Object element, String property) 
	{
        // not implemented
        return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#removeListener(ILabelProviderListener)
	 * 
	 * @param listener     the listener to be removed
	 */
	public void removeListener(ILabelProviderListener listener) 
	{
        // not implemented
	}

}
