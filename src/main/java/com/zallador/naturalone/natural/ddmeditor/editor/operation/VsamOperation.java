/*
 * An undoable editor operation that changes one VSAM property, picked by the operation code,
 * either on the file info of a VSAM header or on the current field cast to VsamField. A Builder
 * gathers the header and the old and new type and zone values, and the private constructor copies
 * them in. execute passes every VSAM code to redo, which writes the new value. undo writes the old
 * value back through the same setter. Any other code changes nothing and returns OK.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.operation;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.VSAMType;
import com.zallador.naturalone.natural.auxiliary.ddm.external.VSAMZones;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamFileInfo;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamHeader;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class VsamOperation extends DDMEditorOperation {

	/**
	 * Used only by the file-level codes, which read its file info. It must be given to the builder
	 * for those codes, or calling getVsamFileInfo on null throws a NullPointerException.
	 */
	private VsamHeader vsamHeader;
	/**
	 * Old and new type and zones are held here. Strings, ints and booleans are read through the
	 * inherited getNew and getOld getters instead.
	 */
	private VSAMType oldVsamType;
	private VSAMType newVsamType;
	private VSAMZones oldVsamZones;
	private VSAMZones newVsamZones;
	
	public VsamOperation(String label) {
		super(label);
	}

	/**
	 * The header is returned as a Header, so redo and undo cast it back to VsamHeader before
	 * reading its file info.
	 */
	Header getVsamHeader() {
		return vsamHeader;
	}

	private VSAMType getOldVsamType() {
		return oldVsamType;
	}
	
	private VSAMType getNewVsamType() {
		return newVsamType;
	}
	
	private VSAMZones getOldVsamZones() {
		return oldVsamZones;
	}
	
	private VSAMZones getNewVsamZones() {
		return newVsamZones;
	}
	
	/**
	 * Each setter stores its argument and returns the same builder for chaining. Any value left
	 * unset stays null and is copied as null by build.
	 */
	public static class Builder extends DDMEditorOperation.Builder {

		private VsamHeader vsamHeader;
		private VSAMType oldVsamType;
		private VSAMType newVsamType;
		private VSAMZones oldVsamZones;
		private VSAMZones newVsamZones;
		
		
		public Builder(Shell shell, 
							 DDMEditor editor, 
							 OperationCode operation) {
			super(shell, editor, operation);
		}

		public Builder ddmVsamHeader(VsamHeader currentHeader) {
			vsamHeader = currentHeader;
			return this;
		}

		public Builder newVsamType(VSAMType newType) {
			newVsamType = newType;
			return this;
		}
		
		public Builder oldVsamType(VSAMType oldType) {
			oldVsamType = oldType;
			return this;
		}
		
		public Builder newVsamZones(VSAMZones newZones) {
			newVsamZones = newZones;
			return this;
		}
		
		public Builder oldVsamZones(VSAMZones oldZones) {
			oldVsamZones = oldZones;
			return this;
		}
		
		@Override
		public VsamOperation build() {
			return new VsamOperation(this);
		}
	}
	
	/**
	 * Only the five VSAM values are copied here; the base constructor takes everything else from
	 * the same builder.
	 */
	private VsamOperation(Builder builder) {
		super(builder);
		vsamHeader = builder.vsamHeader;
		oldVsamType = builder.oldVsamType;
		newVsamType = builder.newVsamType;
		oldVsamZones = builder.oldVsamZones;
		newVsamZones = builder.newVsamZones;
	}

	/**
	 * The sixteen VSAM codes all run through redo, so the first run and every later redo take one
	 * path. Any other code leaves the model untouched.
	 */
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

		switch (getOperation()) {
			case OP_CHANGE_VSAM_FILENAME:
			case OP_CHANGE_VSAM_ISVIEW:
			case OP_CHANGE_VSAM_FNR:
			case OP_CHANGE_VSAM_PREFIX:
			case OP_CHANGE_VSAM_TYPE:
			case OP_CHANGE_VSAM_ISCOMPRESSED:
			case OP_CHANGE_VSAM_ZONES:
			case OP_CHANGE_VSAM_AI:
			case OP_CHANGE_VSAM_MAXOCCURRENCE:
			case OP_CHANGE_VSAM_FLAG_UPGRADE:
			case OP_CHANGE_VSAM_FLAG_UNIQUE:
			case OP_CHANGE_VSAM_FLAG_SORT:
			case OP_CHANGE_VSAM_FLAG_NULL:
			case OP_CHANGE_VSAM_REDEFINITION:
			case OP_CHANGE_VSAM_REDEFOFFSET:
			case OP_CHANGE_VSAM_ISEXTENDEDFILE:
				return redo(monitor, info);
			
			default:
				return Status.OK_STATUS;
		}
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

		// The operation is re-enabled on every redo, which the alternate index case below then
		// turns off again.
		setOperationEnabled(true);
		
		switch (getOperation()) {
			case OP_CHANGE_VSAM_FILENAME: {
				// File-level cases read the file info afresh from the header on each call rather
				// than keeping it in a field.
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				try {
					vsamFileInfo.setName(getNewString());
				} catch (DDMModelInvalidInputException e) {
					// cannot occur
				}
				break;
			}
			case OP_CHANGE_VSAM_ISVIEW: {				
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				vsamFileInfo.setLogicalDDM(getNewBoolean());
				break;
			}
			// Example: old value 5, new value 7. execute calls redo, which sets 7; undo sets 5; a
			// second redo sets 7 again.
			case OP_CHANGE_VSAM_FNR: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				try {
					vsamFileInfo.setLogicalFileNumber(getNewInt());
				} catch (DDMModelInvalidInputException e) {
					// cannot occur
				}
				break;
			}
			case OP_CHANGE_VSAM_PREFIX: {				
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				try {
					vsamFileInfo.setPrefix(getNewString());
				} catch (DDMModelInvalidInputException e) {
					// cannot occur
				}
				break;
			}
			case OP_CHANGE_VSAM_TYPE: {
				// The new type comes from the builder's newVsamType, not from the inherited
				// getters, and is passed on as given, null included.
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				vsamFileInfo.setType(getNewVsamType());
				break;
			}
			case OP_CHANGE_VSAM_ISCOMPRESSED: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				vsamFileInfo.setCompressed(getNewBoolean());
				break;
			}
			case OP_CHANGE_VSAM_ZONES: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				vsamFileInfo.setZones(getNewVsamZones());
				break;
			}
			// setOperationEnabled(false) runs before the setter, so the operation stays disabled
			// even when the setter throws.
			case OP_CHANGE_VSAM_AI: {
				try {
					setOperationEnabled(false); // changing the alternate index disables this operation
					((VsamField)getField()).setAlternateIndexName(getNewString());
				} catch (DDMModelInvalidInputException e) {
					// With assertions enabled, a rejected name raises an AssertionError here.
					// Without them the exception is dropped and redo still returns OK.
					assert false;
				}
				break;
			}	
			// Field-level cases cast getField() to VsamField, so the field must be a VsamField or
			// a ClassCastException is thrown.
			case OP_CHANGE_VSAM_MAXOCCURRENCE: {
				try {
					((VsamField)getField()).setMaxOccurrence(getNewInt());
				} catch (DDMModelInvalidInputException e) {
					// cant occur
				}
				break;
			}
			// The four flag setters declare no checked exception, so these cases need no try
			// block.
			case OP_CHANGE_VSAM_FLAG_UPGRADE: {
				((VsamField)getField()).setFlagUpgrade(getNewBoolean());
				break;
			}
			case OP_CHANGE_VSAM_FLAG_UNIQUE: {
				((VsamField)getField()).setFlagUnique(getNewBoolean());
				break;
			}
			case OP_CHANGE_VSAM_FLAG_SORT: {
				((VsamField)getField()).setFlagSort(getNewBoolean());
				break;
			}
			case OP_CHANGE_VSAM_FLAG_NULL: {
				((VsamField)getField()).setFlagNull(getNewBoolean());
				break;
			}
			case OP_CHANGE_VSAM_REDEFINITION: {
				try {
					((VsamField)getField()).setRedefinitionOfField(getNewString());
				} catch (DDMModelInvalidInputException e) {
					//can not occur
				}
				break;
			}
			case OP_CHANGE_VSAM_REDEFOFFSET: {
				try {
					((VsamField)getField()).setRedefinitionOffset(getNewInt());
				} catch (DDMModelInvalidInputException e) {
					//can not occur
				}
				break;
			}
			case OP_CHANGE_VSAM_ISEXTENDEDFILE: {
				// Like the other file-level cases, this one reaches the file info through the
				// header. It is listed last only in switch order.
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				vsamFileInfo.setExtended(getNewBoolean());
				break;
			}
			default:
		}
		
		// OK is returned for every code, including one that falls into the empty default and
		// changes nothing.
		return Status.OK_STATUS;
	}

	/**
	 * Mirrors redo case by case with the old values. Unlike redo it never calls
	 * setOperationEnabled, so the flag keeps whatever the last redo set.
	 */
	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

		switch (getOperation()) {
			case OP_CHANGE_VSAM_FILENAME: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				try {
					vsamFileInfo.setName(getOldString());
				} catch (DDMModelInvalidInputException e) {
					//cannot occur
				}
				break;
			}
			case OP_CHANGE_VSAM_ISVIEW: {				
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				vsamFileInfo.setLogicalDDM(getOldBoolean());
				break;
			}
			case OP_CHANGE_VSAM_FNR: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				try {
					vsamFileInfo.setLogicalFileNumber(getOldInt());
				} catch (DDMModelInvalidInputException e) {
					//cannot occur
				}
				break;
			}
			case OP_CHANGE_VSAM_PREFIX: {				
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				try {
					vsamFileInfo.setPrefix(getOldString());
				} catch (DDMModelInvalidInputException e) {
					//cannot occur
				}
				break;
			}
			case OP_CHANGE_VSAM_TYPE: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				// Restores oldVsamType from the builder. If none was supplied, setType receives
				// null.
				vsamFileInfo.setType(getOldVsamType());
				break;
			}
			case OP_CHANGE_VSAM_ISCOMPRESSED: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				vsamFileInfo.setCompressed(getOldBoolean());
				break;
			}
			case OP_CHANGE_VSAM_ZONES: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				// Zones are restored from oldVsamZones as given, null included.
				vsamFileInfo.setZones(getOldVsamZones());
				break;
			}
			// Undoing an alternate index change restores the old name but leaves the operation
			// disabled, as redo left it.
			case OP_CHANGE_VSAM_AI: {
				try {
					((VsamField)getField()).setAlternateIndexName(getOldString());
				} catch (DDMModelInvalidInputException e) {
					// cant occur
				}
				break;
			}
			case OP_CHANGE_VSAM_MAXOCCURRENCE: {
				try {
					((VsamField)getField()).setMaxOccurrence(getOldInt());
				} catch (DDMModelInvalidInputException e) {
					// cant occur
				}
				break;
			}
			case OP_CHANGE_VSAM_FLAG_UPGRADE: {
				((VsamField)getField()).setFlagUpgrade(getOldBoolean());
				break;
			}
			case OP_CHANGE_VSAM_FLAG_UNIQUE: {
				((VsamField)getField()).setFlagUnique(getOldBoolean());
				break;
			}
			case OP_CHANGE_VSAM_FLAG_SORT: {
				((VsamField)getField()).setFlagSort(getOldBoolean());
				break;
			}
			case OP_CHANGE_VSAM_FLAG_NULL: {
				((VsamField)getField()).setFlagNull(getOldBoolean());
				break;
			}
			// The old redefined field name is restored through the same setter that redo used.
			case OP_CHANGE_VSAM_REDEFINITION: {
				try {
					((VsamField)getField()).setRedefinitionOfField(getOldString());
				} catch (DDMModelInvalidInputException e) {
					//cannot occur
				}
				break;
			}
			case OP_CHANGE_VSAM_REDEFOFFSET: {
				try {
					((VsamField)getField()).setRedefinitionOffset(getOldInt());
				} catch (DDMModelInvalidInputException e) {
					//cannot occur
				}
				break;
			}
			// The extended flag is restored from the inherited old boolean, the same source that
			// the compressed and view cases use.
			case OP_CHANGE_VSAM_ISEXTENDEDFILE: {
				VsamFileInfo vsamFileInfo = ((VsamHeader)getVsamHeader()).getVsamFileInfo();
				vsamFileInfo.setExtended(getOldBoolean());
				break;
			}
			default:
		}
		
		return Status.OK_STATUS;
	}
}
