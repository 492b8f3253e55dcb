/*
 * Answers yes or no for each command, most in a pair of a plain and a Ddm form, plus whether NSC
 * and FDIC are installed and which private or shared mode applies.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * What the command guard (Natural Security) allows in a library.
 */
public interface IPalTypeCmdGuard {

	boolean isCatalogAllowed();

	boolean isCatalogDdmAllowed();

	boolean isCheckAllowed();

	boolean isCopyAllowed();

	boolean isCopyDdmAllowed();

	boolean isCutAllowed();

	boolean isCutDdmAllowed();

	boolean isDeleteAllowed();

	boolean isDeleteDdmAllowed();

	boolean isDeleteLibraryAllowed();

	boolean isListAllowed();

	boolean isListDdmAllowed();

	boolean isPasteAllowed();

	boolean isPasteDdmAllowed();

	boolean isReadAllowed();

	boolean isRenameAllowed();

	boolean isRenameDdmAllowed();

	boolean isRenameLibraryAllowed();

	boolean isSaveAllowed();

	boolean isSaveDdmAllowed();

	boolean isStowAllowed();

	boolean isStowDdmAllowed();

	boolean isUnlockAllowed();

	boolean isNSCInstalled();

	boolean isFDICInstalled();

	boolean isPrivate();

	boolean isPrivateModeMandatory();

	boolean isSharedModeMandatory();

	/**
	 * Unlike the fixed checks, these two take an argument: an object type code, or whether DDMs
	 * are meant.
	 */
	boolean isEditAllowed(int type);

	boolean isEditForAllAllowed(boolean ddm);
}
