/*
 * Records one undoable edit to a DDM field as an Eclipse operation. A Builder collects the
 * operation code, the target Field, the owning editor and paired old and new values of several
 * types, and build() copies them into a new operation. Execute runs redo only for the field-change
 * codes; redo writes the new value into the field and undo writes the old one back, each choosing
 * the setter by the operation code. Both reset an enabled flag that canUndo and canRedo report,
 * and a descriptor change that removes a VSAM alternate descriptor clears that flag. Subclasses
 * read the stored values through the package-private getters and can post errors to the workbench
 * status line.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.operation;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.FormatOption;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Adabas2Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamField;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditorUtil;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class should be used as the basis class for all's DDM editor operations.
 *
 */
public class DDMEditorOperation extends AbstractOperation
{
    /**
     * This enum handles types of various operations; typing into (DDM)fields,
     * deleting, inserting, and various others.
     *
     */
    public enum OperationCode
    {

        /**
         * dummy operation with no effect
         */
        OP_NONE,

        /**
         * insert a field
         */
        OP_ACTION_INSERT,

        /**
         * delete a field
         */
        OP_ACTION_DELETE,

        /**
         * cut a field
         */
        OP_ACTION_CUT,

        /**
         * paste a field
         */
        OP_ACTION_PASTE,

        /**
         * enter a new field type
         */
        OP_CHANGE_TYPE,

        /**
         * enter a new field level
         */
        OP_CHANGE_LEVEL,

        /**
         * enter a new field name
         */
        OP_CHANGE_NAME,

        /**
         * change the field format
         */
        OP_CHANGE_FORMAT,

        /**
         * enter a new field length
         */
        OP_CHANGE_LENGTH,

        /**
         * enter a new field length, fixed length is always equal to precision)
         */
        OP_CHANGE_LENGTHPREC,

        /**
         * enter a new field length, depending on field format
         */
        OP_CHANGE_LENGTHDYN,

        /**
         * change one of the field descriptors
         */
        OP_CHANGE_DESCRIPTOR,

        /**
         * enter a new field header
         */
        OP_CHANGE_HEADER,

        /**
         * enter a new field edit mask
         */
        OP_CHANGE_EDITMASK,

        /**
         * enter new field remarks
         */
        OP_CHANGE_REMARKS,

        /**
         * enter a new Adabas Short Name
         */
        OP_CHANGE_SHORTNAME,

        /**
         * change Adabas Suppression
         */
        OP_CHANGE_SUPPRESSION,

        /**
         * change the display format option (Adabas 2 only)
         */
        OP_CHANGE_FORMATOPTION,

        /**
         * change Adabas header DBID
         */
        OP_CHANGE_DBID,

        /**
         * change Adabas header filenumber
         */
        OP_CHANGE_FILENUMBER,

        /**
         * insert the header default sequence by user
         */
        OP_CHANGE_ADA_DEFAULT_SEQUENCE,

        /**
         * change the vsam descriptor
         */
        OP_CHANGE_VSAM_AI,

        /**
         * change the vsam maxoccurence
         */
        OP_CHANGE_VSAM_MAXOCCURRENCE,

        /**
         * change the vsam upgread flag
         */
        OP_CHANGE_VSAM_FLAG_UPGRADE,

        /**
         * change the vsam unique flag
         */
        OP_CHANGE_VSAM_FLAG_UNIQUE,

        /**
         * change the vsam sort sequence
         */
        OP_CHANGE_VSAM_FLAG_SORT,

        /**
         * change the vsam non null flag
         */
        OP_CHANGE_VSAM_FLAG_NULL,

        /**
         * change the vsam record is redefinition
         */
        OP_CHANGE_VSAM_REDEFINITION,

        /**
         * change the vsam record redefoffset
         */
        OP_CHANGE_VSAM_REDEFOFFSET,

        /**
         * change the vsam header filename
         */
        OP_CHANGE_VSAM_FILENAME,

        /**
         * change the vsam header isview
         */
        OP_CHANGE_VSAM_ISVIEW,

        /**
         * change the vsam header fnr
         */
        OP_CHANGE_VSAM_FNR,

        /**
         * change the vsam header prefix
         */
        OP_CHANGE_VSAM_PREFIX,

        /**
         * change the vsam header type
         */
        OP_CHANGE_VSAM_TYPE,

