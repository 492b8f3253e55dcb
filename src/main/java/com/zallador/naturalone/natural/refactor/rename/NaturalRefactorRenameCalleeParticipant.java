/*
 * Extends the base rename checks so that references and data-area headers are updated and library
 * folders are guarded. When the renamed file is a source object, createChange asks the project's
 * builder for the objects that call it. It then parses each calling source and replaces every
 * matching callee occurrence with the new Natural name, giving one text change per caller file.
 * When a data area's type changes, createPreChange rewrites the type keyword in its first line
 * before the rename. For files that are not Natural objects and for folders, initialize records
 * the owning library and the ERR, RES and SRC folder flags, and checkConditions uses them to
 * reject renames.
 */
package com.zallador.naturalone.natural.refactor.rename;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParser;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultPosition;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.refactor.Messages;
import com.zallador.naturalone.natural.refactor.NaturalExternalizeTextEditorSelectionDescriptor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ChangeDescriptor;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Natural Refactor Rename Participant for Callees.
 * 
 */
public class NaturalRefactorRenameCalleeParticipant extends AbstractNaturalRefactorRenameParticipant {

	/**
	 * Library of a renamed folder, or of the parent folder of a file that is not a Natural object;
	 * checkConditions clears it after the file check, so from then on it marks only folder
	 * renames.
	 */
	private INaturalLibrary naturalLibrary = null;
	/**
	 * The ERR and RES flags are set only for folders; for files only the SRC flag can be set.
	 */
	private boolean isErrFolder = false;
	private boolean isResFolder = false;
	private boolean isSrcFolder = false;

	/**
	 * Returns the Natural Library.
	 * 
	 * @return INaturalLibrary The Natural Library.
	 */
	protected INaturalLibrary getNaturalLibrary() {
		return this.naturalLibrary;
	}

	/**
	 * Sets the Natural Library.
	 * 
	 * @param naturalLibrary The Natural Library.
	 */
	protected void setNaturalLibrary(INaturalLibrary naturalLibrary) {
		this.naturalLibrary = naturalLibrary;
	}

	/**
	 * Returns the ERR folder flag.
	 * 
	 * @return boolean The ERR folder flag.
	 */
	protected boolean isErrFolder() {
		return this.isErrFolder;
	}

	/**
	 * Sets the ERR folder flag.
	 * 
	 * @param errFolder The ERR folder flag.
	 */
	protected void setErrFolder(boolean errFolder) {
		this.isErrFolder = errFolder;
	}

	/**
	 * Returns the RES folder flag.
	 * 
	 * @return boolean The RES folder flag.
	 */
	protected boolean isResFolder() {
		return this.isResFolder;
	}

	/**
	 * Sets the RES folder flag.
	 * 
	 * @param resFolder The RES folder flag.
	 */
	protected void setResFolder(boolean resFolder) {
		this.isResFolder = resFolder;
	}

	/**
	 * Returns the SRC folder flag.
	 * 
	 * @return boolean The SRC folder flag.
	 */
	protected boolean isSrcFolder() {
		return this.isSrcFolder;
	}

	/**
	 * Sets the SRC folder flag.
	 * 
	 * @param srcFolder The SRC folder flag.
	 */
	protected void setSrcFolder(boolean srcFolder) {
		this.isSrcFolder = srcFolder;
	}

