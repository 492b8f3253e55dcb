/*
 * Describes one undoable change to the exclude rules of an object, folder, library or project. It
 * holds both the new and the previous exclude types and patterns for one holder. A Builder
 * collects these values, cloning each array it receives, and build() passes it to the
 * package-level constructor. execute and redo apply the new arrays through the owner editor's
 * setter that matches the operation code, and undo applies the old arrays through the same setter.
 */
package com.zallador.naturalone.natural.ide.editors.excludes.undo;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.editors.excludes.ExcludesEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class ExcludesOperation extends AbstractOperation {

	/**
	 * Selects which ExcludesEditor setter redo and undo call; OP_NONE matches no case, so an
	 * operation with that code changes nothing.
	 */
	public enum OperationCode {
		OP_NONE, OP_CHANGE_OBJECT_RULE, OP_CHANGE_FOLDER_RULE, OP_CHANGE_LIBRARY_RULE, OP_CHANGE_PROJECT_RULE
	}

	private OperationCode operation;
	private ExcludesEditor ownerEditor;

	private ENaturalObjectType[] excludeTypesArray = null;
	private String[] excludePatternsArray = null;
	private ENaturalObjectType[] oldExcludeTypesArray = null;
	private String[] oldExcludePatternsArray = null;
	/**
	 * When this is null, redo and undo return OK without touching the editor.
	 */
	private Object excludeHolder = null;

	public ExcludesOperation(Shell shell) {
		super("Exclude Operation"); //$NON-NLS-1$
	}

	/**
	 * Fields left unset stay null, and they are passed as null to the editor setters.
	 */
	public static class Builder {

		private ExcludesEditor ownerEditor = null;
		private OperationCode operation;
		private ENaturalObjectType[] excludeTypesArray = null;
		private String[] excludePatternsArray = null;
		private Object excludeHolder = null;
		private ENaturalObjectType[] oldExcludeTypesArray = null;
		private String[] oldExcludePatternsArray = null;

		public Builder(ExcludesEditor editor, OperationCode operation) {
			this.ownerEditor = editor;
			this.operation = operation;
		}

		public Builder excludeTypesArray(ENaturalObjectType[] aExcludeTypesArray) {
			// Cloning means later edits to the caller's array do not change the recorded state. A
			// null argument throws NullPointerException, so skip the call to leave the field null.
			this.excludeTypesArray = aExcludeTypesArray.clone();
			return this;
		}

		public Builder excludePatternsArray(String[] aExcludePatternsArray) {
			this.excludePatternsArray = aExcludePatternsArray.clone();
			return this;
		}

		public Builder excludeHolder(Object aExcludeHolder) {
			this.excludeHolder = aExcludeHolder;
			return this;
		}

		public Builder oldExcludeTypesArray(ENaturalObjectType[] aExcludeTypesArray) {
			this.oldExcludeTypesArray = aExcludeTypesArray.clone();
			return this;
		}

		public Builder oldExcludePatternsArray(String[] aExcludePatternsArray) {
			this.oldExcludePatternsArray = aExcludePatternsArray.clone();
			return this;
		}

		public ExcludesOperation build() {
			return new ExcludesOperation(this);
		}
	}

	/**
	 * Operations made through the Builder carry the label "Typing", and their arrays are the
	 * copies the Builder already made.
	 */
	ExcludesOperation(Builder builder) {
		super("Typing");

		this.ownerEditor = builder.ownerEditor;
		this.operation = builder.operation;

		this.excludeHolder = builder.excludeHolder;
		this.excludePatternsArray = builder.excludePatternsArray;
		this.excludeTypesArray = builder.excludeTypesArray;
		this.oldExcludePatternsArray = builder.oldExcludePatternsArray;
		this.oldExcludeTypesArray = builder.oldExcludeTypesArray;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Each of the four change codes runs redo, so the first execution and every redo apply the
		// same values; any other code returns OK with nothing changed.
		switch (operation) {
		case OP_CHANGE_OBJECT_RULE:
		case OP_CHANGE_FOLDER_RULE:
		case OP_CHANGE_LIBRARY_RULE:
		case OP_CHANGE_PROJECT_RULE:
			return redo(monitor, info);

		default:
			break;
		}

		return Status.OK_STATUS;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (excludeHolder != null) {
			switch (operation) {
			case OP_CHANGE_OBJECT_RULE:
				ownerEditor.setExcludeObject(excludeHolder, excludeTypesArray, excludePatternsArray);
				break;

			case OP_CHANGE_FOLDER_RULE:
				ownerEditor.setExcludeFolder(excludeHolder, excludeTypesArray, excludePatternsArray);
				break;

			case OP_CHANGE_LIBRARY_RULE:
				ownerEditor.setExcludeLibrary(excludeHolder, excludeTypesArray, excludePatternsArray);
				break;

			case OP_CHANGE_PROJECT_RULE:
				ownerEditor.setExcludeProject(excludeHolder, excludeTypesArray, excludePatternsArray);
				break;

			default:
				break;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Mirrors redo using the old arrays. For example, undoing an OP_CHANGE_FOLDER_RULE calls
	 * setExcludeFolder with oldExcludeTypesArray and oldExcludePatternsArray for the same holder.
	 */
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (excludeHolder != null) {
			switch (operation) {
			case OP_CHANGE_OBJECT_RULE:
				ownerEditor.setExcludeObject(excludeHolder, oldExcludeTypesArray, oldExcludePatternsArray);
				break;

			case OP_CHANGE_FOLDER_RULE:
				ownerEditor.setExcludeFolder(excludeHolder, oldExcludeTypesArray, oldExcludePatternsArray);
				break;

			case OP_CHANGE_LIBRARY_RULE:
				ownerEditor.setExcludeLibrary(excludeHolder, oldExcludeTypesArray, oldExcludePatternsArray);
				break;

			case OP_CHANGE_PROJECT_RULE:
				ownerEditor.setExcludeProject(excludeHolder, oldExcludeTypesArray, oldExcludePatternsArray);
				break;

			default:
				break;
			}
		}
		return Status.OK_STATUS;
	}
}
