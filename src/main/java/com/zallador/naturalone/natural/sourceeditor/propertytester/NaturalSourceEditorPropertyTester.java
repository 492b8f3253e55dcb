/*
 * Answers Eclipse expression property tests for Natural source editors: test routes each known
 * property name to one private check, and unknown names yield false. The checks resolve the
 * receiver to a NaturalSourceEditor either directly or through IAdaptable. The externalize and
 * generate-counter checks first require isModifiable, which asks the editor's ITextOperationTarget
 * whether the modify command can run. An optional first argument selects a command variant, and
 * expectedValue is passed along but no check reads it.
 */
package com.zallador.naturalone.natural.sourceeditor.propertytester;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.external.INaturalSourceViewer;
import com.zallador.naturalone.natural.sourceeditor.handlers.GenerateCounterFieldHandler;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;

/**
 * Property Tester of Natural Source Editors.
 */
public class NaturalSourceEditorPropertyTester extends PropertyTester {
	private static final String IS_MODIFIABLE = "isModifiable";
	private static final String IS_EXTERNALIZABLE = "isExternalizable";
	private static final String IS_PARSING = "isParsing";
	private static final String IS_GENERATE_COUNTER_FIELD = "isGenerateCounterField";
	private static final String IS_NATURAL_OBJECT_WITH_OUTLINE = "isNaturalObjectWithOutline";

	/**
	 * Compares the property with each name constant in turn; property must be non-null because
	 * equals is called on it.
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (property.equals(IS_MODIFIABLE)) {
			return isModifiable(receiver, args, expectedValue);
		}

		if (property.equals(IS_EXTERNALIZABLE)) {
			return isExternalizable(receiver, args, expectedValue);
		}

		if (property.equals(IS_PARSING)) {
			return isParsing(receiver, args, expectedValue);
		}

		if (property.equals(IS_GENERATE_COUNTER_FIELD)) {
			return isGenerateCounterField(receiver, args, expectedValue);
		}

		if (property.equals(IS_NATURAL_OBJECT_WITH_OUTLINE)) {
			return isNaturalObjectOutline(receiver, args, expectedValue);
		}
		return false;
	}

	/**
	 * Returns true for any Natural source editor whose adapted Natural object is not of type TEXT;
	 * such an editor must supply an INaturalObject adapter, since the result is dereferenced
	 * directly.
	 */
	private boolean isNaturalObjectOutline(Object receiver, Object[] args, Object expectedValue) {
		boolean isNaturalObjectWithOutline = false;
		if (receiver instanceof INaturalSourceEditor) {
			INaturalSourceEditor editor = (INaturalSourceEditor) receiver;
			INaturalObject naturalObject = (INaturalObject) editor.getAdapter(INaturalObject.class);
			isNaturalObjectWithOutline = !naturalObject.getType().equals(ENaturalObjectType.TEXT);
		}
		return isNaturalObjectWithOutline;
	}

	private boolean isParsing(Object receiver, Object[] args, Object expectedValue) {
		boolean isParsing = false;
		if (receiver instanceof INaturalSourceEditor) {
			INaturalSourceEditor editor = (INaturalSourceEditor) receiver;
			isParsing = editor.isParsing();
		}
		return isParsing;
	}