	@Override
	public Change createPreChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {

		// Null until checkConditions has run, so no change is built before validation.
		if (getNewNaturalName() == null) {
			return null;
		}

		// Only data areas get a pre-change, so the header is edited before the file is renamed.
		if (getNaturalObject() != null && getNaturalObject().getType().isAreaType()) {

			// The same extension means the area type stays the same, so the header needs no edit.
			if (getNewFileType().equals(getNaturalObject().getFileExtension())) {
				return null;
			}

			// replace the object type in the first line (e.g. "DEFINE DATA GLOBAL") by the new type
			Map<String,TextFileChange> fChanges = new LinkedHashMap<String,TextFileChange>();
			// fDoc and fChanges are new and empty here, so the document always comes from the
			// change and a new change is always built below.
			Map<String,IDocument> fDoc = new LinkedHashMap<String,IDocument>();
			
			TextFileChange changeNew = new TextFileChange(getNaturalObject().getFile().getLocation().toString(), getNaturalObject().getFile());
			IDocument doc = fDoc.get(getNaturalObject().getFile().getLocation().toString());
			if (doc == null) {
				doc = changeNew.getCurrentDocument(new NullProgressMonitor());
			}

			String firstLine = null;
			try {

				// getLineLength counts the line delimiter; a first line shorter than 15 characters
				// is left unchanged.
				if (doc.getLineLength(0) < 15) {
					return null;
				}

				firstLine = doc.get(0, doc.getLineLength(0)).toUpperCase();
			} catch (BadLocationException ex) {
				firstLine = null;
			}

			if (firstLine != null && firstLine.length() >= 15 && firstLine.contains("DEFINE") && firstLine.contains("DATA")) { //$NON-NLS-1$ //$NON-NLS-2$

				// First word of the type description, uppercased. Example: if the old description
				// starts with "Global" and the line is "DEFINE DATA GLOBAL", oldType is "GLOBAL"
				// at index 12, so six characters there are replaced by newType.
				String oldType = getNaturalObject().getType().getDesc().split(" ")[0].toUpperCase(); //$NON-NLS-1$
				
				// A header that does not name the old type is left unchanged.
				if(!firstLine.contains(oldType)) {
					return null;
				}

				String newType = NaturalObject.getTypeFromFile(getNewFile()).getDesc().split(" ")[0].toUpperCase(); //$NON-NLS-1$

				changeNew = fChanges.get(getNaturalObject().getFile().getLocation().toString());
				if (changeNew == null) {

					changeNew = new TextFileChange(getNaturalObject().getFile().getLocation().toString(), getNaturalObject().getFile());
					changeNew.setTextType("natural"); //$NON-NLS-1$
					MultiTextEdit edit = new MultiTextEdit();
					// Only the first occurrence of oldType in the line is replaced.
					edit.addChild(new ReplaceEdit(firstLine.indexOf(oldType), oldType.length(), newType));
					changeNew.setEdit(edit);

				} else {
					MultiTextEdit edit = new MultiTextEdit();
					edit.addChild(new ReplaceEdit(firstLine.indexOf(oldType), oldType.length(), newType));
					changeNew.getEdit().addChild(edit);
				}

				fChanges.put(getNaturalObject().getFile().getLocation().toString(), changeNew);

				Collection<TextFileChange> changes = fChanges.values();

				if (changes.size() > 0) {
					// Groups the per-file changes under one label; the descriptor carries the
					// project name and the message texts.
					CompositeChange change = new CompositeChange(Messages.NaturalRefactorRenameParticipant_16, changes.toArray(new Change[changes.size()])) {
						@Override
						public ChangeDescriptor getDescriptor() {

							String project = getNaturalObject().getNaturalProject().getName();
							String description = Messages.NaturalRefactorRenameParticipant_17;
							String comment = Messages.NaturalRefactorRenameParticipant_18;

							return new RefactoringChangeDescriptor(new NaturalExternalizeTextEditorSelectionDescriptor(project, description, comment, null));
						}

						@Override
						public void setEnabled(boolean enabled) {
							super.setEnabled(enabled);
						}
					};

					return change;
				}

			}
		}

		return null;
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {

		// The base check runs first; it sets the new Natural name and validates Natural objects.
		RefactoringStatus refactoringStatus = super.checkConditions(pm, context);
		
		// Rename File in Navigator
		if (getNaturalObject() == null && getOriginalFile() != null && getNaturalLibrary() != null) {
		
			// In a SRC folder, a name that another source object of the library already uses is
			// fatal.
			if (isSrcFolder() && getNaturalLibrary().getOtherObjectFiles(getNewNaturalName(),  ENaturalObjectType.ANYSOURCE).length > 0) {
				refactoringStatus.merge(RefactoringStatus.createFatalErrorStatus(Messages.NaturalRefactorRenameParticipant_2));
			}
			
			// Cleared so that the folder check below applies only to folder renames.
			setNaturalLibrary(null);
		}
		
		if (getNaturalLibrary() != null) {
			// Renaming a folder flagged as ERR, RES or SRC is fatal.
			if(isErrFolder() | isResFolder() | isSrcFolder()) {
				refactoringStatus.merge(RefactoringStatus.createFatalErrorStatus(Messages.NaturalRefactorRenameParticipant_14));
			}
		}
		
		return refactoringStatus;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {

		if (getNewNaturalName() == null) {
			return null;
		}
		
		// Only source objects get their callers updated.
		if (getNaturalObject() != null && getNaturalObject().getType().isSrcType()) {

			Map<String,IDocument> fDoc = new LinkedHashMap<String,IDocument>();
			Map<String,TextFileChange> fChanges = new LinkedHashMap<String,TextFileChange>();

			INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(getNaturalObject().getNaturalProject().getProject());
			// Callers come from the project's builder; files it does not report as callers are not
			// edited.
			INaturalObject[] callers = naturalBuilder.getNaturalObjectCallers(getNaturalObject());

			for (int i = 0; i < callers.length; i++) {

				// A failure in one caller (bad location, connection or any runtime exception)
				// skips the rest of that caller, keeps the edits already stored for it and goes on
				// with the next caller.
				try {

					if (callers[i] instanceof INaturalSource) {

						TextFileChange changeNew = new TextFileChange(callers[i].getFile().getLocation().toString(), callers[i].getFile());

						IDocument doc = fDoc.get(callers[i].getFile().getLocation().toString());
						if (doc == null) {
							// fDoc stays empty, so each caller's text is always read through its
							// change's current document.
							doc = changeNew.getCurrentDocument(new NullProgressMonitor());
						}

						NaturalObjectParser parser = new NaturalObjectParser();
						// Parsed according to the caller's object type to get its callees with
						// their positions.
						NaturalObjectParserResult parserResult = parser.parse(doc.get(), callers[i].getType());
						NaturalObjectParserResultCallee[] callees = parserResult.getCallees();

						String oldName = getNaturalObject().getName();

						for (int j = 0; j < callees.length; j++) {

							NaturalObjectParserResultCallee naturalObjectParserResultCallee = callees[j];

							// Matches callees of the same object type whose name equals the old
							// name, ignoring case; each replacement covers the old name's length.
							if (naturalObjectParserResultCallee.getType().equals(getNaturalObject().getType()) && naturalObjectParserResultCallee.getName().equalsIgnoreCase(oldName)) {

								NaturalObjectParserResultPosition[] positions = naturalObjectParserResultCallee.getPositions();
								// Positions are visited from last to first.
								for (int k = positions.length - 1; k >= 0; k--) {

									NaturalObjectParserResultPosition naturalObjectParserResultCalleePosition = positions[k];
									naturalObjectParserResultCalleePosition.setLine(naturalObjectParserResultCalleePosition.getLine());

									changeNew = fChanges.get(callers[i].getFile().getLocation().toString());
									// The first match in a caller creates its change with a
									// MultiTextEdit root; later matches add a nested MultiTextEdit
									// that holds one ReplaceEdit.
									if (changeNew == null) {

										changeNew = new TextFileChange(callers[i].getFile().getLocation().toString(), callers[i].getFile());
										changeNew.setTextType("natural"); //$NON-NLS-1$

										int offset = doc.getLineOffset(naturalObjectParserResultCalleePosition.getLine() - 1) + naturalObjectParserResultCalleePosition.getColumn() - 1;

										MultiTextEdit edit = new MultiTextEdit();
										edit.addChild(new ReplaceEdit(offset, oldName.length(), getNewNaturalName()));
										changeNew.setEdit(edit);

									} else {
										int offset = doc.getLineOffset(naturalObjectParserResultCalleePosition.getLine() - 1) + naturalObjectParserResultCalleePosition.getColumn() - 1;

										MultiTextEdit edit = new MultiTextEdit();
										edit.addChild(new ReplaceEdit(offset, oldName.length(), getNewNaturalName()));
										changeNew.getEdit().addChild(edit);
									}

									// Keyed by the caller's file location, so each caller yields
									// one TextFileChange; it is stored inside the loop, so edits
									// made before a failure are kept.
									fChanges.put(callers[i].getFile().getLocation().toString(), changeNew);
								}
							}
						}

					}

				} catch (BadLocationException ex) {
					// prevent exception
				} catch (ConnectionException ex) {
					// prevent exception
				} catch (RuntimeException ex) {
					// prevent exception
				}

			}

			Collection<TextFileChange> changes = fChanges.values();

			// No matching reference means no change.
			if (changes.size() > 0) {
				CompositeChange change = new CompositeChange(Messages.NaturalRefactorRenameParticipant_16, changes.toArray(new Change[changes.size()])) {
					@Override
					public ChangeDescriptor getDescriptor() {

						String project = getNaturalObject().getNaturalProject().getName();
						String description = Messages.NaturalRefactorRenameParticipant_17;
						String comment = Messages.NaturalRefactorRenameParticipant_18;

						return new RefactoringChangeDescriptor(new NaturalExternalizeTextEditorSelectionDescriptor(project, description, comment, null));
					}

					@Override
					public void setEnabled(boolean enabled) {
						super.setEnabled(enabled);
					}
				};

				return change;
			}
		}

		return null;
	}

	@Override
	public String getName() {
		return Messages.NaturalRefactorRenameParticipant_19;
	}

	@Override
	protected boolean initialize(Object element) {

		// The base initialize records the file and tries to create its Natural object.
		if (!super.initialize(element)) {
			return false;
		}

		if (element instanceof IFile) {

			// For a file that is not a Natural object, the parent folder's library is recorded so
			// checkConditions can look for name clashes.
			if (getOriginalFile() != null && getNaturalObject() == null) {

				if (getOriginalFile().getParent() instanceof IFolder) {

					IFolder aFolder = (IFolder) getOriginalFile().getParent();
					try {

						setNaturalLibrary(NaturalLibrary.create(aFolder));
						if(NaturalLibrary.isSRCFolder(aFolder)) {
							setSrcFolder(true);
						}
						return true;

					} catch (NaturalLibraryException e) {
						// Returning false leaves this participant out for the element.
						return false;
					}
				}
			}

		} else if (element instanceof IFolder) {
			try {

				IFolder aFolder = (IFolder) element;

				// For a folder, the library and all three folder flags are recorded for the checks
				// in checkConditions.
				setNaturalLibrary(NaturalLibrary.create(aFolder));
				setErrFolder(NaturalLibrary.isERRFolder(aFolder));
				setResFolder(NaturalLibrary.isRESFolder(aFolder));
				setSrcFolder(NaturalLibrary.isSRCFolder(aFolder));
				return true;

			} catch (NaturalLibraryException e) {
				return false;
			}
		}

		// Reached by files that are Natural objects and by elements that are neither files nor
		// folders.
		return true;
	}

}
