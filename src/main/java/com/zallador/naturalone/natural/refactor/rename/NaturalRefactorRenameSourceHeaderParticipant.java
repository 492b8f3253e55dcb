package com.zallador.naturalone.natural.refactor.rename;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.NaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.internal.INaturalNavigatorRenameArguments;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEditGroup;

/**
 * The rename participant for source header updates.
 */
public class NaturalRefactorRenameSourceHeaderParticipant extends
		AbstractNaturalRefactorRenameParticipant {

	/**
	 * Both flags stay false until initialize sets them from the file names. createPreChange uses
	 * newNameValid to choose between storing and removing the header name.
	 */
	private boolean orgNameValid = false;
	private boolean newNameValid = false;

	/**
	 * Returns if the original name of the renamed file is valid.
	 * 
	 * @return <code>true</code> if the original name is valid, <br>
	 *         <code>false</code> if the name is not valid, or not yet
	 *         initialized
	 */
	private boolean isOrginalNameValid() {
		return orgNameValid;
	}

	/**
	 * Sets if the old name is valid.
	 * <p>
	 * 
	 * @param orgNameValid
	 *            <code>true</code> if the old name is valid, <br>
	 *            <code>false</code> if the name is not valid
	 */
	private void setOrginalNameValid(boolean orgNameValid) {
		this.orgNameValid = orgNameValid;
	}

	/**
	 * Returns if the new name is valid.
	 * <p>
	 * 
	 * @return <code>true</code> if the new name is valid, <br>
	 *         <code>false</code> if the name is not valid, or not yet
	 *         initialized
	 */
	private boolean isNewNameValid() {
		return newNameValid;
	}

	/**
	 * Sets if the newName is valid.
	 * <p>
	 * 
	 * @param newNameValid
	 *            <code>true</code> if the new name is valid, <br>
	 *            <code>false</code> if the name is not valid
	 */
	private void setNewNameValid(boolean newNameValid) {
		this.newNameValid = newNameValid;
	}
	
	
	/**
	 * Returns the source header change.
	 * <p>
	 * 
	 * @return the source header change, <br><code>null</code> if no changes are predicted
	 */
	private Change getSourceHeaderChange (String objectName) {
		
		// The object is read before anything else. A failed read is logged and no change is
		// contributed.
		try {
			try {
				getNaturalObject().read();
			} catch (Exception e) {
				NaturalLog.logError(e);
				return null;
			}
		
			String changeName;

			// A non-empty name is stored in the header, and the new navigator resource's Natural
			// name takes its place when one exists. An empty name removes the name, and the title
			// shows the name currently in the header.
			if (objectName.length() > 0) {
				if (getNewNaturalNavigatorResource() != null) {
					objectName = getNewNaturalName();
				}
				changeName = "Store object name '" + objectName + //$NON-NLS-1$
				"' in source header."; //$NON-NLS-1$
			}
			else {
				changeName = "Remove object name '" + //$NON-NLS-1$
						((NaturalSource)getNaturalObject()).getHeaderData().getName() + 
						"' from source header."; //$NON-NLS-1$
			}
			// Exceptions from here on are caught below, logged, and give null.
			TextFileChange change = new TextFileChange(changeName,
					getNaturalObject().getFile());
			change.setTextType("natural"); //$NON-NLS-1$

			MultiTextEdit edit = new MultiTextEdit();
			edit.addChild(getReplaceEdit (objectName, change));
			change.setEdit(edit);
			change.addTextEditGroup(new TextEditGroup(changeName, edit));
			return change;
			
		} catch (Exception e) {
			NaturalLog.logError(e);
		}
		
		return null;
	}

    /**
     * Builds the replace edit for the source header.
     * 
     * @param objectName the object name
     * @param change the change
     * 
     * @return the replace edit, or <code>null</code> if the source header could not be processed
     */
    private ReplaceEdit getReplaceEdit (String objectName, TextFileChange change) {
        try	{
            INaturalObject naturalObject = getNaturalObject();

            if (!(naturalObject instanceof NaturalSource)) {
                return null;
            }
            NaturalSource naturalSource = (NaturalSource)naturalObject;

            if (!naturalSource.read()) {
                return null;
            }
            String source = naturalSource.getSource();
            String [] sourceLines = naturalSource.getSourceLines();
            // The separator is taken from the existing source so that the rewritten header keeps
            // the file's line endings.
            String lineSeparator = NaturalStringHelper.getLineSeparator(source);
            INaturalSourceHeader originalSourceHeader = naturalSource.getSourceHeader();
            // The offset comes from the change's current document, so it refers to the text the
            // edit is applied to.
            int offset = change.getCurrentDocument(new NullProgressMonitor()).
                    getLineOffset(originalSourceHeader.getStartLine(sourceLines));
            INaturalSourceHeaderData originalHeaderData = originalSourceHeader.getHeaderData();
            // The size must be read before setName changes the header data. The edit replaces
            // exactly the span of the original header.
            int originalHeaderSize = originalHeaderData.getHeaderSize();
            originalHeaderData.setName(objectName);
            String [] newHeaderLines =
                    ((NaturalSourceHeader)originalSourceHeader).getHeaderLines(originalHeaderData);
            return new ReplaceEdit(offset, originalHeaderSize,
                    NaturalSource.getSourceFromSourceLines(newHeaderLines, lineSeparator));
        } catch (NaturalObjectException e) {
        	NaturalLog.logError(e);
        } catch (IOException e) {
        	NaturalLog.logError(e);			
        } catch (ConnectionException e) {
        	NaturalLog.logError(e);			
        } catch (PalResultException e) {
        	NaturalLog.logError(e);			
        } catch (BadLocationException e) {
        	NaturalLog.logError(e);			
        } catch (CoreException e) {
        	NaturalLog.logError(e);			
        }

        return null;
    }

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor monitor,
			CheckConditionsContext context) throws OperationCanceledException {
		return super.checkConditions(monitor, context);
	}

	@Override
	public Change createPreChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		
		// A valid new name clears the name from the header by passing an empty string. Otherwise
		// the object's current name is passed, and getSourceHeaderChange may swap it for the new
		// Natural name.
		return getSourceHeaderChange(isNewNameValid() ? "" : getNaturalObject().getName()); //$NON-NLS-1$
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {

		return null;
	}

	@Override
	protected boolean initialize(Object element) {

		if (!super.initialize(element)) {
			return false;
		}

		if (getOriginalFile() == null) {
			return false;
		}

		INaturalProject naturalProject = NaturalProject.getNaturalProject(getOriginalFile()
				.getProject());

		if (naturalProject == null) {
			return false;
		}

		if (!getOriginalFile().getFullPath().toString().
				startsWith(naturalProject.getProjectStructure().getLibraryRootFolderName() + "/")) { //$NON-NLS-1$
			return false;
		}

		// Both the old and the new file must be of a source type, or there is no header to update.
		ENaturalObjectType orginalFileType = NaturalObject
				.getTypeFromFile(getOriginalFile());

		if (!orginalFileType.isSrcType()) {
			return false;
		}

		ENaturalObjectType newFileType = NaturalObject
				.getTypeFromFile(getNewFile());
		
		if (!newFileType.isSrcType()) {
			return false;
		}

		if (getNaturalObject() == null) {
			return false;
		}

		// Names are checked without their extension: "NAME.EXT" is checked as "NAME".
		setNewNameValid (NaturalObject.checkName(naturalProject, (getArguments()
				.getNewName().split("\\.")[0]), newFileType));

		setOrginalNameValid(NaturalObject.checkName(naturalProject, (getOriginalFile()
				.getName().split("\\.")[0]), orginalFileType));

		// If both names are valid, no header change is needed. If both are invalid, the
		// participant takes part only for navigator renames that change the Natural name. If only
		// one is valid, it always takes part.
		if (isOrginalNameValid() == isNewNameValid()) {
			if (isOrginalNameValid()) {
				return false;
			}
			RenameArguments arguments = getArguments();

			if (!(arguments instanceof INaturalNavigatorRenameArguments)) {
				return false;
			}
			String oldNaturalObjectName = getNaturalObject().getName();
			String newNaturalObjectName = ((INaturalNavigatorRenameArguments) arguments).getNewNaturalResourceName();

			if (newNaturalObjectName.equals(oldNaturalObjectName)) {
				return false;
			}
		}
		return true;
	}
}
