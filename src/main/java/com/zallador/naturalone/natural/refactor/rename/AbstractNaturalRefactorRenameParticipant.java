/*
 * Validates a rename of a Natural object file before the refactoring runs, and records the derived
 * names that subclasses read when they build the actual changes in createPreChange and
 * createChange. initialize captures the renamed file, the Natural object created from it and the
 * sibling file that the full new name points to. checkConditions must run next. It resolves the
 * new Natural name, taking it from navigator arguments when present and otherwise from the part
 * before the first dot, and it sets the new file name and type. A source object must be renamed to
 * exactly name.extension of a compatible, non-resource type that no other object in the library
 * uses; any other object only needs a compatible extension.
 */
package com.zallador.naturalone.natural.refactor.rename;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.navigator.internal.INaturalNavigatorRenameArguments;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.refactor.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

/**
 * Abstract Natural Refactor Rename Participant.
 * 
 */
public abstract class AbstractNaturalRefactorRenameParticipant extends RenameParticipant {

	/**
	 * Stays null when initialize got no file or NaturalObject.create failed, and then
	 * checkConditions skips every object check.
	 */
	private INaturalObject naturalObject = null;
	private IFile originalFile = null;
	/**
	 * File in the same parent folder, named by the full new name including its extension; its type
	 * decides the target type in the source checks.
	 */
	private IFile newFile = null;
	/**
	 * Set only when a source rename passes every check; newFileName is reset to null at the start
	 * of each checkConditions call.
	 */
	private String newFileName = null;
	private String newFileType = null;

	/**
	 * Set only for navigator rename arguments; when it is non-null, the new Natural name comes
	 * from those arguments rather than from the typed name.
	 */
	private INaturalNavigatorResource newNaturalNavigatorResource = null;
	/**
	 * Null until checkConditions runs; subclasses treat null as "build no change".
	 */
	private String newNaturalName = null;

	/**
	 * Returns the Natural Object.
	 * 
	 * @return INaturalObject The Natural Object.
	 */
	protected INaturalObject getNaturalObject() {
		return this.naturalObject;
	}

	/**
	 * Sets the Natural Object.
	 * 
	 * @param naturalObject The Natural Object.
	 */
	protected void setNaturalObject(INaturalObject naturalObject) {
		this.naturalObject = naturalObject;
	}

	/**
	 * Returns the original File.
	 * 
	 * @return IFile The original File.
	 */
	protected IFile getOriginalFile() {
		return this.originalFile;
	}

	/**
	 * Sets the original File.
	 * 
	 * @param originalFile The original File.
	 */
	protected void setOriginalFile(IFile originalFile) {
		this.originalFile = originalFile;
	}

	/**
	 * Returns the new File.
	 * 
	 * @return IFile The new File.
	 */
	protected IFile getNewFile() {
		return this.newFile;
	}

	/**
	 * Sets the new File.
	 * 
	 * @param newFile The new File.
	 */
	protected void setNewFile(IFile newFile) {
		this.newFile = newFile;
	}

	/**
	 * Returns the new File Name.
	 * 
	 * @return String The new File Name.
	 */
	protected String getNewFileName() {
		return this.newFileName;
	}

	/**
	 * Sets the new File Name.
	 * 
	 * @param newFileName The new File Name.
	 */
	protected void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	/**
	 * Returns the new file Type.
	 * 
	 * @return String The new file Type.
	 */
	protected String getNewFileType() {
		return this.newFileType;
	}

	/**
	 * Sets the new file Type.
	 * 
	 * @param newFileType The new file Type.
	 */
	protected void setNewFileType(String newFileType) {
		this.newFileType = newFileType;
	}

	/**
	 * Sets the newNaturalNavigatorResource.
	 * 
	 * @param newNaturalNavigatorResource The newNaturalNavigatorResource.
	 */
	private void setNewNaturalNavigatorResource(INaturalNavigatorResource newNaturalNavigatorResource) {
		this.newNaturalNavigatorResource = newNaturalNavigatorResource;
	}

	/**
	 * Returns the newNaturalNavigatorResource.
	 * 
	 * @return INaturalNavigatorResource The newNaturalNavigatorResource.
	 */
	protected INaturalNavigatorResource getNewNaturalNavigatorResource() {
		return this.newNaturalNavigatorResource;
	}