	/**
	 * With first argument "ExternalizeSelection", any source type is accepted but a non-empty
	 * selection is required, so a TextSelection of length 0 gives false; any other argument
	 * instead requires the source type to lie outside the excluded set below.
	 */
	private boolean isExternalizable(Object receiver, Object[] args, Object expectedValue) {
		String externalizeCommand = "";
		boolean anyObject = false;

		if (args.length > 0) {
			externalizeCommand = args[0].toString();
			if (externalizeCommand.equals("ExternalizeSelection")) {
				anyObject = true;
			}
		}

		boolean isModifiable = false;
		NaturalSourceEditor editor = null;
		isModifiable = isModifiable(receiver, args, expectedValue);
		if (isModifiable) {
			if (receiver instanceof NaturalSourceEditor) {
				editor = (NaturalSourceEditor) receiver;
			} else if (receiver instanceof IAdaptable) {
				// In the selection variant only a receiver that is itself a NaturalSourceEditor
				// qualifies; an adaptable receiver is rejected before any adapting.
				if (externalizeCommand.equals("ExternalizeSelection"))
					return false;
				editor = ((IAdaptable) receiver).getAdapter(NaturalSourceEditor.class);
			}

			if (externalizeCommand.equals("ExternalizeSelection") && editor != null) {
				ISelection selection = editor.getSelectionProvider().getSelection();
				// Only a TextSelection is checked for length; other selection kinds pass this step
				// unchanged.
				if (selection instanceof TextSelection && ((TextSelection) selection).getLength() == 0)
					return false;
			}

			INaturalSource naturalSource = null;
			if (editor != null) {
				naturalSource = ((IAdaptable) editor).getAdapter(INaturalSource.class);
				if (naturalSource != null) {
					if (anyObject)
						return true;

					// Seven types are excluded (adapter, any-source, DDM, error, resource, text
					// and class); a source of any other type is externalizable.
					if (naturalSource.getType() != ENaturalObjectType.ADAPTER
							&& naturalSource.getType() != ENaturalObjectType.ANYSOURCE
							&& naturalSource.getType() != ENaturalObjectType.DDM
							&& naturalSource.getType() != ENaturalObjectType.ERROR
							&& naturalSource.getType() != ENaturalObjectType.RESOURCE
							&& naturalSource.getType() != ENaturalObjectType.TEXT
							&& naturalSource.getType() != ENaturalObjectType.CLASS)
						return true; 
				}
			}
		}
		return false;
	}

	/**
	 * True only when the editor is modifiable, its project is not temporary, the first argument is
	 * "GenerateCounterField", the selection is a text selection, a parsed AST root exists, and the
	 * handler finds a DDM field or group node for that selection.
	 */
	private boolean isGenerateCounterField(Object receiver, Object[] args, Object expectedValue) {
		String generateCounterCommand = "";
		if (args.length > 0) {
			generateCounterCommand = args[0].toString();
		}

		boolean isModifiable = false;
		NaturalSourceEditor editor = null;

		isModifiable = isModifiable(receiver, args, expectedValue);
		if (isModifiable) {
			if (receiver instanceof NaturalSourceEditor) {
				editor = (NaturalSourceEditor) receiver;
			} else if (receiver instanceof IAdaptable) {
				editor = ((IAdaptable) receiver).getAdapter(NaturalSourceEditor.class);
			}
			INaturalSource naturalSource = null;
			if (editor != null) {
				naturalSource = ((IAdaptable) editor).getAdapter(INaturalSource.class);
				if (naturalSource != null) {
					// Sources in temporary projects never get counter-field generation, whatever
					// the selection.
					if (!naturalSource.getNaturalProject().isTemporary()) {
						if (generateCounterCommand.equals("GenerateCounterField")) {
							ISelection selection = editor.getSelectionProvider().getSelection();
							if (selection instanceof ITextSelection) {
								INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) editor
										.getAdapter(INaturalParsingUnit.class);
								INaturalASTNode naturalASTRootNode = null;
								// A missing parsing unit or a null AST root both fall through to
								// false.
								if (naturalParsingUnit != null) {
									naturalASTRootNode = naturalParsingUnit.getNaturalASTRoot();
								}
								if (naturalASTRootNode != null) {
									return GenerateCounterFieldHandler.findNaturalASTDDMFieldOrGroupNode(
											naturalASTRootNode, (ITextSelection) selection) != null;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Resolves the editor the same way as the other checks and asks its operation target; with no
	 * editor or no target the result is false.
	 */
	private boolean isModifiable(Object receiver, Object[] args, Object expectedValue) {
		boolean isModifiable = false;
		NaturalSourceEditor editor = null;
		if (receiver instanceof NaturalSourceEditor) {
			editor = (NaturalSourceEditor) receiver;
		} else if (receiver instanceof IAdaptable) {
			editor = ((IAdaptable) receiver).getAdapter(NaturalSourceEditor.class);
		}
		if (editor != null) {
			ITextOperationTarget operationTarget = (ITextOperationTarget) editor.getAdapter(ITextOperationTarget.class);
			if (operationTarget != null) {
				// The editor's ITextOperationTarget decides whether the Natural-source modify
				// operation is currently allowed, so the result reflects that target's state.
				isModifiable = operationTarget.canDoOperation(INaturalSourceViewer.MODIFY_NATURAL_SOURCE_COMMAND);
			}
		}
		return isModifiable;
	}
}