        /**
         * change the vsam header iscompressed
         */
        OP_CHANGE_VSAM_ISCOMPRESSED,

        /**
         * change the vsam header zones
         */
        OP_CHANGE_VSAM_ZONES,
        
        /**
         * change the vsam header isextendedfile
         */
        OP_CHANGE_VSAM_ISEXTENDEDFILE



    }

    /**
     * Constructor for DDMEditorOperation.
     *
     * @param label
     */
    public DDMEditorOperation(String label)
    {
        // Only sets the label; every stored value keeps its field default, and the operation code
        // stays null.
        super(label);
    };

    /**
     * Shared state, assigned only in the constructors. Redo and undo read it and never change it;
     * the enabled flag below is the one exception.
     */
    private Shell shell = null;
    private DDMEditor ownerEditor = null;
    private OperationCode operation;

    /**
     * Target of every field-change code. Redo and undo call its setters without a null check, so
     * field-change operations need ddmField set on the builder.
     */
    private Field field = null;
    /**
     * The new values are written by redo and the old ones by undo. The switches below pick the
     * pair for each code: type, format, descriptor and suppression use the chars, and level and
     * the length codes use the ints.
     */
    private char oldChar = 0;
    private char newChar = 0;
    private String oldString = null;
    private String newString = null;
    /**
     * For the length codes, oldInt and newInt hold the length and oldPrec and newPrec hold the
     * precision. Undo of a format change also restores length and precision from oldInt and
     * oldPrec.
     */
    private int oldInt = 0;
    private int newInt = 0;
    private boolean oldBoolean = false;
    private boolean newBoolean = false;
    private int oldPrec = 0;
    private int newPrec = 0;
    /**
     * Read only for OP_CHANGE_FORMATOPTION, where the field is cast to Adabas2Field.
     */
    private FormatOption oldFormatOption;
    private FormatOption newFormatOption;

    /**
     * Reported by both canUndo and canRedo. Redo and undo reset it to true first, and in this
     * class only a descriptor change clears it again.
     */
    private boolean operationEnabled = true;

    /**
     * @return Returns the field.
     */
    Field getField()
    {
        return field;
    }

    /**
     * @return Returns the oldString.
     */
    String getOldString()
    {
        return oldString;
    }

    /**
     * @return Returns the newString.
     */
    String getNewString()
    {
        return newString;
    }

    /**
     * @return Returns the oldInt.
     */
    int getOldInt()
    {
        return oldInt;
    }

    /**
     * @return Returns the newInt.
     */
    int getNewInt()
    {
        return newInt;
    }
    
    /**
     * @return Returns the oldBoolean.
     */
    boolean getOldBoolean()
    {
        return oldBoolean;
    }

    /**
     * @return Returns the newBoolean.
     */
    boolean getNewBoolean()
    {
        return newBoolean;
    }
    /**
     * This builder should be used for building instances of DDMEditorOperation.
     *
     */
    public static class Builder
    {
        /**
         * Mirrors the operation's fields one for one, with the same defaults. Each setter below
         * stores one value and returns this, so calls can be chained before build().
         */
        private Shell shell = null;
        private DDMEditor ownerEditor = null;
        private OperationCode operation;

        private Field field = null;
        private char oldChar = 0;
        private char newChar = 0;
        private String oldString = null;
        private String newString = null;
        private int oldInt = 0;
        private int newInt = 0;
        private boolean oldBoolean = false;
        private boolean newBoolean = false;
        private int oldPrec = 0;
        private int newPrec = 0;
        private FormatOption oldFormatOption;
        private FormatOption newFormatOption;

        /**
         * Constructor for the builder.
         *
         * @param shell
         * @param editor
         * @param operation
         */
        public Builder(Shell shell, DDMEditor editor, OperationCode operation)
        {
            // Shell, editor and code are the only values every builder receives; the rest keep
            // their defaults unless a chained setter supplies them.
            this.shell = shell;
            this.ownerEditor = editor;
            this.operation = operation;
        }

        /**
         * @param currentField
         * @return builder
         */
        public Builder ddmField(Field currentField)
        {
            this.field = currentField;
            return this;
        }

        /**
         * @param newString
         * @return builder
         */
        public Builder newString(String newString)
        {
            this.newString = newString;
            return this;
        }

        /**
         * @param oldString
         * @return builder
         */
        public Builder oldString(String oldString)
        {
            this.oldString = oldString;
            return this;
        }