	/**
	 * Sets the newNaturalName.
	 * 
	 * @param newNaturalName The newNaturalName.
	 */
	private void setNewNaturalName(String newNaturalName) {
		this.newNaturalName = newNaturalName;
	}

	/**
	 * Returns the newNaturalName.
	 * 
	 * @return String The newNaturalName.
	 */
	protected String getNewNaturalName() {
		return this.newNaturalName;
	}

	/**
	 * Subclasses return the change that runs before the main rename change, or null for none.
	 */
	public abstract Change createPreChange(IProgressMonitor pm) throws CoreException, OperationCanceledException;
	
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
		
		RefactoringStatus refactoringStatus = new RefactoringStatus();
		
		// Reset so that a value from an earlier check cannot reach the changes when this run
		// rejects the rename or returns early.
		setNewFileName(null);

		RenameArguments renameArguments = getArguments();

		if (renameArguments instanceof INaturalNavigatorRenameArguments) {
			INaturalNavigatorRenameArguments naturalRenameArguments = ((INaturalNavigatorRenameArguments) renameArguments);
			setNewNaturalNavigatorResource(naturalRenameArguments.getNewNaturalNavigatorResource());
		}

		// Example traces: "PROG2.NSP" gives ["PROG2","NSP"], "PROG2" gives one element and "A.B.C"
		// gives three; only the two-element form passes the source check below.
		String[] newNameString = renameArguments.getNewName().split("\\."); //$NON-NLS-1$
		String newName;

		// Without navigator arguments the Natural name is the first segment, e.g. "PROG2".
		if (getNewNaturalNavigatorResource() != null) {
			newName = ((INaturalNavigatorRenameArguments) renameArguments).getNewNaturalResourceName();
		} else {
			newName = newNameString[0];
		}

		setNewNaturalName(newName);

