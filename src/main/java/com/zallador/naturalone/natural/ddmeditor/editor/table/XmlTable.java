package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlField;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Table to edit XML DDMs in the DDM editor.
 */
public class XmlTable extends DDMTable
{

    /**
     * @param tableViewer
     * @param owner
     */
    protected XmlTable(TableViewer tableViewer, DDMEditor owner)
    {
        super(tableViewer, owner);
    }

    /**
     * @param tableViewer
     * @param owner
     * @param validTypes
     * @param validFormats
     * @param validDescriptors
     */
    protected XmlTable(TableViewer tableViewer, DDMEditor owner,
            String[] validTypes, String[] validFormats, String[] validDescriptors)
    {
        super(tableViewer, owner, validTypes, validFormats, validDescriptors);
    }
    
    /**
     * Validate level.
     * 
     * @param value must be a integer.
     * @return string that contains an error message or null.
     */
    @Override
    protected String doValidateLevel(Object value)
    {
        try {
            // The row being validated is the current table selection. With no selection the index
            // is -1, getItem throws, and the last catch reports the message.
            int index = getTableCtrl().getSelectionIndex();
            XmlField field = (XmlField)getTableCtrl().getItem(index).getData();
            
            // Only comments may leave the level blank. A blank level on any other field reaches
            // parseInt and fails, and so does untrimmed input such as " 5".
            if (getString(value).trim().equals("") && field.isComment()) {
                // --- Comments may have an empty level. ---
                resetErrorStatusLine();
                return null;
            }
            
            field.validateLevel(Integer.parseInt(getString(value)));
    
        } catch (DDMModelInvalidInputException e) {
            // The message goes to the status line and is also returned, so the cell editor treats
            // the value as invalid.
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (NumberFormatException e) {
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        } catch (Exception e) {
            // This catches cast failures and invalid selection indexes. getMessage() can be null
            // here.
            writeErrorToStatusLine(e.getMessage());
            return e.getMessage();
        }
    
        // A valid level clears any error left on the status line by an earlier attempt.
        resetErrorStatusLine();
        return null;
    }
}