        /**
         * @param newChar
         * @return builder
         */
        public Builder newChar(char newChar)
        {
            this.newChar = newChar;
            return this;
        }

        /**
         * @param oldChar
         * @return builder
         */
        public Builder oldChar(char oldChar)
        {
            this.oldChar = oldChar;
            return this;
        }

        /**
         * @param newInt
         * @return builder
         */
        public Builder newInt(int newInt)
        {
            this.newInt = newInt;
            return this;
        }

        /**
         * @param oldInt
         * @return builder
         */
        public Builder oldInt(int oldInt)
        {
            this.oldInt = oldInt;
            return this;
        }

        /**
         * @param newBoolean
         * @return builder
         */
        public Builder newBoolean(boolean newBoolean)
        {
            this.newBoolean = newBoolean;
            return this;
        }

        /**
         * @param oldBoolean
         * @return builder
         */
        public Builder oldBoolean(boolean oldBoolean)
        {
            this.oldBoolean = oldBoolean;
            return this;
        }
        /**
         * @param newPrec
         * @return builder
         */
        public Builder newPrec(int newPrec)
        {
            this.newPrec = newPrec;
            return this;
        }

        /**
         * @param oldPrec
         * @return builder
         */
        public Builder oldPrec(int oldPrec)
        {
            this.oldPrec = oldPrec;
            return this;
        }
        /**
         * @param newFormatOption
         * @return builder
         */
        public Builder newFormatOption(FormatOption newFormatOption)
        {
            this.newFormatOption = newFormatOption;
            return this;
        }
        /**
         * @param oldFormatOption
         * @return builder
         */
        public Builder oldFormatOption(FormatOption oldFormatOption)
        {
            this.oldFormatOption = oldFormatOption;
            return this;
        }
        /**
         * Creates the instance from this builder.
         *
         * @return the instance build from this builder.
         */
        public DDMEditorOperation build()
        {
            // Hands the builder itself to the package-private constructor, which copies each
            // value, so later setter calls on the builder do not change an operation already
            // built.
            return new DDMEditorOperation(this);
        }

    }

    /**
     * The constructor, to be called from the Builder class.
     *
     * @param builder
     */
    DDMEditorOperation(Builder builder)
    {
        // Every operation built from a Builder gets the same typing label from the message bundle,
        // whatever its code.
        super(Messages.DDMEditorOperation_Typing);

        shell = builder.shell;
        ownerEditor = builder.ownerEditor;
        operation = builder.operation;

        field = builder.field;
        oldChar = builder.oldChar;
        newChar = builder.newChar;
        oldString = builder.oldString;
        newString = builder.newString;
        oldInt = builder.oldInt;
        newInt = builder.newInt;
        oldBoolean = builder.oldBoolean;
        newBoolean = builder.newBoolean;
        oldPrec = builder.oldPrec;
        newPrec = builder.newPrec;
        oldFormatOption = builder.oldFormatOption;
        newFormatOption = builder.newFormatOption;
    
    }

    /**
     * @return the Shell of this operation.
     */
    public Shell getShell()
    {
        return shell;
    }

    /**
     * @return the DDMEditor which receives the effect of this operation.
     */
    DDMEditor getOwnerEditor()
    {
        return ownerEditor;
    }