		if (getNaturalObject() != null) {

			// An object of type ERROR always gets a fatal status here.
			if (getNaturalObject().getType() == ENaturalObjectType.ERROR) {
				refactoringStatus
						.merge(RefactoringStatus.createFatalErrorStatus(Messages.NaturalRefactorRenameParticipant_0));
				return refactoringStatus;
			}

			// The name comparison can only differ with navigator arguments, because otherwise
			// newName is the first segment; for non-DDM objects the result is fatal when
			// NaturalObject.checkName returns true for the file-name part.
			if (!getNaturalObject().getType().isDDMType() && !newNameString[0].equals(newName)
					&& NaturalObject.checkName(getNaturalObject().getNaturalProject(), newNameString[0], getNaturalObject().getType())) {
				refactoringStatus
						.merge(RefactoringStatus.createFatalErrorStatus(Messages.NaturalRefactorRenameParticipant_21));
				return refactoringStatus;
			}

			if (getNaturalObject().getType().isSrcType()) {

				// Zero work units; the finally block always closes the task.
				pm.beginTask(Messages.NaturalRefactorRenameParticipant_1, 0);

				try {

					if (newNameString.length == 2) {

						// The target type comes from the sibling file named by the full new name,
						// so the typed extension selects it.
						ENaturalObjectType type = NaturalObject.getTypeFromFile(getNewFile());

						// Looks for an existing object with the new name in the target's category
						// (any source, error or resource); finding the renamed file itself is
						// accepted, e.g. when only the extension changes.
						IFile newFileTest = getNaturalObject().getNaturalLibrary().getObjectFile(newName, (type.isSrcType() ? ENaturalObjectType.ANYSOURCE : (type.isErrType() ? ENaturalObjectType.ERROR : ENaturalObjectType.RESOURCE)));

						if (newFileTest != null && !newFileTest.equals(getOriginalFile())) {
							refactoringStatus.merge(RefactoringStatus
									.createFatalErrorStatus(String.format(Messages.NaturalRefactorRenameParticipant_20, newName)));
							return refactoringStatus;
						}

						if (ENaturalObjectType.areTypesCompatible(getNaturalObject().getType(), type)) {

							// A resource target is fatal even when it is compatible.
							if (type == ENaturalObjectType.RESOURCE) {
								refactoringStatus.merge(RefactoringStatus
										.createFatalErrorStatus(Messages.NaturalRefactorRenameParticipant_3
												+ newNameString[1] + Messages.NaturalRefactorRenameParticipant_4));
							} else {

								// A compatible extension that differs from the type's own
								// extension string only adds a warning.
								if (!newNameString[1].equals(type.getExt())) {
									refactoringStatus.merge(RefactoringStatus
											.createWarningStatus(Messages.NaturalRefactorRenameParticipant_10));
								}

								try {

									// Without navigator arguments the object's name is set here
									// already; a rejected name shows up as NaturalObjectException.
									if (getNewNaturalNavigatorResource() == null) {
										NaturalObject.create(getOriginalFile()).setName(newName);
									}

									// Reached only without an exception, so subclasses see a file
									// name and type only for accepted renames.
									setNewFileName(newNameString[0]);
									setNewFileType(newNameString[1]);

								} catch (NaturalObjectException e) {

									// A NaturalObjectException is reported when NaturalSource.checkName
									// rejects the new name. Otherwise it is ignored and the new file
									// name stays null.
									if (!NaturalSource.checkName(getNaturalObject().getNaturalProject(), newName, type)) {
										refactoringStatus
												.merge(RefactoringStatus.createFatalErrorStatus(e.getMessage()));
									}

								} catch (NaturalLibraryException e) {
									refactoringStatus.merge(RefactoringStatus.createFatalErrorStatus(e.getMessage()));
								}

							}

						} else {
							// Incompatible types: the message names the current extension and the
							// typed one.
							refactoringStatus.merge(RefactoringStatus
									.createFatalErrorStatus(Messages.NaturalRefactorRenameParticipant_5
											+ getNaturalObject().getFileExtension()
											+ Messages.NaturalRefactorRenameParticipant_6 + newNameString[1]
											+ Messages.NaturalRefactorRenameParticipant_7));
						}

					} else {
						// Any name without exactly one dot, such as "PROG2" or "A.B.C", is fatal.
						refactoringStatus.merge(RefactoringStatus
								.createFatalErrorStatus(Messages.NaturalRefactorRenameParticipant_8
										+ renameArguments.getNewName() + Messages.NaturalRefactorRenameParticipant_9));
					}

				} finally {
					pm.done();
				}
				
			} else {

				// For a non-source object the check runs only when a dot follows a non-empty
				// prefix; names with no dot or a leading dot are not checked.
				int fileExtIndex = renameArguments.getNewName().lastIndexOf("."); //$NON-NLS-1$

				if(fileExtIndex > 0) {

					IFile newFileTest = getNaturalObject().getFile().getParent().getFile(new Path(renameArguments.getNewName()));
					INaturalObject newNaturalObject = null;
					
					// A failed creation leaves newNaturalObject null, which counts as incompatible
					// below.
					try {
						newNaturalObject = NaturalObject.create(newFileTest);
					} catch (Exception e) {
						//nothing to do
					}
					
					if(newNaturalObject == null || !ENaturalObjectType.areTypesCompatible(naturalObject.getType(), newNaturalObject.getType())) {
					
						// The message uses the detected type's extension, or else the raw text
						// after the last dot, e.g. "X.ABC" gives "ABC".
						refactoringStatus.merge(RefactoringStatus
								.createFatalErrorStatus(Messages.NaturalRefactorRenameParticipant_11
										+ naturalObject.getFileExtension() + Messages.NaturalRefactorRenameParticipant_12
										+ (newNaturalObject != null ? newNaturalObject.getType().getExt()
												: renameArguments.getNewName().substring(fileExtIndex + 1))
										+ Messages.NaturalRefactorRenameParticipant_13));
					}
				}
			}
		}

		return refactoringStatus;
	}
	
	public abstract Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException;
	
	public String getName() {
		return Messages.NaturalRefactorRenameParticipant_19;
	}

	@Override
	protected boolean initialize(Object element) {

		// Other elements, such as folders, leave every field null, so checkConditions only
		// resolves the new name.
		if (element instanceof IFile) {

			try {
				setOriginalFile((IFile) element);
				// If create throws, originalFile stays set while naturalObject and newFile stay
				// null; this combination marks a file that is not a Natural object.
				setNaturalObject(NaturalObject.create(getOriginalFile()));
				setNewFile(getOriginalFile().getParent().getFile(new Path(getArguments().getNewName())));
			} catch (NaturalObjectException e) {
				// nothing to do
			} catch (NaturalLibraryException e) {
				// nothing to do
			}
		}

		// Always true, so the participant takes part even when the element is not a Natural
		// object.
		return true;
	}

}
