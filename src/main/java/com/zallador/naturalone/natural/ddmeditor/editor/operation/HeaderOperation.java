/*
 * Extends the field operation with a Header target, so DBID, file number and Adabas default
 * sequence edits can be executed, undone and redone. Its Builder adds ddmHeader to the inherited
 * setters and builds a HeaderOperation, whose constructor copies the header after the parent
 * constructor has copied the shared values. Execute applies only the three header codes, via redo.
 * Redo writes getNewInt or getNewString into the header, and undo writes getOldInt or getOldString
 * back.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.operation;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasHeader;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

/**
 * Used as the basis class for all's header undoable operations.
 *
 */
public class HeaderOperation extends DDMEditorOperation
{

    /**
     * Constructor for the HeaderOperation.
     *
     * @param label
     */
    public HeaderOperation(String label)
    {
        // Operations made this way keep a null header until setHeader is called.
        super(label);
    }

    /**
     * Target of every header code. Redo and undo dereference it directly, so it must be set
     * through the builder or setHeader first.
     */
    private Header header;

    /**
     * @param currentHeader
     */
    void setHeader(Header currentHeader)
    {
        this.header = currentHeader;
    }

    /**
     * @return the header
     */
    Header getHeader()
    {
        return header;
    }

    /**
     * This builder should be used only to build instances of HeaderOperation.
     *
     */
    public static class Builder extends DDMEditorOperation.Builder
    {
        private Header header;

        /**
         * Constructor for the builder.
         *
         * @param shell
         * @param editor
         * @param operation
         */
        public Builder(Shell shell, DDMEditor editor, OperationCode operation)
        {
            super(shell, editor, operation);
        }

        /**
         * @param currentHeader
         * @return builder
         */
        public Builder ddmHeader(Header currentHeader)
        {
            header = currentHeader;
            return this;
        }

        /**
         * Overrides the parent build so the result carries the header. Inherited setters return
         * the parent Builder type, so ddmHeader must come before them in a chain.
         */
        @Override
        public HeaderOperation build()
        {
            return new HeaderOperation(this);
        }
    }

    /**
     * The private constructor invoked by the builder
     *
     * @param builder
     */
    private HeaderOperation(Builder builder)
    {
        // The parent copies the shared values first, then the header is taken from the same
        // builder.
        super(builder);
        header = builder.header;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        // Field-change codes return OK here without applying anything; only header codes reach
        // redo.
        switch (getOperation())
        {
                case OP_CHANGE_DBID :
                case OP_CHANGE_FILENUMBER :
                case OP_CHANGE_ADA_DEFAULT_SEQUENCE :
                    return redo(monitor, info);
                default :
                    return Status.OK_STATUS;
        }
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        // The inherited enabled flag is not touched here, and a rejected value is dropped with no
        // assertion, still returning OK.
        switch (getOperation())
        {
                case OP_CHANGE_DBID :
                    try
					{
                    	header.setDbid(getNewInt());
                    } catch (DDMModelInvalidInputException e)
                    {
                    }
                    break;
                case OP_CHANGE_FILENUMBER :
                    try
                    {
                        header.setFnr(getNewInt());
                    }catch (DDMModelInvalidInputException e)
                    {
                    }
                    break;
                // Requires an AdabasHeader; other Header types fail the cast.
                case OP_CHANGE_ADA_DEFAULT_SEQUENCE :
                    try
					{
                    	(((AdabasHeader) header)).setDefaultSequence(getNewString());
                    } catch (DDMModelInvalidInputException e)
                    {
                    }
                    break;
                default :
                    break;
            }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        // Mirrors redo with the old values. Header codes need oldInt or oldString on the builder,
        // otherwise undo passes 0 or null to the setter.
        switch (getOperation())
        {
                case OP_CHANGE_DBID :
                    try
					{
                    	header.setDbid(getOldInt());
                    } catch (DDMModelInvalidInputException e)
                    {
                    }
                    break;
                case OP_CHANGE_FILENUMBER :
                    try
                    {
                        header.setFnr(getOldInt());
                    } catch (DDMModelInvalidInputException e)
                    {
                    }
                    break;
                case OP_CHANGE_ADA_DEFAULT_SEQUENCE :
                    try
					{
                    	(((AdabasHeader) header)).setDefaultSequence(getOldString());
                    }catch (DDMModelInvalidInputException e)
                    {
                    }
                    break;
                 default :
                    break;
            }
        return Status.OK_STATUS;
    }

}