    /**
     * @return the code of this operation.
     */
    OperationCode getOperation()
    {
        return operation;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        // Only field-change codes apply a change on first execution, by delegating to redo.
        // Insert, delete, cut, paste, DBID, file number, default sequence and the VSAM codes
        // return OK here without touching the model; HeaderOperation overrides this method for its
        // header codes.
        switch (getOperation())
        {
                case OP_CHANGE_TYPE :
                case OP_CHANGE_LEVEL :
                case OP_CHANGE_NAME :
                case OP_CHANGE_FORMAT :
                case OP_CHANGE_LENGTH :
                case OP_CHANGE_LENGTHPREC :
                case OP_CHANGE_LENGTHDYN :
                case OP_CHANGE_DESCRIPTOR :
                case OP_CHANGE_HEADER :
                case OP_CHANGE_EDITMASK :
                case OP_CHANGE_REMARKS :
                case OP_CHANGE_SHORTNAME :
                case OP_CHANGE_SUPPRESSION :
                case OP_CHANGE_FORMATOPTION :
                    return redo(monitor, info);
                default :
                    return Status.OK_STATUS;
        }

    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        // Clears any earlier disabling first. An operation disabled by a previous run becomes
        // undoable again unless the descriptor case below disables it anew.
        setOperationEnabled(true);
        // Each code picks one setter and one of the new values. Codes not listed here leave the
        // model untouched.
        switch (operation)
        {

                case OP_CHANGE_TYPE :
                    try
                    {
                        field.setType(newChar);
                    } catch (DDMModelInvalidInputException e)
                    {
                        // A rejected value is swallowed. With assertions enabled (-ea) this line
                        // throws AssertionError; otherwise redo goes on and still returns OK.
                        assert false;
                    }
                    break;
                case OP_CHANGE_LEVEL :
                    try
                    {
                        field.setLevel(newInt);
                    } catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_NAME :
                    try
                   	{
                    	field.setName(newString);
                    }
                    catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_FORMAT :
                    try
					{
                    	field.setFormat(newChar);
                    }
                    catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_LENGTH :
                case OP_CHANGE_LENGTHPREC :
                case OP_CHANGE_LENGTHDYN :
                    try
					{
                    	// Length is set before precision. Both come from the builder even for
                    	// OP_CHANGE_LENGTH, so without newPrec, setPrecision receives 0.
                    	field.setLength(newInt);
                        field.setPrecision(newPrec);
                    }
                    catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_DESCRIPTOR :
                	try
                	{
                	// Checked before setDescriptor, because the check needs the descriptor the
                	// field still holds. A true result makes canUndo and canRedo return false for
                	// this operation.
                	boolean deleted  = isVsamAlternateDescriptorDeleted(field.getDescriptor(), newChar);
            		setOperationEnabled(!deleted);
            		field.setDescriptor(newChar);

                	}catch (DDMModelInvalidInputException e)
                	{
                		assert false;
                	}
                	break;
                case OP_CHANGE_HEADER :
                    try
                    {
                        // Header text is reordered for the editor's current text direction before
                        // it is stored.
                        final ETextDirection textDirection = getOwnerEditor().getTextDirection();
                        field.setHeader(BidiSegmentParser.reorderText(newString, textDirection));
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_EDITMASK :
                    try
                    {
                    	// The edit mask gets the same direction reordering as the header.
                    	final ETextDirection textDirection = getOwnerEditor().getTextDirection();
                        field.setEditMask(BidiSegmentParser.reorderText(newString, textDirection));
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_REMARKS :
                    try
                    {
                        field.setRemarks(newString);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_SHORTNAME :
                    try
                    {
                        // Short names are uppercased only when the field belongs to a DDM that
                        // disables mixed-case short names; with no DDM the text is stored as
                        // typed. Every path casts to AdabasField, and newString must be non-null
                        // on the uppercase path.
                        DDM ddm = field.getDDM();
                        if (null != ddm)
                        {
                            if (ddm.areMixedCaseShortNamesEnabled())
                            {
                                ((AdabasField) field).setShortName(newString);
                            }
                            else
                            {
    							((AdabasField) field).setShortName(newString.toUpperCase());
                            }
                        }
                        else
                        {
                            ((AdabasField) field).setShortName(newString);
                        }
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                // Requires an AdabasField; any other Field fails the cast.
                case OP_CHANGE_SUPPRESSION :
                    try
                    {
                        ((AdabasField) field).setSuppression(newChar);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                // Requires an Adabas2Field. No break follows, so control falls into default, which
                // only breaks.
                case OP_CHANGE_FORMATOPTION :
                	((Adabas2Field)field).setFormatOption(newFormatOption);
                default :
                    break;
            }
        
        // Returns OK for every code, including codes this switch ignores and setter failures
        // swallowed while assertions are off.
        return Status.OK_STATUS;
    }
    
    private boolean isVsamAlternateDescriptorDeleted(char oldDescriptor, char newDescriptor){
    	// True only for a VsamField whose descriptor moves from 'A' or 'X' to a char that is
    	// neither. Any other field type gives false. For example, 'X' to 'D' gives true, 'A' to
    	// 'X' gives false, and 'D' to 'A' gives false.
    	boolean deleted = false;
    
    	// Reads the operation's own field rather than a parameter, so only the type of the edited
    	// field matters here.
    	Field field = getField();
    	if(field instanceof VsamField){
    		//	if the descriptor has changed 
    		deleted =  (oldDescriptor == 'A' || oldDescriptor == 'X') && ((newDescriptor != 'A') && (newDescriptor != 'X'));
    	}
    	return deleted;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        // Resets the flag as redo does, before the descriptor case can clear it again.
        setOperationEnabled(true);
        switch (operation)
        {
                case OP_CHANGE_TYPE :
                    try
                    {
                        field.setType(oldChar);
                    } catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_LEVEL :
                    try
                    {
                        field.setLevel(oldInt);
                    } catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_NAME :
                    try
                    {
                        field.setName(oldString);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_FORMAT :
                    try
                    {
                        // Undo of a format change also restores length and precision from oldInt
                        // and oldPrec, while redo sets only the format. The builder needs all
                        // three old values for a full restore.
                        field.setFormat(oldChar);
                        field.setLength(oldInt);
                        field.setPrecision(oldPrec);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_LENGTH :
                case OP_CHANGE_LENGTHPREC :
                case OP_CHANGE_LENGTHDYN :
                    try
                    {
                        //    		length, prec
                        field.setLength(oldInt);
                        field.setPrecision(oldPrec);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_DESCRIPTOR : //setup of descriptor flags
                	// Passes the current descriptor and newChar. After redo the field holds
                	// newChar, so both arguments match and the result is false, leaving the
                	// operation enabled. It is disabled only if the field holds 'A' or 'X' while
                	// newChar is neither.
                	try{
                		//	The 'Delete Disabled' flag.
                		setOperationEnabled(!isVsamAlternateDescriptorDeleted(field.getDescriptor(), newChar));
                		field.setDescriptor(oldChar);
                	}catch (DDMModelInvalidInputException e)
                	{
                		assert false;
                	}
                	break;
                case OP_CHANGE_HEADER :
                    try
                    {
                        // Stores oldString unchanged; redo's text-direction reordering is not
                        // applied when undoing the header or the edit mask below.
                        field.setHeader(oldString);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_EDITMASK :
                    try
                    {
                        field.setEditMask(oldString);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_REMARKS :
                    try
                    {
                        field.setRemarks(oldString);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_SHORTNAME :
                    // Restores oldString as given, with no uppercasing even when the DDM disables
                    // mixed-case short names.
                    try
                    {
                        ((AdabasField) field).setShortName(oldString);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                case OP_CHANGE_SUPPRESSION :
                    try
                    {
                        ((AdabasField) field).setSuppression(oldChar);
                    }catch (DDMModelInvalidInputException e)
                    {
                        assert false;
                    }
                    break;
                // Requires an Adabas2Field and, as in redo, falls into default.
                case OP_CHANGE_FORMATOPTION :
                   	((Adabas2Field)field).setFormatOption(oldFormatOption);
                default :
                    break;
            }
        return Status.OK_STATUS;
    }

    /**
     * @return true if the operation is enabled.
     */
    private boolean isOperationEnabled()
    {
        return operationEnabled;
    }

    /**
     * @param operationEnabled
     */
    protected void setOperationEnabled(boolean operationEnabled)
    {
        // Protected, so subclasses can also disable undo and redo.
        this.operationEnabled = operationEnabled;
    }

    @Override
    public boolean canRedo()
    {
        // Undo and redo availability follow the single enabled flag, so disabling one disables the
        // other.
        return isOperationEnabled();
    }

    @Override
    public boolean canUndo()
    {
        return isOperationEnabled();
    }
    
    void writeErrorToStatusLine(String message){
		// The view id stays null unless the active workbench part is a view, in which case its
		// view site id is used. An active editor or no active page also leaves it null.
		String viewID = null;
		if(PlatformUI.getWorkbench() != null){
			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if(workbenchWindow.getActivePage() != null){
				IWorkbenchPart part = workbenchWindow.getActivePage().getActivePart(); 
				// Keeps an editor's id out of the status call; the value is already null at this
				// point.
				if (part instanceof IEditorPart){
					viewID = null;
				}
				if(part instanceof IViewPart){
					IViewPart viewPart = (IViewPart)part;
					viewID = viewPart.getViewSite().getId();
				}
			}
		}
		// Reached even when no workbench exists, with the id still null.
		DDMEditorUtil.writeErrorToStatusLine(message, viewID);
    }
    

}
