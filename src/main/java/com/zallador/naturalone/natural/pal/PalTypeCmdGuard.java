/*
 * Holds which commands are allowed, with one boolean per command and separate booleans for DDMs,
 * plus installation and library-mode flags. The no-argument constructor leaves every flag false
 * and editDenied null, so nothing is allowed until the fields are filled. Edit permission is the
 * only derived value: a general editAllowed switch that a list of denied type codes can override
 * for single types.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeCmdGuard}: its fields are what the server sends and receives.
 */
public class PalTypeCmdGuard implements IPalTypeCmdGuard, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean catalogAllowed;
	private boolean catalogDdmAllowed;
	private boolean checkAllowed;
	private boolean copyAllowed;
	private boolean copyDdmAllowed;
	private boolean cutAllowed;
	private boolean cutDdmAllowed;
	private boolean deleteAllowed;
	private boolean deleteDdmAllowed;
	private boolean deleteLibraryAllowed;
	private boolean listAllowed;
	private boolean listDdmAllowed;
	private boolean pasteAllowed;
	private boolean pasteDdmAllowed;
	private boolean readAllowed;
	private boolean renameAllowed;
	private boolean renameDdmAllowed;
	private boolean renameLibraryAllowed;
	private boolean saveAllowed;
	private boolean saveDdmAllowed;
	private boolean stowAllowed;
	private boolean stowDdmAllowed;
	private boolean unlockAllowed;
	private boolean nSCInstalled;
	private boolean fDICInstalled;
	private boolean privateLibrary;
	private boolean privateModeMandatory;
	private boolean sharedModeMandatory;
	private boolean editAllowed;
	/**
	 * Type codes for which editing is refused even when editAllowed is true. Null and an empty
	 * array both mean there are no exceptions.
	 */
	private int[] editDenied;

	public PalTypeCmdGuard() {
	}

	@Override
	public boolean isCatalogAllowed() {
		return catalogAllowed;
	}

	@Override
	public boolean isCatalogDdmAllowed() {
		return catalogDdmAllowed;
	}

	@Override
	public boolean isCheckAllowed() {
		return checkAllowed;
	}

	@Override
	public boolean isCopyAllowed() {
		return copyAllowed;
	}

	@Override
	public boolean isCopyDdmAllowed() {
		return copyDdmAllowed;
	}

	@Override
	public boolean isCutAllowed() {
		return cutAllowed;
	}

	@Override
	public boolean isCutDdmAllowed() {
		return cutDdmAllowed;
	}

	@Override
	public boolean isDeleteAllowed() {
		return deleteAllowed;
	}

	@Override
	public boolean isDeleteDdmAllowed() {
		return deleteDdmAllowed;
	}

	@Override
	public boolean isDeleteLibraryAllowed() {
		return deleteLibraryAllowed;
	}

	@Override
	public boolean isListAllowed() {
		return listAllowed;
	}

	@Override
	public boolean isListDdmAllowed() {
		return listDdmAllowed;
	}

	@Override
	public boolean isPasteAllowed() {
		return pasteAllowed;
	}

	@Override
	public boolean isPasteDdmAllowed() {
		return pasteDdmAllowed;
	}

	@Override
	public boolean isReadAllowed() {
		return readAllowed;
	}

	@Override
	public boolean isRenameAllowed() {
		return renameAllowed;
	}

	@Override
	public boolean isRenameDdmAllowed() {
		return renameDdmAllowed;
	}

	@Override
	public boolean isRenameLibraryAllowed() {
		return renameLibraryAllowed;
	}

	@Override
	public boolean isSaveAllowed() {
		return saveAllowed;
	}

	@Override
	public boolean isSaveDdmAllowed() {
		return saveDdmAllowed;
	}

	@Override
	public boolean isStowAllowed() {
		return stowAllowed;
	}

	@Override
	public boolean isStowDdmAllowed() {
		return stowDdmAllowed;
	}

	@Override
	public boolean isUnlockAllowed() {
		return unlockAllowed;
	}

	@Override
	public boolean isNSCInstalled() {
		return nSCInstalled;
	}

	@Override
	public boolean isFDICInstalled() {
		return fDICInstalled;
	}

	@Override
	public boolean isPrivate() {
		// Backed by the field privateLibrary.
		return privateLibrary;
	}

	@Override
	public boolean isPrivateModeMandatory() {
		return privateModeMandatory;
	}

	@Override
	public boolean isSharedModeMandatory() {
		return sharedModeMandatory;
	}

	@Override
	public boolean isEditAllowed(int type) {
		// A listed type always loses. With editDenied {3, 5}, type 5 gives false and type 4 gives
		// editAllowed. A null list is skipped.
		if (editDenied != null) {
			for (int denied : editDenied) {
				if (denied == type) {
					return false;
				}
			}
		}
		return editAllowed;
	}

	@Override
	public boolean isEditForAllAllowed(boolean ddm) {
		// For DDMs the answer is saveDdmAllowed alone, and editAllowed is not consulted. Otherwise
		// editing must be allowed and the denial list must be null or empty; for example,
		// editAllowed true with editDenied {5} gives false.
		return ddm ? saveDdmAllowed : editAllowed && (editDenied == null || editDenied.length == 0);
	}
}
